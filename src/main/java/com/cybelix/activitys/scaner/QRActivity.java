package com.cybelix.activitys.scaner;

import com.cybelix.activitys.base.BaseActivity;

/**
 * A screen type with no behaviour of its own beyond BaseActivity.
 */
public class QRActivity extends BaseActivity {
}
