/*
 * Stand-in for the Biscuit image compressor (library not served here): re-encodes each image as a
 * JPEG, scaled down to at most MAX_SIDE pixels a side, in the target folder, off the main thread;
 * the listener hears on the main thread.
 */
package com.seek.biscuit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Biscuit {
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 66;
    private final List<String> paths;
    private final String targetDir;
    private final CompressListener listener;

    private Biscuit(Builder builder) {
        paths = builder.paths;
        targetDir = builder.targetDir;
        listener = builder.listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void asyncCompress() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            for (String path : paths) {
                try {
                    String out = compress(path);
                    main.post(() -> listener.onSuccess(out));
                } catch (Exception e) {
                    main.post(() -> listener.onError(new CompressException(String.valueOf(e.getMessage()), path)));
                }
            }
        }).start();
    }

    private String compress(String path) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) throw new IllegalArgumentException("not an image: " + path);
        String name = new File(path).getName().replaceAll("\\.[^.]*$", "");
        File out = new File(targetDir, name + "_biscuit.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        }
        return out.getAbsolutePath();
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static class Builder {
        private final Context context;
        private List<String> paths;
        private String targetDir;
        private CompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder path(List<String> paths) {
            this.paths = paths;
            return this;
        }

        public Builder targetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder listener(CompressListener listener) {
            this.listener = listener;
            return this;
        }

        public Biscuit build() {
            if (targetDir == null) targetDir = context.getCacheDir().getAbsolutePath();
            return new Biscuit(this);
        }
    }
}
