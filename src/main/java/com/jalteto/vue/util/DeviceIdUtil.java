/*
 * Looks up the platform's status_bar_height dimension and returns it in pixels.
 */
package com.jalteto.vue.util;

import android.content.Context;

public class DeviceIdUtil {

    /**
     * 状态栏高度（px），取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which is why the id is checked before it is
        // used.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
