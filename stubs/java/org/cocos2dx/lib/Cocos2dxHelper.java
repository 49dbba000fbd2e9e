package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the Cocos2d-x engine's helper: init keeps the context and activity it is given.
 */
public class Cocos2dxHelper {
	private static Context sContext;
	private static Activity sActivity;

	public static void init(Context context, Activity activity) {
		sContext = context;
		sActivity = activity;
	}
}
