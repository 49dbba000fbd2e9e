package com.quadania.jrzshtest.LOLTD.huawei;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
