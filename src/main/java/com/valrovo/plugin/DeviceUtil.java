package com.valrovo.plugin;

import android.content.Context;

public class DeviceUtil {

    /**
     * The display's density (1 for 160 dpi), which the bubble and its tabs size themselves by.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
