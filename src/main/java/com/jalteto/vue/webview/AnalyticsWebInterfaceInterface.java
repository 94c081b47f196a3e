package com.jalteto.vue.webview;

import android.webkit.JavascriptInterface;

import com.jalteto.vue.util.LogUtils;
import com.just.agentweb.AgentWeb;

/**
 * Plain stand-in for the page's analytics calls (JS name AnalyticsWebInterface): no analytics
 * service is part of this app, so each event and user property is only logged.
 */
public class AnalyticsWebInterfaceInterface {
    private static final String TAG = "Analytics";

    public AnalyticsWebInterfaceInterface(AgentWeb agent, MainWebActivity activity) {
    }

    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        LogUtils.d(TAG, "logEvent " + name + " " + jsonParams);
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        LogUtils.d(TAG, "setUserProperty " + name + "=" + value);
    }
}
