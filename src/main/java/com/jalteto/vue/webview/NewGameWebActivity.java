/*
 * Hosts a game page in a full-screen WebView, taking the URL and orientation from the launching
 * Intent and a locale from the stored "language" preference. onCreate sets up the window from
 * manifest meta-data, pauses SPlayer background music when the "orientation" meta-data is present,
 * and wires a progress bar and a console logger before loading the page. A draggable button opens
 * a confirm dialog that finishes the activity with RESULT_OK. onStop and onResume share
 * volumeBeforeMute to mute and later restore the music stream, and onDestroy restarts the music
 * paused in onCreate.
 */
package com.jalteto.vue.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alex.voice.SPlayer;
import com.jalteto.vue.MyApplication;
import com.jalteto.vue.R;
import com.jalteto.vue.util.BottomNavigationUtil;
import com.jalteto.vue.util.DragViewUtil;
import com.jalteto.vue.util.LogUtils;
import com.jalteto.vue.util.SpUtil;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Method;
import java.util.Locale;

public class NewGameWebActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Replaced by the "gameUrl" Intent extra in onCreate, which may append a query parameter
     * before loading.
     */
    private String gameUrl = "";

    private ImageView imgVertical;

    /**
     * Read from the "direction" extra; when the extra is absent it defaults to true, so the page
     * opens locked to landscape.
     */
    private boolean isLandscape;

    /**
     * Both dialog fields are rebuilt on every tap of imgVertical, so each holds only the latest
     * dialog.
     */
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;

    private ProgressBar mProgressBar;

    private Gson gson;

    // 是否开启了背景音乐
    private String orientation = "orientation";
    // onCreate暂停了背景音乐时，onDestroy才恢复播放
    private boolean bgmPaused;
    // onStop静音前的音乐音量
    private int volumeBeforeMute;


    int lastX, lastY; //定义移动时候的坐标位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the chosen locale's strings.
        setLanguage();
        setContentView(R.layout.gamewebnew);

        BottomNavigationUtil.controlBottomNavigation(this, false);

        gson = new Gson();

        gameUrl = getIntent().getStringExtra("gameUrl");
        isLandscape = getIntent().getBooleanExtra("direction", true);


        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String third = info.metaData.getString("third");
            String app_name = info.metaData.getString("app_name");
            LogUtils.d("fcccc", third+"-------------"+app_name);
            // When the manifest has no "third" entry, the status bar is hidden. If meta-data is
            // absent, the exception is swallowed and nothing is hidden here.
            if (third == null) {
                ImmersionBar.with(NewGameWebActivity.this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
            }
        } catch (Exception e) {
        }

        // Landscape also hides the status bar, whatever the "third" check decided, and fixes the
        // rotation so the game cannot turn.
        if (isLandscape) {
            ImmersionBar.with(NewGameWebActivity.this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
            // 其他横屏游戏都锁定屏幕
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If reading fails, the field keeps its "orientation" default, which later counts as
            // "no meta-data" for pausing and resuming the music.
            orientation = info.metaData.getString("orientation");
        } catch (Exception e) {
        }

        // The pause here and the restart in onDestroy use the same test on orientation, so the two
        // must change together; onDestroy restarts only music that was paused here. The test
        // compares against the literal default, not against the manifest key's value.
        if (!orientation.equals("orientation")) {
            // 暂停背景音乐
            if (SPlayer.instance().isPlaying()) {
                SPlayer.instance().pause();
                bgmPaused = true;
            }
        }

        mProgressBar = findViewById(R.id.progressbar);

        if (gameUrl.contains("sg.sp-platform.com")) {
            // The text is appended with "&", so the URL from the Intent is expected to already
            // carry a query string.
            gameUrl += "&webview=1";
        }

        webView = findViewById(R.id.layout_webview);
        // 初始化WebView的参数
        initWebSetting(webView);

        imgVertical = findViewById(R.id.img_vertical);
        imgVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d("fccc", "click");
                // Locale is applied again so the dialog's strings follow the stored language even
                // if the configuration was reset since onCreate.
                setLanguage();
                builder = new AlertDialog.Builder(NewGameWebActivity.this);
                alert = builder.setMessage(getString(R.string.back_tip))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result Intent carries no extras; the caller gets only
                                // RESULT_OK.
                                setResult(RESULT_OK, new Intent());
                                NewGameWebActivity.this.finish();
                            }
                        }).create();

                alert.show();
            }
        });

        DragViewUtil.registerDragAction(imgVertical);

        String curLang = getResources().getConfiguration().locale.getLanguage();
        String langTag = SpUtil.getInstance().getStringValue("language");
        if(TextUtils.isEmpty(langTag)){
            langTag = curLang;
        }
        if(langTag.equals("id")){
            langTag = "in";
        }

        //页面在WebView中显示，而不是打开手机浏览器：
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden at 100, nothing in this class shows the bar again, so later
                // navigations show no progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console output with its source file and line, so script errors
                // show in the app log.
                LogUtils.d("fcc","webLog="+consoleMessage.message()+"---"+consoleMessage.sourceId()+"---"+consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }

        });
        webView.loadUrl(gameUrl);

        LogUtils.d("fcccc", gameUrl);
    }

    private void initWebSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        try {
            // The static method is looked up by reflection and invoked with a null receiver.
            // Debugging is turned on only when the app's FLAG_DEBUGGABLE bit is set. Any failure
            // is logged and JavaScript stays enabled.
            Class<?> clazz = Class.forName("android.webkit.WebView");
            Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            LogUtils.e("log_ok", "initWebSetting Exception:" + e.getMessage());
        }
    }

    /**
     * A stored "language" value wins over the current configuration locale, and an empty one falls
     * back to it. For example, stored "" with a system locale of "en" gives Locale("en"). Stored
     * "id" becomes "in", the legacy Java code for Indonesian. The resources configuration is
     * changed in place, so it affects every later string lookup in this activity.
     */
    public void setLanguage() {
        String curLang = getResources().getConfiguration().locale.getLanguage();
        String langTag = SpUtil.getInstance().getStringValue("language");

        LogUtils.d("fccc", "语言="+curLang + "---" + langTag);

        if(TextUtils.isEmpty(langTag)){
            langTag = curLang;
        }
        if(langTag.equals("id")){
            langTag = "in";
        }
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Locale locale = new Locale(langTag);
        config.setLocale(locale);
        getResources().updateConfiguration(config, dm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives back the volume that onStop muted, unless it was changed since. Flag 0 shows no
        // volume UI.
        if(MyApplication.getActivityCounter()>0) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            int mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Example: onStop muted the stream after saving 7, so the current value reads 0 and 7
            // is restored. If the user raised it to 4 in the meantime, 4 is kept. If onStop never
            // muted, volumeBeforeMute is 0 and a muted stream stays at 0.
            if (mCurrentVolume == 0) mCurrentVolume = volumeBeforeMute;
            LogUtils.e("lpg_ok",  "mCurrentVolume:" + mCurrentVolume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mutes the music stream without UI only when the application counter reads zero. onResume
        // undoes this with the volume kept here.
        if(MyApplication.getActivityCounter()==0) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Overwritten on every stop that sees a zero counter, so it holds the level from the
            // most recent mute.
            volumeBeforeMute = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // bgmPaused is set only when onCreate found SPlayer playing, so music the user had already
        // stopped is not started here.
        if (!orientation.equals("orientation") && bgmPaused) {
            int pos = SPlayer.instance().getMediaPlayer().getCurrentPosition();
            // The player is sought to the position it reports now and then started, so playback
            // goes on from where the onCreate pause left it.
            SPlayer.instance().getMediaPlayer().seekTo(pos);
            SPlayer.instance().getMediaPlayer().start();
        }

    }
}
