package com.jalteto.vue.linecheck;

import android.graphics.Bitmap;

/**
 * Receives the downloaded bitmap after saveImage has written it.
 */
public interface DownImageEndCallback {
    void onEndcallback(Bitmap bitmap);
}
