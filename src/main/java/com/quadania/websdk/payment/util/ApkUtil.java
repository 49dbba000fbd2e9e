package com.quadania.websdk.payment.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ApkUtil {

    private Activity mActivity;

    public ApkUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Hands the plugin's download address to the system, which fetches and installs it.
     */
    public void install(String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
