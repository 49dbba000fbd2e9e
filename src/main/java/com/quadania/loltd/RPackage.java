package com.quadania.loltd;

/**
 * Hard-coded resource IDs. They must match this build's resource table, or setContentView loads
 * the wrong layout.
 */
public class RPackage {

	//资源ID
	public static int s_weilcomID = 2130903040;
	public static int s_drawableIconID = 2130837504;
	public static int s_appNameID = 2130968576;
}
