package com.jalteto.vue.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alex.voice.SPlayer;
import com.jalteto.vue.R;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest {

    @Before
    public void emulatePlayer() {
        shadowOf(SPlayer.instance().getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    @Test
    public void showsStartImageLoadsUrlAndRegistersBridges() {
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/index.html")).setup();
        MainWebActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_loading).getVisibility());
        WebView webView = (WebView) ((LinearLayout) activity.findViewById(R.id.container)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://127.0.0.1:9/index.html", shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("NativeInterface"));
        assertNotNull(shadow.getJavascriptInterface("jsBridge"));
        assertNotNull(shadow.getJavascriptInterface("AnalyticsWebInterface"));
    }
}
