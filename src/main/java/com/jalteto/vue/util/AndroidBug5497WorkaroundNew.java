/*
 * Attaches a global-layout listener to the first child of the activity's content frame. Whenever
 * the bottom edge of the visible window changes, it sets that child's height to the new value and
 * requests a layout, so the content shrinks above the soft keyboard.
 */
package com.jalteto.vue.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式下软键盘弹出时 adjustResize 不生效（Android bug 5497）：
 * 按可见区域高度调整内容视图的高度。
 */
public class AndroidBug5497WorkaroundNew {
    private final View childOfContent;
    /**
     * The last height applied; it starts at 0, so the first positive measurement is always
     * applied.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497WorkaroundNew(activity);
    }

    private AndroidBug5497WorkaroundNew(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Must be called after setContentView, because the content frame needs a child at index 0.
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // r.bottom is the bottom edge of the visible frame, which moves up when the keyboard
        // covers the lower part. Example: 2000 without a keyboard and 1200 with one sets the
        // child's height to 1200.
        int usableHeightNow = r.bottom;
        // Skipping unchanged values avoids a layout loop, since requestLayout triggers another
        // global layout pass.
        if (usableHeightNow > 0 && usableHeightNow != usableHeightPrevious) {
            childOfContent.getLayoutParams().height = usableHeightNow;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
