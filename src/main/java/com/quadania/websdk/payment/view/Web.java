/*
 * A WebView with JavaScript turned on that lets http and https pages load in place and intercepts
 * every other URL. Each intercepted URL becomes a map holding its scheme under schemename plus its
 * query pairs. The constructor adds the view to the fl_web view, so the activity's layout must
 * already be set when it runs.
 */
package com.quadania.websdk.payment.view;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadania.websdk.payment.util.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay page. It places itself in the pay screen's layout and hands each pay link the page opens
 * (one whose scheme is not http or https) to InstallAlipay.
 */
public class Web extends WebView {

    public interface InstallAlipay {
        void install(Map<String, String> map);
    }

    private InstallAlipay mInstallAlipay;

    public Web(Activity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    // Returning false lets the WebView load the page itself.
                    return false;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("schemename", scheme);
                int query = url.indexOf('?');
                if (query >= 0) {
                    for (String pair : url.substring(query + 1).split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            map.put(pair.substring(0, eq), pair.substring(eq + 1));
                        }
                    }
                }
                // With no listener set, the link is swallowed and nothing happens.
                if (mInstallAlipay != null) {
                    mInstallAlipay.install(map);
                }
                // true stops the WebView from trying to load the non-http URL itself.
                return true;
            }
        });
        // If getId returns 0 or the layout has no fl_web, findViewById yields null and addView
        // throws.
        ViewGroup content = (ViewGroup) activity.findViewById(ReflectUtils.getId(activity, "fl_web"));
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setInstallAlipay(InstallAlipay installAlipay) {
        mInstallAlipay = installAlipay;
    }
}
