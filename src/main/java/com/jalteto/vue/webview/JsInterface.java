/*
 * Exposes three page calls: copying text to the clipboard and confirming through the activity,
 * playing a sound by key through SoundManager, and saving an image from a URL by creating a
 * DownImageUrl.
 */
package com.jalteto.vue.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.jalteto.vue.Manager.SoundManager;
import com.jalteto.vue.linecheck.DownImageUrl;
import com.just.agentweb.AgentWeb;

/**
 * 页面工具方法（JS名 jsBridge）：复制、音效、保存图片
 */
public class JsInterface {
    private final MainWebActivity activity;

    public JsInterface(AgentWeb agent, MainWebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is a fixed string; only the text is placed on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        activity.showCopySuccess();
    }

    @JavascriptInterface
    public void playSound(String key) {
        SoundManager.playMp3(activity, key);
    }

    @JavascriptInterface
    public void saveImage(String url) {
        new DownImageUrl(url, activity);
    }
}
