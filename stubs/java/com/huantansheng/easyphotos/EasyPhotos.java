/*
 * Stand-in for the EasyPhotos library (not served here): the camera and album calls this app
 * makes. Each starts EasyPhotosActivity for result; the picked image comes back as an
 * ArrayList<Photo> under RESULT_PHOTOS.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    public static Builder createCamera(Activity activity) {
        return new Builder(activity, true);
    }

    public static Builder createAlbum(Activity activity) {
        return new Builder(activity, false);
    }

    public static class Builder {
        private final Activity activity;
        private final boolean camera;

        Builder(Activity activity, boolean camera) {
            this.activity = activity;
            this.camera = camera;
        }

        /** One photo is all this stand-in picks. */
        public Builder setCount(int count) {
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(activity, EasyPhotosActivity.class);
            intent.putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
