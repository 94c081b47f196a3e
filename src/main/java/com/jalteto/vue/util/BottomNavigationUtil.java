/*
 * Shows or hides the navigation bar by editing the decor view's system UI flags.
 */
package com.jalteto.vue.util;

import android.app.Activity;
import android.view.View;

public class BottomNavigationUtil {

    /**
     * 显示或隐藏底部虚拟导航栏
     */
    public static void controlBottomNavigation(Activity activity, boolean show) {
        View decorView = activity.getWindow().getDecorView();
        // Starts from the current flags, so bits set elsewhere are kept.
        int flags = decorView.getSystemUiVisibility();
        if (show) {
            flags &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // Sticky immersive mode lets a swipe reveal the bar for a moment, after which it hides
            // again.
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
