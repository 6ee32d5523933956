package com.mb.dt;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
