/*
 * Collects static debugging and resource helpers. allViewsToJSON walks a view hierarchy depth
 * first into nested JSON, and printViewTree prints that JSON on a repeating timer.
 * getExtensionJSFileContent reads a text file from raw resources, falling back to assets.
 */
package com.jalteto.vue.linecheck;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalteto.vue.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用方法类
 */
public class CommonMethod {
    private static String TAG = "CommonMethod";
    public static HashMap<String, HashMap<String, String>> redirectResList = new HashMap<>();
    /**
     * Appends one object per view to the given array, then recurses into a ViewGroup's children
     * with a fresh nested array, so the JSON mirrors the tree. A leaf view gets no children key.
     * Top, Right, Bottom and Left are relative to the parent, and Width and Height read 0 until
     * the view has been laid out.
     */
    public static void allViewsToJSON(View v,JSONArray viewsJsonArray){
        JSONObject item = new JSONObject();
        // The object is added before it is filled; later puts still show because the array holds
        // the same object.
        viewsJsonArray.add(item);

        item.put("name",v.getClass().getName());
        item.put("PaddingTop", v.getPaddingTop());
        item.put("PaddingRight", v.getPaddingRight());
        item.put("PaddingBottom", v.getPaddingBottom());
        item.put("PaddingLeft", v.getPaddingLeft());
        item.put("PaddingStart", v.getPaddingStart());
        item.put("PaddingEnd", v.getPaddingEnd());
        item.put("Width", v.getWidth());
        item.put("Height", v.getHeight());
        item.put("Top", v.getTop());
        item.put("Right", v.getRight());
        item.put("Bottom",v.getBottom());
        item.put("Left",v.getLeft());


        if(v instanceof ViewGroup){
            ViewGroup vg=(ViewGroup)v;

            JSONArray childArray=new JSONArray();
            item.put("children",childArray);

            for(int i=0;i<vg.getChildCount();i++){
                allViewsToJSON(vg.getChildAt(i),childArray);
            }
        }
    }
    /**
     * 打印视图树
     * @param v
     */
    public static void printViewTree(final View v){
        //定时打印
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                JSONArray vs=new JSONArray();
                allViewsToJSON(v,vs);

                JSONArray.toJSONString(vs);
                System.out.println("所有Views: " + vs.toJSONString());
            }
        };
        Timer timer = new Timer();
        // The first run comes after 5000 ms, then one every 5000 ms; the task runs on the Timer's
        // own thread, not the UI thread.
        timer.schedule(task, 5000,5000);
    }
    /**
     * 读取Raw或Asset中的文件
     * @param context
     * @param name
     * @param isRaw
     * @return
     * @throws IOException
     */
    public static String getExtensionJSFileContent(Context context ,String name, boolean isRaw) throws IOException{
        InputStream inputStream = null;
        // File(name).getName() will get "/a/b/c/d.js" and output "d"
        try {
            if(isRaw) {
                Resources res = context.getResources();
                // Raw resource ids carry no directory or extension, so only the part before the
                // first dot is looked up: "js/bridge.min.js" becomes "bridge".
                String fileName = new File(name).getName().split("\\.")[0];
                int resId = res.getIdentifier(fileName, "raw", context.getPackageName());
                if (resId > 0) {
                    try {
                        inputStream = res.openRawResource(resId);
                    } catch (Resources.NotFoundException e) {
                        LogUtils.w("BuiltinXWalkExtension", "Inputstream failed to open for R.raw." + fileName + ", try to find it in assets");
                    }
                }
            }
            // Reached when isRaw is false, when getIdentifier returned 0, or when opening the raw
            // resource failed; assets are opened by the full name, path included.
            if (inputStream == null) {
                inputStream = context.getAssets().open(name);
            }
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return new String(buffer);
        } finally {
            if(inputStream != null) {
                inputStream.close();
            }
        }
    }
}
