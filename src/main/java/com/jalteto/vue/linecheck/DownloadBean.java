/*
 * Describes one download by URL, optional target directory and file name, and timeout, and offers
 * two ways to run it. downloadFileC blocks the calling thread with HttpURLConnection, while
 * startDownloadFile queues the request on a shared OkHttp client and returns at once. Both read
 * the whole body, write it to localDir/fileName when both are set, and pass the body text to the
 * OnDownloadCallBack; without both, nothing is written to disk. Set the callback before starting,
 * since each path reads mCallBack only when it finishes or fails.
 */
package com.jalteto.vue.linecheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载Bean
 */
public class DownloadBean {
    //下载链接
    public String urlPath;
    //下载文件保存路径
    String localDir;
    //文件名字
    String fileName;
    /**
     * In milliseconds, used as both the connect and the read timeout, and only by downloadFileC;
     * the OkHttp path uses whatever the shared client is set to.
     */
    int timeout ;
    OnDownloadCallBack mCallBack;


    public DownloadBean(String urlPath,String localDir,String fileName,int timeout) {
        this.urlPath = urlPath;
        this.localDir = localDir;
        this.fileName = fileName;
        this.timeout = timeout;

    }

    public void setCallBack(OnDownloadCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Runs on the caller's thread, so it must not be called on the Android main thread, which
     * rejects network access there.
     */
    public void downloadFileC(){
        try {
            URL url = new URL(this.urlPath);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

            BufferedOutputStream out = null;
            // Bytes are decoded only once all are read, so a character split between reads stays whole.
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if(localDir != null && fileName != null){
                //创建目录
                File file = new File(localDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                //命名文件名
                File mfile = new File(localDir + "/" + fileName);
                if (!mfile.exists()) {
                    mfile.createNewFile();
                }
                //保存文件
                out = new BufferedOutputStream(new FileOutputStream(mfile));
                // A 50 * 1024 = 51200 byte buffer in file mode, against 2048 bytes in string mode;
                // only the read chunk size differs.
                byte[] buffer = new byte[50 * 1024];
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

            if(this.mCallBack != null){
                // On success the URL is passed back, while didError passes the bean itself, giving
                // the error side the full settings.
                this.mCallBack.didFinished(text.toString(),urlPath);
            }
        } catch (Exception e) {
            if(this.mCallBack != null){
                this.mCallBack.didError(e.getMessage(),this);
            }

        }
    }
    /**
     * OkHttp异步Get请求文件
     */
    public void startDownloadFile() {
        Request request = new Request.Builder()
                .url(urlPath)
                .build();
        // DownloadManger.get() supplies the client; enqueue returns at once, and OkHttp calls back
        // later on its own worker thread.
        DownloadManger.get().getOkHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(mCallBack != null){
                            mCallBack.didError(e.getMessage(),DownloadBean.this);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The streams are declared outside the try so the finally block can close
                        // them whatever happens; failures while closing are ignored.
                        InputStream is = null;
                        byte[] buf = new byte[50 * 1024];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            // This is -1 when the server sends no length; the kilobyte figure
                            // below uses integer division, so 5000 bytes gives 4 and -1 gives 0.
                            long contentLength = response.body().contentLength();
                            ByteArrayOutputStream text = new ByteArrayOutputStream();
                            //保存下载文件
                            if (localDir != null && fileName != null) {
                                //创建目录
                                File file = new File(localDir);
                                if (!file.exists()) {
                                    file.mkdir();
                                }
                                //命名文件名
                                File mfile = new File(localDir + "/" + fileName);
                                if (!mfile.exists()) {
                                    mfile.createNewFile();
                                }
                                //保存文件
                                fos = new FileOutputStream(mfile);
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    text.write(buf, 0, len);
                                }
                                // Flushed here but closed only in finally, after the callback has
                                // already run.
                                fos.flush();
                            } else {//读取字符串
                                while ((len = is.read(buf)) != -1) {
                                    text.write(buf, 0, len);
                                }
                            }
                            //总长度(KB)
                            long progress = contentLength / 1024;
                            //下载完成回调
                            if (mCallBack != null) {
                                mCallBack.didFinished(text.toString(), urlPath);
                            }
                        } catch (Exception e) {
                            // Exceptions thrown by didFinished itself are caught here too, so
                            // didError can follow a didFinished call.
                            if (mCallBack != null) {
                                mCallBack.didError(e.getMessage(), DownloadBean.this);
                            }

                        } finally {
                            try {
                                if (is != null) is.close();
                            } catch (IOException e) {
                            }
                            try {
                                if (fos != null) fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                });
    }
}
