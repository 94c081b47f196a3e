/*
 * Downloads an image from a URL in a background AsyncTask and saves it as a JPEG in the public
 * Pictures directory. It then registers the file with the gallery and the media scanner and hands
 * the bitmap to an optional callback. Each constructor starts the download at once, so creating
 * the object is the whole call; the Activity is used only for its application context.
 */
package com.jalteto.vue.linecheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownImageUrl {
    private Activity mainActivity;
    private DownImageEndCallback downEndcallback;
    public DownImageUrl(String imgUrl, Activity mainActivity, DownImageEndCallback cb) {
        this.mainActivity = mainActivity;
        this.downEndcallback = cb;
        new Task().execute(imgUrl);
    }
    public DownImageUrl(String imgUrl, Activity mainActivity) {
        this.mainActivity = mainActivity;
        new Task().execute(imgUrl);
    }
     /**
      * An inner class, so it can call the outer instance's getImageBitmap and saveImage. The whole
      * download and save run in doInBackground, and no progress or result is published.
      */
     class Task extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Bitmap mBitmap = getImageBitmap(params[0]);
            // 下载失败时不保存空图片
            if (mBitmap == null) return null;
            try {
                String path = android.os.Environment
                        .getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_PICTURES)
                        .getPath();
                saveImage(mBitmap, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * 网络下载图片
     * @param imgUrl
     * @return
     */
    public Bitmap getImageBitmap(String imgUrl) {
        URL url;
        HttpURLConnection connection;
        Bitmap bitmap = null;
        try {
            url = new URL(imgUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存到指定目录
     * @param bitmap
     * @param path 想要保存的目录    注：不要手动指定 /0/ 这样的值，避免找不到正确的路径
     * @throws IOException
     */
    public void saveImage(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        System.out.println("===>>path:"+path);
        if (!file.exists()) {
            file.mkdir();
        }

        // 命名保存图片的名字
        String name = System.currentTimeMillis() + ".jpg";
        // Named from the current millisecond count, so two saves in the same millisecond write to
        // the same file.
        File mfile = new File(file + "/" + name);
        if (!mfile.exists()) {
            mfile.createNewFile();
        }
        FileOutputStream fileOutputStream = null;
        try {

            System.out.printf("===>>file:%s%n", mfile);
            // A failed write is only printed; the gallery insert, broadcast and callback below
            // still run.
            fileOutputStream = new FileOutputStream(mfile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // insertImage stores its own MediaStore entry under the same name, separate from the file
        // written above.
        try {
            //通知系统相册刷新-把图片插入到系统Gallery相册中
            String url = MediaStore.Images.Media.insertImage(mainActivity.getApplicationContext().getContentResolver(), mfile.getAbsolutePath(), name, null);
            Uri.parse(url);
        } catch (Exception  e) {
            e.printStackTrace();
        }

        // 保存图片后发送广播通知更新数据库
         mainActivity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mfile)));
         // When saveImage is reached through Task, the callback runs on the AsyncTask background
         // thread, so UI work in it has to be posted to the main thread.
         if (this.downEndcallback != null) {
             this.downEndcallback.onEndcallback(bitmap);
         }
    }
}
