/*
 * Shows a progress dialog and later dismisses it; dismiss accepts null, so a caller can dismiss a
 * dialog that was never shown.
 */
package com.quadania.mobileappsdk.common;

import android.app.ProgressDialog;
import android.content.Context;

public class ZTProgressUtil {

    public static ProgressDialog show(Context context, String title, String message) {
        return ProgressDialog.show(context, title, message);
    }

    public static void dismiss(ProgressDialog progress) {
        if (progress != null) {
            progress.dismiss();
        }
    }
}
