/*
 * Fetches a URL over HttpURLConnection as an AsyncTask and reports the body text, or an error
 * message, to a DownloadCallBack. When both a directory and a file name are given, the bytes are
 * also written to that file; otherwise they are kept only in memory. The callbacks fire from
 * doInBackground, so they run on the background thread, not the UI thread.
 */
package com.jalteto.vue.linecheck;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalteto.vue.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具类，支持http/https
 */
public class DownLoad extends AsyncTask<String, Integer,String> {

    public static Uri mainURL;
    public static boolean localH5;
    private DownloadCallBack callback;
    /**
     * Both exec overloads overwrite this, and the short one passes 20000 ms.
     */
    private int timeout = 30000;
    /***
     * 直接开始任务
     * @param durl 下载url
     * @param localPath 保存在本地的目录
     * @param filename 保存的文件名
     * @param callback 下载回调函数
     */
    public static void exec(String durl,String localPath,String filename,DownloadCallBack callback) {
        DownLoad.exec(durl,localPath,filename, callback,20000);
    }
    /**
     * Each call creates a new task because an AsyncTask instance can run only once; the timeout
     * applies both to connecting and to each read.
     */
    public static void exec(String durl,String localPath,String filename,DownloadCallBack callback,int timeout) {
            DownLoad down = new DownLoad();
            down.callback = callback;
            down.timeout = timeout;
            down.execute( durl,localPath,filename);

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            String localPath = null,filename = null;
            // Missing trailing params leave localPath or filename null, which selects the
            // in-memory branch; for example, passing only a URL means nothing is written to disk.
            if(params.length > 1) {
                localPath = params[1];
            }
            if(params.length > 2) {
                filename = params[2];
            }

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

            BufferedOutputStream out = null;
            // In save mode the body is also accumulated into text, so the callback gets the text in
            // both modes. It is decoded only once all is read, so a character split between reads
            // stays whole.
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if(localPath != null && filename != null){
                //创建目录
                File file = new File(localPath);
                if (!file.exists()) {
                    // mkdir creates only the last directory, so the parent of localPath must
                    // already exist.
                    file.mkdir();
                }
                //命名文件名
                File mfile = new File(localPath + "/" + filename);
                if (!mfile.exists()) {
                    mfile.createNewFile();
                }
                //保存文件
                out = new BufferedOutputStream(new FileOutputStream(mfile));
                byte[] buffer = new byte[2048];
                int len = 0;
                while((len = in.read(buffer)) != -1){
                    out.write(buffer, 0, len);
                    out.flush();
                    text.write(buffer, 0, len);
                }
                in.close();
                out.close();

            }else{//读取字符串
                byte[] buffer = new byte[2048];
                int len = 0;
                while((len = in.read(buffer)) != -1){
                    text.write(buffer, 0, len);
                }
                in.close();
            }
            synchronized(this){
                if(this.callback != null){
                    // The same params array given to exec is handed back, so the caller can tell
                    // which download finished.
                    this.callback.didFinished(this,text.toString(),params);
                }
            }
        } catch (Exception e) {
            // Errors thrown by didFinished itself also land here, so didError can follow a
            // didFinished call.
            LogUtils.d("fcc","exception="+e.getMessage());
            synchronized(this){
                if(this.callback != null){
                    this.callback.didError(this,e.getMessage(),params);
                }
            }
        }
        // The return value is the same fixed string whatever the outcome; success or failure is
        // known only through the callback.
        return "下载完成";
    }



}
