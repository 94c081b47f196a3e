/*
 * Static helpers: camera capture and album picking through EasyPhotos, each started for a result
 * with the caller's request code, and asynchronous image compression through Biscuit.
 */
package com.jalteto.vue.util;

import android.app.Activity;
import android.content.Context;

import com.huantansheng.easyphotos.EasyPhotos;
import com.seek.biscuit.Biscuit;
import com.seek.biscuit.CompressListener;

import java.util.List;

/**
 * 拍照、相册选图（EasyPhotos）与图片压缩（Biscuit）
 */
public class MediaHelper {

    public static void launchCamera(Activity activity, int requestCode) {
        EasyPhotos.createCamera(activity).start(requestCode);
    }

    public static void chooseSinglePhoto(Activity activity, int requestCode) {
        // setCount(1) limits the album to a single pick.
        EasyPhotos.createAlbum(activity).setCount(1).start(requestCode);
    }

    public static void biscuitPhotos(Context context, List<String> paths, CompressListener listener) {
        // Compressed files go to the app cache directory, and results arrive through the listener
        // rather than as a return value.
        Biscuit.with(context)
                .path(paths)
                .targetDir(context.getCacheDir().getAbsolutePath())
                .listener(listener)
                .build()
                .asyncCompress();
    }
}
