/*
 * Application entry point. It keeps a static reference to itself and initialises SpUtil before any
 * activity code runs. It also counts activities through lifecycle callbacks, raising the count on
 * each start and lowering it on each stop; getActivityCounter reads that count statically.
 */
package com.jalteto.vue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalteto.vue.util.SpUtil;

public class MyApplication extends Application {
    // 已启动未停止的Activity数量，为0时应用在后台
    private static MyApplication app;
    private int activityCounter = 0;

    /**
     * Reads through the static app reference, so it only works after onCreate has set that
     * reference.
     */
    public static int getActivityCounter() {
        return app.activityCounter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // SpUtil.getInstance returns null until init has run, so init happens here at process
        // start.
        SpUtil.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starts and stops come in pairs; switching between two activities briefly gives
                // 2, because the next activity starts before the previous one stops.
                activityCounter++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCounter--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
