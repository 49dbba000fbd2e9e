package com.quadania.mobileappsdk.ga;

import android.app.Activity;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * The SDK's login screen: while it is open it is the activity the SDK shows its dialogs on, and
 * it holds the login page's WebView.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZTLibGA lib = (ZTLibGA) IZTLibBase.getInstance();
        lib.mLoginActivity = this;
        lib.mActivity = this;
        lib.loadWebView();
    }

    @Override
    public void onBackPressed() {
        ((ZTLibGA) IZTLibBase.getInstance()).closeLoginPage();
    }
}
