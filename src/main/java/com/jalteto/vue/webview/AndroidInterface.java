/*
 * Receives JSON messages from the page through one JavaScript entry point, reads their name and
 * data fields, and dispatches on the name. A message can upload a picture, open a game screen for
 * a result, merge resource redirects into a shared map, save the language and reapply it, or start
 * or pause background music and report the music state back to the page. Work that touches views
 * is posted to the activity's UI thread, because JavaScript interface calls arrive off the main
 * thread.
 */
package com.jalteto.vue.webview;

import android.webkit.JavascriptInterface;

import com.alex.voice.SPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalteto.vue.bean.BgmStatusBean;
import com.jalteto.vue.bean.ControlBgmBean;
import com.jalteto.vue.bean.Open3GameBean;
import com.jalteto.vue.linecheck.CommonMethod;
import com.jalteto.vue.util.LogUtils;
import com.jalteto.vue.util.SpUtil;
import com.just.agentweb.AgentWeb;

import android.content.Intent;

import java.util.HashMap;

/**
 * 页面消息入口（JS名 NativeInterface）：{"name":..,"id":..,"data":..}
 */
public class AndroidInterface {
    private final AgentWeb agent;
    private final MainWebActivity activity;
    private final Gson gson = new Gson();

    public AndroidInterface(AgentWeb agent, MainWebActivity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @JavascriptInterface
    public void postMessage(String json) {
        try {
            // Any parse error, missing name or bad data is caught at the bottom and only logged.
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            String name = message.get("name").getAsString();
            JsonElement dataElement = message.get("data");
            // data becomes a string: null when it is absent or JSON null, the plain text of a
            // primitive, and serialised JSON for an object or array. Example: a data of {"a":1}
            // gives {"a":1}, and a data of 5 gives 5.
            String data = dataElement == null || dataElement.isJsonNull() ? null
                    : dataElement.isJsonPrimitive() ? dataElement.getAsString() : dataElement.toString();
            switch (name) {
                case "sendPicture":
                    activity.runOnUiThread(() -> activity.upLoadImg(data));
                    break;
                case "open3Game":
                    // open3Game parses the whole message, not just data, so url and isLandscape
                    // are read from its args object.
                    Open3GameBean game = gson.fromJson(json, Open3GameBean.class);
                    Intent intent = new Intent(activity, NewGameWebActivity.class);
                    intent.putExtra("gameUrl", game.args.url);
                    intent.putExtra("direction", game.args.isLandscape);
                    activity.startActivityForResult(intent, 1);
                    break;
                case "redirectResList":
                    // data must be an object whose values are objects of strings; its entries go
                    // into the shared CommonMethod.redirectResList and replace entries with the
                    // same key.
                    HashMap<String, HashMap<String, String>> redirects = gson.fromJson(data,
                            new TypeToken<HashMap<String, HashMap<String, String>>>() {}.getType());
                    CommonMethod.redirectResList.putAll(redirects);
                    break;
                case "language":
                    // The value is saved first, then setLanguage runs on the UI thread.
                    SpUtil.getInstance().setStringValue("language", data);
                    activity.runOnUiThread(activity::setLanguage);
                    break;
                case "controlBgm":
                    ControlBgmBean bgm = gson.fromJson(data, ControlBgmBean.class);
                    // Any set other than 1 pauses playback, and only when something is currently
                    // playing.
                    if (bgm.set == 1) {
                        SPlayer.instance().playByUrl(bgm.url, true);
                    } else if (SPlayer.instance().isPlaying()) {
                        SPlayer.instance().pause();
                    }
                    // The page then receives a bgmStatus event through receivedReactNativeEvent,
                    // echoing the requested url and set.
                    BgmStatusBean status = new BgmStatusBean("bgmStatus");
                    status.data.url = bgm.url;
                    status.data.set = bgm.set;
                    agent.getJsAccessEntrace().quickCallJs("receivedReactNativeEvent", gson.toJson(status));
                    break;
                default:
                    // Unknown names are logged and otherwise ignored.
                    LogUtils.w("fcc", "unknown message: " + json);
            }
        } catch (Exception e) {
            LogUtils.e("fcc", "bad message: " + json + " " + e);
        }
    }
}
