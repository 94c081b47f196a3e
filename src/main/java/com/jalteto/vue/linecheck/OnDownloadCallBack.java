/*
 * Callback reporting a finished operation with text data, or an error.
 */
package com.jalteto.vue.linecheck;

public interface OnDownloadCallBack {
    void didFinished(String msg, String data);

    void didError(String msg, Object data);
}
