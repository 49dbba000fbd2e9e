/*
 * Both lookups call getIdentifier with the caller's own package name and return 0 when no resource
 * of that name and type exists.
 */
package com.quadania.websdk.payment.util;

import android.content.Context;

/**
 * Looks this app's resources up by name.
 */
public class ReflectUtils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
