/*
 * Shows a dialog with a title, a message and one positive button, whose click is forwarded with
 * the dialog and button id.
 */
package com.quadania.websdk.payment.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseDialogUtil {

    public interface OnClickListener {
        void positive(DialogInterface dialog, int id);
    }

    /**
     * listener is not checked for null, so it must be non-null by the time the button is clicked.
     */
    public static void alertDialog(Context context, String title, String message, final OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.positive(dialog, id);
            }
        });
        // Returns right away; positive is called later, on the click.
        builder.show();
    }
}
