/*
 * registerRemovePackReceiver attaches a receiver for package-added broadcasts to the pay screen
 * and passes each new package name to installFinish. unRegisterPackageReceiver detaches that same
 * receiver instance, so it must come after a register, while mReceiver is still set.
 */
package com.quadania.websdk.payment.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadania.websdk.payment.ui.WebPayActivity;

/**
 * Tells the pay screen when a package (the plugin it asked for) has been installed.
 */
public class RemoveInstallPackUtil {

    private WebPayActivity mActivity;
    private BroadcastReceiver mReceiver;

    public RemoveInstallPackUtil(WebPayActivity activity) {
        mActivity = activity;
    }

    public void registerRemovePackReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a data URI such as package:com.example.app, the scheme-specific part is the
                // package name; this fires for any package installed, not only the plugin.
                mActivity.installFinish(intent.getData().getSchemeSpecificPart());
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry package: URIs, so the filter matches them only once this scheme
        // is added.
        filter.addDataScheme("package");
        mActivity.registerReceiver(mReceiver, filter);
    }

    public void unRegisterPackageReceiver() {
        mActivity.unregisterReceiver(mReceiver);
    }
}
