/*
 * Stand-in for EasyPhotos' picker screen (library not served here): asks the system camera or
 * gallery for one image, copies it to a file and returns it as an ArrayList<Photo>.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    static final String EXTRA_CAMERA = "camera";
    private static final int REQUEST_SYSTEM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = getIntent().getBooleanExtra(EXTRA_CAMERA, false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, REQUEST_SYSTEM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            if (resultCode != RESULT_OK || data == null) throw new IllegalStateException("nothing picked");
            try (OutputStream out = new FileOutputStream(file)) {
                if (data.getData() != null) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                    }
                } else {
                    // The camera is asked with no output file, so Android hands back only a small
                    // thumbnail bitmap in the "data" extra, and that thumbnail is what gets saved;
                    // the library's camera writes the full-size picture to a file.
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(new Photo(file.getAbsolutePath()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
