/*
 * Drives MainWebActivity under Robolectric through its WebView: the page's messages are posted as
 * JSON to the NativeInterface bridge, and replies are read back from the last JavaScript the
 * activity evaluated. start sets DownLoad's static main URL and localH5 flag before building a
 * fresh, resumed activity, since those statics decide which requests the WebViewClient serves from
 * the app's files or assets. The tests cover message dispatch (game launch, language, music,
 * redirect list), request interception, external links, lifecycle notices, the back key and the
 * jsBridge helpers. CommonMethod.redirectResList is static and filled by messages, so clear
 * empties it after every test to keep tests independent.
 */
package com.jalteto.vue.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alex.voice.SPlayer;
import com.jalteto.vue.Manager.SoundManager;
import com.jalteto.vue.R;
import com.jalteto.vue.linecheck.CommonMethod;
import com.jalteto.vue.linecheck.DownLoad;
import com.jalteto.vue.util.MD5Util;
import com.jalteto.vue.util.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest {
    private ActivityController<MainWebActivity> controller;
    private MainWebActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // EMULATE makes the shadow player handle calls made in the wrong state the way a real
        // MediaPlayer does instead of throwing, and the provider gives every data source a
        // 600-second length with no prepare delay, so playByUrl on an unreachable local URL still
        // plays.
        shadowOf(SPlayer.instance().getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // These statics are read while the activity sets itself up, so they must be set before
        // buildActivity; main.test is the host the interceptor treats as its own.
        DownLoad.mainURL = Uri.parse("http://main.test");
        DownLoad.localH5 = false;
        controller = Robolectric.buildActivity(MainWebActivity.class,
                new Intent().putExtra("url", "http://main.test/index.html")).setup();
        activity = controller.get();
        // The WebView is taken as the container's first child, so any view added ahead of it would
        // break every test here.
        webView = (WebView) ((LinearLayout) activity.findViewById(R.id.container)).getChildAt(0);
    }

    @After
    public void clear() {
        CommonMethod.redirectResList.clear();
    }

    /**
     * Calls the bridge exactly as page script would, then idles the main looper so anything the
     * message posted to the UI thread has run before the caller asserts.
     */
    private void post(String json) {
        ((AndroidInterface) shadowOf(webView).getJavascriptInterface("NativeInterface")).postMessage(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so JavaScript queued on the main thread has been evaluated; only the most recent
     * evaluation is visible, so each check sees just the latest reply.
     */
    private String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void showsStartImageLoadsUrlAndRegistersBridges() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_loading).getVisibility());
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://main.test/index.html", shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("NativeInterface"));
        assertNotNull(shadow.getJavascriptInterface("jsBridge"));
        assertNotNull(shadow.getJavascriptInterface("AnalyticsWebInterface"));
        // An http resource on an https page must be blocked.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        // The start image is checked only after the looper is advanced 2 seconds past progress
        // 100, which leaves room for a delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.img_loading).getVisibility());
    }

    @Test
    public void open3GameStartsTheGameScreenAndItsResultClosesTheGame() {
        // Message id 7 must start NewGameWebActivity for request code 1 with args.url as gameUrl;
        // direction is read with default true, so a missing extra would fail the false check that
        // isLandscape false must produce.
        post("{\"name\":\"open3Game\",\"id\":\"7\",\"args\":{\"url\":\"http://127.0.0.1:9/g\",\"isLandscape\":false}}");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(NewGameWebActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/g", started.intent.getStringExtra("gameUrl"));
        assertFalse(started.intent.getBooleanExtra("direction", true));
        // A RESULT_OK for request 1 must make the page run closeGame('closeGame').
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals("closeGame('closeGame')", lastJs());
    }

    @Test
    public void unknownOrBadMessagesAreIgnored() {
        // An unknown message name and a string that is not JSON must both be dropped without
        // throwing out of postMessage, starting nothing and adding no redirect entries.
        post("{\"name\":\"nothing\",\"data\":1}");
        post("not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(CommonMethod.redirectResList.isEmpty());
    }

    @Test
    public void mainHostComesFromCacheOrAssetsAndOtherRequestsPass() throws IOException {
        // Cached files sit in filesDir/<package name>, each named by the MD5 of its path without
        // the leading slash; a request for the bare root "/" is expected to be served from the
        // file for index.html.
        File dir = new File(activity.getFilesDir(), activity.getPackageName());
        dir.mkdirs();
        Files.write(new File(dir, MD5Util.getStringMD5("index.html")).toPath(), "cached".getBytes());
        assertEquals("cached", intercept("http://main.test/"));
        // A main-host path with no cached file, and any other host, must return null so the
        // WebView loads it itself; with localH5 on, index.html comes from the bundled assets
        // instead.
        assertNull(intercept("http://main.test/missing.js"));
        assertNull(intercept("http://other.test/index.html"));
        DownLoad.localH5 = true;
        assertTrue(intercept("http://main.test/index.html").contains("<html>"));
    }

    @Test
    public void redirectedHostIsServedFromTheCacheUnderTheRedirectedName() throws IOException {
        // The message maps srcHost cdn.test to disHost "/res", so cdn.test/app.css is looked up as
        // "res/app.css" (leading slash dropped) under its MD5 name.
        post("{\"name\":\"redirectResList\",\"data\":{\"cdn.test\":{\"srcHost\":\"cdn.test\",\"disHost\":\"/res\"}}}");
        File dir = new File(activity.getFilesDir(), activity.getPackageName());
        dir.mkdirs();
        Files.write(new File(dir, MD5Util.getStringMD5("res/app.css")).toPath(), "body{}".getBytes());
        assertEquals("body{}", intercept("http://cdn.test/app.css"));
        Files.write(new File(dir, MD5Util.getStringMD5("res/app.js")).toPath(), "var a;".getBytes());
        // The MIME type follows the extension: the .js file must be served as
        // application/javascript.
        assertEquals("application/javascript", shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, request("http://cdn.test/app.js")).getMimeType());
    }

    @Test
    public void openInBrowserLinksGoToTheSystemBrowser() {
        // A link with open_in_browser=true must be consumed (true) and handed to ACTION_VIEW with
        // only that parameter removed, so a=1 stays.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("http://main.test/page?a=1&open_in_browser=true"));
        assertTrue(handled);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://main.test/page?a=1", view.getDataString());
    }

    @Test
    public void resumeAndStopTellThePageAndDriveTheMusic() throws IOException {
        // Setup already resumed once, so the page must have been told backToFront and a message
        // with data "active" logged under tag fcc.
        assertTrue(lastJs().contains("backToFront"));
        assertTrue(ShadowLog.getLogsForTag("fcc").stream().anyMatch(l -> l.msg.contains("\"data\":\"active\"")));
        SPlayer.instance().playByUrl("http://127.0.0.1:9/bgm.mp3", true);
        // Idling lets the looping background music actually start before the lifecycle moves, so
        // the later checks see a pause and a restart rather than nothing.
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop();
        // Stopping must tell the page "background" and pause the music; coming back through resume
        // must start it again.
        assertTrue(lastJs().contains("\"data\":\"background\""));
        assertFalse(SPlayer.instance().isPlaying());
        controller.restart().start().resume();
        assertTrue(SPlayer.instance().isPlaying());
    }

    @Test
    public void backGoesToTheHomeScreen() {
        // Back must start the launcher with ACTION_MAIN and CATEGORY_HOME.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void languageIsStoredAndApplied() {
        // The code "id" is stored exactly as sent; the applied locale is compared with new
        // Locale("in"), which Java's Locale treats as the same Indonesian code.
        post("{\"name\":\"language\",\"id\":\"1\",\"data\":\"id\"}");
        assertEquals("id", SpUtil.getInstance().getStringValue("language"));
        assertEquals(new Locale("in"), activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void controlBgmPlaysPausesAndAnswersItsStatus() {
        // set 1 must start looping playback of the given URL and answer with a bgmStatus message;
        // set 0 must pause it, and the reply echoes set 0.
        post("{\"name\":\"controlBgm\",\"id\":\"2\",\"data\":{\"url\":\"http://127.0.0.1:9/bgm.mp3\",\"set\":1}}");
        assertTrue(SPlayer.instance().isPlaying());
        assertTrue(SPlayer.instance().getMediaPlayer().isLooping());
        assertTrue(lastJs().contains("\"name\":\"bgmStatus\""));
        post("{\"name\":\"controlBgm\",\"id\":\"3\",\"data\":{\"url\":\"http://127.0.0.1:9/bgm.mp3\",\"set\":0}}");
        assertFalse(SPlayer.instance().isPlaying());
        assertTrue(lastJs().contains("\"set\":0"));
    }

    @Test
    public void jsBridgeCopiesPlaysAndSaves() throws Exception {
        JsInterface bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("jsBridge");
        bridge.copy("ABC123");
        // Idling lets any main-thread work from the bridge call finish before the clipboard and
        // the copy_success toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        // The transform turns an asset file descriptor into a string holding its offset, so the
        // data source can be matched against the real start offset of musichome.mp3, proving
        // "Home_Sound" picks that asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset:" + offset);
        bridge.playSound("Home_Sound");
        // SoundManager keeps its player in a private static field, read here by reflection.
        Field field = SoundManager.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(null);
        assertTrue(player.isPlaying());
        long offset = activity.getAssets().openFd("musichome.mp3").getStartOffset();
        assertEquals(DataSource.toDataSource("offset:" + offset), shadowOf(player).getDataSource());

        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-xxhdpi/start.png"));
        // A local HttpServer on a free port serves start.png at /a.png; /missing.png has no
        // context, so HttpServer answers 404 for it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            bridge.saveImage("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png");
            bridge.saveImage("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            // saveImage finishes off the main thread, so up to 100 rounds alternate idling the
            // looper and sleeping 50 ms (about 5 seconds) until a broadcast has been sent and a
            // non-empty picture exists.
            for (int i = 0; i < 100 && (shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty()
                    || Arrays.stream(pictures.listFiles()).noneMatch(f -> f.length() > 0)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            // The failed download must leave nothing behind: exactly one picture, named .jpg
            // although the source is PNG, announced by a media-scanner broadcast.
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
            assertEquals(1, pictures.list().length);
            assertTrue(pictures.list()[0].endsWith(".jpg"));
        } finally {
            server.stop(0);
        }
    }

    private String intercept(String url) throws IOException {
        // Returns the intercepted body as UTF-8 text, or null when the client lets the WebView
        // load the URL itself.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(url));
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Every request is a main-frame GET with no headers and no gesture, so only the URL varies
     * between calls.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
