package com.quadania.loltd;

import com.quadania.jrzshtest.LOLTD.huawei.R;

/**
 * The app package's resource IDs that the shell uses.
 */
public class RPackage {

	//资源ID
	public static int s_welcomeID = R.layout.welcome_loltd;
	public static int s_drawableIconID = R.drawable.icon;
	public static int s_appNameID = R.string.app_name;
}
