package com.zalmerix.bigcentral;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
