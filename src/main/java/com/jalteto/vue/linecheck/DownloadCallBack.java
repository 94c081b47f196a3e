/*
 * Reports a DownLoad task's body text or error, with its original parameters.
 */
package com.jalteto.vue.linecheck;

public interface DownloadCallBack {
    void didFinished (DownLoad down, String result, String... param);
    void didError (DownLoad down,String error, String... param);
}
