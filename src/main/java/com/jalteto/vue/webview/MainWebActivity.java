/*
 * Hosts the app's web front end in an AgentWeb view and bridges native features to the page's
 * scripts. onCreate applies the chosen language, places the web container below the status bar,
 * builds the web view with the chrome and view clients below, and registers three script
 * interfaces. The view client routes each request by host: the main host and hosts in the redirect
 * table are served from packaged assets or downloaded files when the path matches, and everything
 * else loads normally. upLoadImg stores upload credentials and opens a photo picker,
 * onActivityResult compresses the chosen photo and sends it to object storage or by a multipart
 * post, and each result reaches the page through receivedReactNativeEvent. onResume and onStop
 * report foreground and background state to the page and pause or resume background music.
 */
package com.jalteto.vue.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alex.voice.SPlayer;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.bumptech.glide.Glide;
import com.jalteto.vue.BaseActivity;
import com.jalteto.vue.MyApplication;
import com.jalteto.vue.R;
import com.jalteto.vue.bean.ImgBean;
import com.jalteto.vue.bean.ParentSendPictureBean;
import com.jalteto.vue.bean.PostImgBean;
import com.jalteto.vue.bean.PostRedirectResList;
import com.jalteto.vue.bean.SendPictureAwsBean;
import com.jalteto.vue.bean.SendPictureBean;
import com.jalteto.vue.linecheck.CommonMethod;
import com.jalteto.vue.linecheck.DownLoad;
import com.jalteto.vue.util.AndroidBug5497WorkaroundNew;
import com.jalteto.vue.util.BottomNavigationUtil;
import com.jalteto.vue.util.DeviceIdUtil;
import com.jalteto.vue.util.LogUtils;
import com.jalteto.vue.util.MD5Util;
import com.jalteto.vue.util.MediaHelper;
import com.jalteto.vue.util.SpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gyf.immersionbar.ImmersionBar;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.seek.biscuit.CompressException;
import com.seek.biscuit.CompressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainWebActivity extends BaseActivity {
    /**
     * Request code shared by the camera and album pickers; onActivityResult compresses and uploads
     * only results that carry this code.
     */
    private static final int REQUEST_CODE_PHOTO_CHOOSE = 1000;

    private AgentWeb mAgentweb;
    private ImageView imgLoading;
    /**
     * URL and form token for plain multipart uploads, set by upLoadImg when the payload's token is
     * not an object, then read by setData.
     */
    private String upImgToken, upImgUrl;
    /**
     * Credential payload for type 9 uploads, filled by upLoadImg and read by aliyunUpload, so
     * upLoadImg must run before the photo result arrives.
     */
    private SendPictureBean aliBean;
    /**
     * Credential payload for type 10 uploads, filled by upLoadImg and read by awsUpload and its
     * completion listener.
     */
    private SendPictureAwsBean awsBean;
    private Gson gson;
    private LinearLayout parentLayout;
    private Animation animation;
    /**
     * Compressed photo from the latest successful compression, handed to whichever upload path
     * sendPictureType selects.
     */
    File destFile;
    /**
     * Replaced in onCreate by the manifest meta-data entry; while it still equals the literal
     * default "orientation", onStop and onResume leave background music alone.
     */
    private String orientation = "orientation";
    // onStop暂停了背景音乐时，onResume才恢复播放
    private boolean bgmPausedOnStop;
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that strings inflated by the layout already use the chosen
        // locale.
        setLanguage();
        // Orientation requested by the manifest or the caller; landscape drops the title bar and
        // goes fullscreen, and requestWindowFeature must come before setContentView.
        int screenOrientation = getRequestedOrientation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.agentweb);
        AndroidBug5497WorkaroundNew.assistActivity(this);
        container= findViewById(R.id.container);
        // The container is pushed down by the status bar height so page content starts below the
        // bar.
        int statusBarHeight = DeviceIdUtil.getStatusBarHeight(this);
        FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) container.getLayoutParams();
        layoutParams.topMargin=statusBarHeight;
        container.setLayoutParams(layoutParams);
        // In landscape the window is fullscreen with no status bar, so the top margin is set back
        // to zero.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            layoutParams.topMargin=0;
            container.setLayoutParams(layoutParams);
        }
        BottomNavigationUtil.controlBottomNavigation(this, true);
        ImmersionBar.with(this).init();
        gson = new Gson();
        String url = getIntent().getStringExtra("url");


        // Looks up the same view as container, so the web view goes into the layout that has the
        // status-bar margin.
        parentLayout = findViewById(R.id.container);

        // Splash image that covers the page until hideLoading slides it out with the out_right
        // animation.
        imgLoading = findViewById(R.id.img_loading);
        animation = AnimationUtils.loadAnimation(this, R.anim.out_right);
        //加载本地图片
        Glide.with(this)
                .load(R.mipmap.start)
                .placeholder(R.mipmap.start)
                .error(R.mipmap.start)
                .into(imgLoading);

        // closeIndicator turns off AgentWeb's progress bar, which leaves the splash image as the
        // only sign that loading is under way.
        mAgentweb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(parentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .closeIndicator()//关闭进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
        // Settings are changed on the same WebView after go(url) has already been issued.
        initWebSetting(mAgentweb);
        // Page scripts reach native code through these three window names, so renaming one breaks
        // every script call made under the old name.
        mAgentweb.getJsInterfaceHolder().addJavaObject("NativeInterface", new AndroidInterface(mAgentweb, this));
        mAgentweb.getJsInterfaceHolder().addJavaObject("jsBridge", new JsInterface(mAgentweb, this));
        mAgentweb.getJsInterfaceHolder().addJavaObject("AnalyticsWebInterface", new AnalyticsWebInterfaceInterface(mAgentweb, this));

        try {
            // Reads the "orientation" meta-data entry; any exception, such as a missing meta-data
            // bundle, is swallowed and the default stays.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            orientation = applicationInfo.metaData.getString("orientation");
        } catch (Exception e) {
        }
    }

    /**
     * Hides the splash once progress reaches 100; onPageFinished also calls hideLoading, and its
     * delayed recheck of visibility means only the first call actually hides the image.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                hideLoading();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {//console输出
            // Sends the page's console output, with source and line, to the debug log before the
            // default handling.
            LogUtils.d("fcc","webLog="+consoleMessage.message()+"---"+consoleMessage.sourceId()+"---"+consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        // Older string-based variant: it only logs and keeps the default behaviour.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("fcc", "shouldOverrideUrlLoading url:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }


        // Request-based variant: links flagged with open_in_browser=true open in the system
        // browser instead of the web view.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            LogUtils.d("fcc", "shouldOverrideUrlLoading WebView url:" + view.getUrl());
            if (request != null) {
                if (request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    LogUtils.d("fcc", "JS调用了shouldOverrideUrlLoading方法 url:" + url);
                    // The "http" test also matches https links; the flag has to appear somewhere
                    // in the URL text.
                    if (!TextUtils.isEmpty(url) && url.contains("http") && url.contains("open_in_browser=true")) {
                        url = url.replaceFirst("([?&])open_in_browser=true&?", "$1").replaceAll("[?&]$", "");
                        LogUtils.d("fcc", "JS调用了shouldOverrideUrlLoading方法 new url:" + url);
                        // 使用intent调起系统浏览器
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        // Returning true stops the web view from loading the link itself once the
                        // browser has been started.
                        return true;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
        }


        // Routes each resource request by host: the main host goes to local serving, a host found
        // in CommonMethod.redirectResList is rewritten and served locally, and any other host is
        // left to the network.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // A request with no host (for example a data: URI) is logged with a stack trace and
            // still passed to the local handler, which falls back to the default load when its
            // path filter does not match.
            if (request == null || request.getUrl().getHost() == null) {
                try {
                    throw new Exception(request.getUrl() + "域名异常");
                } catch (Exception e) {
                    e.printStackTrace();
                    return _shouldInterceptRequestInternal(view, request);
                }
            }

            String reqHost = request.getUrl().getHost();
            // When DownLoad.mainURL is null, no host counts as the main host, so every request
            // goes to the redirect lookup.
            if (DownLoad.mainURL != null && reqHost.equals(DownLoad.mainURL.getHost())) {
                return _shouldInterceptRequestInternal(view, request);
            } else {
                HashMap<String, String> redirect = CommonMethod.redirectResList.get(reqHost);

                if (redirect != null) {
                    return _shouldInterceptRequestRedirect(view, request, redirect);
                } else {
                    return _shouldInterceptRequestExternal(view, request);
                }
            }
        }

        // Requests to outside hosts always load normally; the mp3 check only prints a message.
        private WebResourceResponse _shouldInterceptRequestExternal(WebView view, WebResourceRequest request) {
            if(request.getUrl().toString().endsWith(".mp3")){
                System.out.println("有mp3");
            }
            return super.shouldInterceptRequest(view, request);
        }


        // Serves a request for the main host from local content, and returns the default (a normal
        // network load) when nothing local applies.
        private WebResourceResponse _shouldInterceptRequestInternal(WebView view, WebResourceRequest request) {
            InputStream is = null;
            FileInputStream fis = null;
            File file = null;
            try {
                String url = request.getUrl().getPath();
                // Only paths containing .html, .png, .jpg, .js or .css, or equal to "/", are
                // served locally; the tests use contains, so "/a.json" also passes the .js test.
                if (TextUtils.isEmpty(url) || !(url.contains(".html") || url.contains(".png") || url.contains(".jpg") || url.contains(".js") || url.equals("/") || url.contains(".css"))) {
                    return super.shouldInterceptRequest(view, request);
                }
                // Turns the path into a relative name: "/" becomes "index.html" and
                // "/static/app.js" becomes "static/app.js".
                if (url.length() > 0) {
                    if (url.equals("/")) url = "index.html";
                    else url = url.substring(1);
                }
                // With DownLoad.localH5 set, files come from the packaged assets under
                // localH5Android/; otherwise they come from downloaded copies in app storage.
                if (DownLoad.localH5) {
                    is = getAssets().open("localH5Android/" + url);
                    // MIME type is text/css for .css, application/javascript for .js, and
                    // text/html for anything else.
                    String mimeType = "text/html";
                    if (url.contains(".css")) mimeType = "text/css";
                    else if (url.contains(".js")) mimeType = "application/javascript";
                    return new WebResourceResponse(mimeType, "UTF-8", is);

                } else {
                    // Downloaded files are stored under getDir() with the MD5 of the relative name
                    // as the file name, so a file is served only if it was saved under that same
                    // hashed name.
                    String path = getDir() + "/" + MD5Util.getStringMD5(url);
                    file = new File(path);
                    if (file.exists()) {
                        fis = new FileInputStream(file);
                        String mimeType = "text/html";
                        if (url.contains(".css")) mimeType = "text/css";
                        else if (url.contains(".js")) mimeType = "application/javascript";
                        return new WebResourceResponse(mimeType, "UTF-8", fis);

                    }
                }
            } catch (IOException e) {
                if (!DownLoad.localH5) {
                    LogUtils.d("fcc", e.getMessage() + "-------------exception");
                }
                e.printStackTrace();
            }
            return super.shouldInterceptRequest(view, request);
        }

        // Serves a request whose host appears in the redirect table from local content, choosing
        // the file by the rewritten path while any fallback still loads the original request.
        private WebResourceResponse _shouldInterceptRequestRedirect(WebView view, WebResourceRequest request, HashMap<String, String> redirect) {
            InputStream is = null;
            FileInputStream fis = null;
            File file = null;
            String url = request.getUrl().toString();
            try {
                LogUtils.d("fcc", "重定向=======");
                if (DownLoad.mainURL != null) {
                    //当前模式下的url 非原始url
                    url = url.replace(redirect.get("srcHost"), DownLoad.mainURL.getHost() + redirect.get("disHost"));
                }
                String urlPath = Uri.parse(url).getPath();

                if (TextUtils.isEmpty(urlPath) || !(urlPath.contains(".html") || urlPath.contains(".png") || urlPath.contains(".jpg") || urlPath.contains(".js") || urlPath.equals("/") || urlPath.contains(".css"))) {
                    return super.shouldInterceptRequest(view, request);
                }
                if (urlPath.length() > 0) {
                    if (urlPath.equals("/")) urlPath = "index.html";
                    else urlPath = urlPath.substring(1);
                }
                if (DownLoad.localH5) {
                    is = getAssets().open("localH5Android/" + urlPath);
                    // Same MIME rule as the main-host path, written the other way round: .css,
                    // then .js, otherwise text/html.
                    String mimeType = "text/css";
                    if (!urlPath.contains(".css")) {
                        if (urlPath.contains(".js")) mimeType = "application/javascript";
                        else mimeType = "text/html";
                    }
                    return new WebResourceResponse(mimeType, "UTF-8", is);

                } else {
                    String path = getDir() + "/" + MD5Util.getStringMD5(urlPath);
                    file = new File(path);
                    if (file.exists()) {
                        fis = new FileInputStream(file);
                        String mimeType = "text/css";
                        if (!urlPath.contains(".css")) {
                            if (urlPath.contains(".js")) mimeType = "application/javascript";
                            else mimeType = "text/html";
                        }
                        return new WebResourceResponse(mimeType, "UTF-8", fis);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the default so the web view loads the original, unrewritten URL from the
            // network.
            return super.shouldInterceptRequest(view, request);
        }


        // Any certificate error cancels the load instead of proceeding.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                handler.cancel();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Waits 1500 ms and then slides the splash out; the runnable checks visibility again, so a
     * second call posted before the first has run does nothing.
     */
    public void hideLoading() {

        if (null != imgLoading && imgLoading.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reloads the exit animation in case the field has been cleared since
                    // onCreate.
                    if (animation == null) {
                        animation = AnimationUtils.loadAnimation(MainWebActivity.this, R.anim.out_right);
                    }
                    if (imgLoading.getVisibility() == View.VISIBLE) {
                        imgLoading.startAnimation(animation);
                        imgLoading.setVisibility(View.GONE);
                    }

                }
            }, 1500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when MyApplication's activity counter is above zero, two events are sent:
        // AppStateChanged with data "active", then {"name":"backToFront","data":true}.
        if (MyApplication.getActivityCounter() > 0) {
            PostRedirectResList postRedirectResList = new PostRedirectResList("AppStateChanged");
            postRedirectResList.data = "active";
            postRedirectResList.id = "0";

            String json = gson.toJson(postRedirectResList, PostRedirectResList.class);
            mAgentweb.getJsAccessEntrace().quickCallJs("receivedReactNativeEvent", json);
            LogUtils.d("fcc", json);

            JsonObject jsonObject = new JsonObject();//字符串形式
            jsonObject.addProperty("name", "backToFront");
            jsonObject.addProperty("data", true);
            String json2 = jsonObject.toString();
            mAgentweb.getJsAccessEntrace().quickCallJs("receivedReactNativeEvent", json2);
            LogUtils.d("fcc", json2);
            // Resumes music only when orientation meta-data is configured; it seeks to the current
            // position and then starts playback again.
            if (!orientation.equals("orientation") && bgmPausedOnStop) {
                bgmPausedOnStop = false;
                int pos = SPlayer.instance().getMediaPlayer().getCurrentPosition();
                SPlayer.instance().getMediaPlayer().seekTo(pos);
                SPlayer.instance().getMediaPlayer().start();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When MyApplication's counter reads zero, the page is told the app is in the background,
        // with data "background".
        if (MyApplication.getActivityCounter() == 0) {
            PostRedirectResList postRedirectResList1 = new PostRedirectResList("AppStateChanged");
            postRedirectResList1.data = "background";
            postRedirectResList1.id = "0";
            String json1 = gson.toJson(postRedirectResList1, PostRedirectResList.class);
            LogUtils.d("fcc", json1);
            mAgentweb.getJsAccessEntrace().quickCallJs("receivedReactNativeEvent", json1);

            if (!orientation.equals("orientation")) {
                // Pauses only music that is actually playing and records that, so onResume
                // restarts only music that was paused here.
                if (SPlayer.instance().isPlaying()) {
                    SPlayer.instance().pause();
                    bgmPausedOnStop = true;
                }
            }

        }


    }

    /**
     * Turns on scripts, window opening, file access, zoom, wide viewport, app cache, DOM storage
     * and geolocation, and blocks mixed content.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting(AgentWeb agentWeb) {
        WebSettings webSettings = agentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);

        // Remote debugging of web contents is set through reflection and is enabled only when the
        // app is built debuggable; any failure is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
            } catch (Exception e) {
            }
        }
        // 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);

        webSettings.setAppCacheEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        webSettings.setGeolocationEnabled(true);

        // App cache size is set to the largest long value, so the size limit imposes no practical
        // cap.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 不允许https页面加载http资源
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
    }

    /**
     * Folder for downloaded web files: the files directory plus the package name, which the
     * local-serving handlers combine with hashed file names.
     */
    private String getDir() {
        return getFilesDir().getAbsolutePath() + "/" + getPackageName();
    }

    /**
     * 显示复制成功
     */
    public void showCopySuccess() {
        // Locale is applied again before the string is read; runOnUiThread lets callers on other
        // threads, such as script-bridge callbacks, show the toast.
        setLanguage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainWebActivity.this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Upload route picked in onActivityResult: 9 sends to OSS, 10 sends to S3, and any other value
     * uses the multipart post from setData.
     */
    private int sendPictureType = 0;

    /**
     * Reads the page's upload payload, stores the matching credentials, and then offers camera or
     * album with the shared request code.
     */
    public void upLoadImg(String stringInfo) {
        Gson gson = new Gson();
        // A plain upload's token is a string, which ParentSendPictureBean can't read
        JsonElement token = JsonParser.parseString(stringInfo).getAsJsonObject().get("token");
        ParentSendPictureBean signBean = token != null && token.isJsonObject()
                ? gson.fromJson(stringInfo, ParentSendPictureBean.class) : new ParentSendPictureBean();
        // A token object whose type is 0 or below falls through to the plain branch; a positive
        // type other than 9 or 10 sets only sendPictureType.
        if (signBean.token != null && signBean.token.type > 0) {
            sendPictureType = signBean.token.type;
            if (signBean.token.type == 9) aliBean = gson.fromJson(stringInfo, SendPictureBean.class);
            else if (signBean.token.type == 10) {
                awsBean = gson.fromJson(stringInfo, SendPictureAwsBean.class);
                LogUtils.d("fcc", "aws token received");
            }
        }
        else {
            ImgBean imgBean = gson.fromJson(stringInfo, ImgBean.class);
            upImgUrl = imgBean.url;
            upImgToken = imgBean.token;
        }

        setLanguage();
        // Negative button opens the camera and positive opens the album; both report back with
        // REQUEST_CODE_PHOTO_CHOOSE.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.choose_photo))
                .setNegativeButton(getString(R.string.paizhao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //相机
                        MediaHelper.launchCamera(MainWebActivity.this, REQUEST_CODE_PHOTO_CHOOSE);
                    }
                })
                .setPositiveButton(getString(R.string.xiangce), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //相册
                        MediaHelper.chooseSinglePhoto(MainWebActivity.this, REQUEST_CODE_PHOTO_CHOOSE);
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes only the first returned photo, compresses it, and sends the compressed file down
        // the route held in sendPictureType; an empty list does nothing.
        if (RESULT_OK == resultCode && requestCode == REQUEST_CODE_PHOTO_CHOOSE) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
            if (resultPhotos.size() > 0) {
                String originalPath = resultPhotos.get(0).path;
                List<String> paths = new ArrayList<>();
                paths.add(originalPath);
                MediaHelper.biscuitPhotos(MainWebActivity.this, paths, new CompressListener() {
                    @Override
                    public void onSuccess(String compressedPath) {
                        destFile = new File(compressedPath);

                        LogUtils.d("fcc", "xuanzewan");
                        if (sendPictureType == 9) {
                            LogUtils.d("fcc", "type = 9");
                            aliyunUpload(destFile, compressedPath);
                        } else if (sendPictureType == 10) {
                            LogUtils.d("fcc", "type=10");
                            awsUpload(destFile, compressedPath);
                        } else {
                            setData(destFile);
                        }
                    }

                    @Override
                    public void onError(CompressException ce) {
                    }
                });

            }
        }
        // Request code 1 tells the page to close its game whatever the result code is.
        if (requestCode == 1) {
            mAgentweb.getJsAccessEntrace().quickCallJs("closeGame", "closeGame");
        }
    }

    public void awsUpload(File file, String picPath) {
        try {
            BasicAWSCredentials credentials = new BasicAWSCredentials(awsBean.token.systemConfig.ak,
                    awsBean.token.systemConfig.sk);

            // Transfer acceleration is turned off, so the regular bucket endpoint is used.
            S3ClientOptions clientOptions = S3ClientOptions.builder().setAccelerateModeEnabled(false).build();

            AmazonS3Client uploadClient = new AmazonS3Client(credentials);
            uploadClient.setS3ClientOptions(clientOptions);
            TransferUtility transferUtility =
                    TransferUtility.builder().s3Client(uploadClient).context(MainWebActivity.this).build();

            long time = new Date().getTime();

            String key = time + "_" + file.getName();
            TransferObserver observer = transferUtility.upload(awsBean.token.systemConfig.bucketName, key, file);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only the COMPLETED state triggers a reply; other states, progress and errors
                    // send nothing to the page.
                    if (state == TransferState.COMPLETED) {
                        LogUtils.d("fcc", awsBean.token.systemConfig.url + "----" + key);
                        LogUtils.d("fcc", "上传完成");
                        // The URL sent back is a presigned link from the SDK rather than the plain
                        // object address, so the page gets a signed link to the object.
                        GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(awsBean.token.systemConfig.bucketName, key);
                        URL url = uploadClient.generatePresignedUrl(request);
                        LogUtils.d("fcc", "上传完成" + url.toString());
                        Gson gson = new Gson();
                        PostImgBean postImgBean = new PostImgBean("sendPicture");
                        postImgBean.data.res.url = url.toString();
                        postImgBean.data.err = null;
                        String json = gson.toJson(postImgBean, PostImgBean.class);
                        LogUtils.d("fcc", json + "----");
                        mAgentweb.getJsAccessEntrace().quickCallJs("receivedReactNativeEvent", json);
                    }
                }

                @Override
                public void onProgressChanged(int i, long l, long l1) {

                }

                @Override
                public void onError(int id, Exception e) {

                }
            });
        } catch (Exception e) {
            // Setup exceptions, such as an unset awsBean, are only logged, and the page receives
            // no reply.
            LogUtils.d("fcc", e.getMessage() + "---e");
        }
    }

    /**
     * Uploads to OSS with temporary STS credentials from aliBean and, on success, sends the page a
     * URL built from aliBean.url and the object key.
     */
    public void aliyunUpload(File file, String picPath) {

        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(
                aliBean.token.client.options.accessKeyId,
                aliBean.token.client.options.accessKeySecret,
                aliBean.token.client.options.stsToken
        );
        long time = new Date().getTime();

        String filePathName = aliBean.token.client.options.endpoint.host + "/" + time + "_" + file.getName();
        // Connections and sockets time out after 15 s, at most 5 requests run at once, and a
        // failed request is retried up to 2 times.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        OSSClient oss = new OSSClient(getApplicationContext(),
                aliBean.token.client.options.endpoint.host, provider, conf);

        PutObjectRequest put = new PutObjectRequest(aliBean.token.client.options.bucket, filePathName, picPath);

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                LogUtils.d("fcc", "UploadSuccess");
                Gson gson = new Gson();
                PostImgBean postImgBean = new PostImgBean("sendPicture");
                postImgBean.data.res.url = aliBean.url + "/" + filePathName;
                postImgBean.data.err = null;
                String json = gson.toJson(postImgBean, PostImgBean.class);
                LogUtils.d("fcc", json + "----");
                mAgentweb.getJsAccessEntrace().quickCallJs("receivedReactNativeEvent", json);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // On failure only logs are written; the page gets no sendPicture event.
                LogUtils.d("fcc", "fail");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("ErrorCode", serviceException.getErrorCode());
                    LogUtils.e("RequestId", serviceException.getRequestId());
                    LogUtils.e("HostId", serviceException.getHostId());
                    LogUtils.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Posts the compressed file as the multipart part "file" together with the "token" part to
     * upImgUrl, and sends the page the parsed response.
     */
    private void setData(File file) {
        OkHttpClient client = new OkHttpClient.Builder().build();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("token", upImgToken)
                .build();


        Request request = new Request.Builder()
                .url(upImgUrl)
                .header("Content-Type", "multipart/form-data")
                .post(multipartBody)
                .build();

        // 调用发送请求
        client.newCall(request).enqueue(new Callback() {
            //请求成功调用
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is read as JSON into the res field of a sendPicture event,
                // whatever the HTTP status code is.
                String jsonStr = response.body().string();
                Gson gson = new Gson();
                PostImgBean.DataDTO.ResDTO resDTO = gson.fromJson(jsonStr, PostImgBean.DataDTO.ResDTO.class);
                PostImgBean postImgBean = new PostImgBean("sendPicture");
                postImgBean.data.res = resDTO;
                String json = gson.toJson(postImgBean, PostImgBean.class);
                LogUtils.d("fcc", json);
                mAgentweb.getJsAccessEntrace().quickCallJs("receivedReactNativeEvent", json);
            }

            //请求失败调用
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged, and the page receives no reply.
                LogUtils.d("fcc", e.getMessage() + "=======");
            }
        });
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity and its page
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d("fcccc", "keydown");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the saved "language" preference if one exists, otherwise the current system language,
     * and applies it to this activity's resources.
     */
    public void setLanguage() {
        String language;
        language = getResources().getConfiguration().locale.getLanguage();
        String language2 = SpUtil.getInstance().getStringValue("language");
        if (!TextUtils.isEmpty(language2))
            language = language2;
        // Android looks up Indonesian resources under the legacy code "in", so "id" is mapped to
        // "in" before the locale is built.
        if (language.equals("id")) {
            language = "in";
        }
        Locale myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        // Changes the shared Resources configuration in place, so strings loaded afterwards use
        // the new locale.
        res.updateConfiguration(conf, dm);
    }
}
