package com.cybelix.alarm;

/**
 * Declares no members, so it carries no state or behaviour.
 */
public class AdAlarm {
}
