/*
 * Installs a touch listener on a view. On down it records the raw touch point and the view's
 * position; once the finger has moved past the touch slop, it moves the view by the finger's
 * offset. The up event is consumed only after a drag, so a touch that never moved still reaches
 * the view's normal click handling.
 */
package com.jalteto.vue.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 让View跟随手指拖动；没有拖动时仍是一次点击
 */
public class DragViewUtil {

    @SuppressLint("ClickableViewAccessibility")
    public static void registerDragAction(View v) {
        // The slop, in pixels for this device; movement below it on both axes still counts as a
        // tap.
        final int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        v.setOnTouchListener(new View.OnTouchListener() {
            // Per-view state kept inside the anonymous listener and reset on every ACTION_DOWN.
            float downX, downY, startX, startY;
            boolean dragging;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = view.getX();
                        startY = view.getY();
                        dragging = false;
                        // Returning false lets the view's own touch handling see the down event as
                        // well.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because the event's own coordinates are
                        // relative to the view, and the view itself is moving.
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once dragging has started, small moves back inside the slop still move
                        // the view. Example with a slop of 16: a 10 px move does nothing, while a
                        // 20 px move sets dragging and shifts the view by 20 px.
                        if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            return false;
                        }
                        dragging = true;
                        view.setX(startX + dx);
                        view.setY(startY + dy);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Consuming up after a drag keeps the view from seeing the up event, so no
                        // click fires; setPressed(false) clears the pressed state left over from
                        // the down event.
                        if (dragging) {
                            view.setPressed(false);
                            return true;
                        }
                        return false;
                    // Cancel and all other actions pass through unhandled.
                    default:
                        return false;
                }
            }
        });
    }
}
