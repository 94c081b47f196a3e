/*
 * Measures how quickly each server line in a list responds and stores the elapsed time on its list
 * entry. The check methods download files.txt from each address; the test methods run a full
 * LineCheckPresenter exchange against the address's /api/v1/ path. Requests for all entries start
 * together and finish in any order. Each entry gets its time, or 30000 when its probe fails, then
 * a completion callback on the activity's UI thread carrying its index, so one completion means
 * only that entry's time is set.
 */
package com.jalteto.vue.linecheck;

import android.app.Activity;
import android.text.TextUtils;

import com.jalteto.vue.bean.BackupBean;
import com.jalteto.vue.bean.Result;
import com.jalteto.vue.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainPresenter {

    /**
     * Supplies runOnUiThread for every listener call made here.
     */
    private final Activity activity;

    public MainPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts one GET per entry without waiting, so callbacks for different indexes can interleave;
     * the list must not change size while requests are pending, since callbacks index into it by
     * position.
     */
    public void checkLineSpeed(List<Result.ListBean> list, OnLineCheckSpeedListener onLineCheckSpeedListener) {

        for (int i = 0; i < list.size(); i++) {
            // Taken before the client and request are built, so the time includes setup and
            // queueing as well as the download.
            long startTime = System.currentTimeMillis();
            int finalI = i;
            // A null domain gives "null/files.txt", which fails the http test below and is
            // recorded as 30000.
            String file = list.get(i).getDomain_addr() + "/files.txt";
            // A separate client per entry, with 8-second connect and 12-second read timeouts.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).build();
            LogUtils.e("log_ok", "domain_addr_url:" + file);
            if (!TextUtils.isEmpty(file) && file.startsWith("http")) {
                Request request = new Request.Builder().url(file).build();
                client.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.e("log_ok onFailure", e.getMessage() + " finalI:" + finalI + "\nurl:" + list.get(finalI).getDomain_addr());
                        // 30000 is the time recorded for every failure: network error, non-2xx
                        // status or non-http address.
                        list.get(finalI).setTime(30000);
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtils.e("log_ok  onResponse", "onResponse finalI:" + finalI + "\nurl:" + list.get(finalI).getDomain_addr() + " \n" + response.isSuccessful() + " " + response.code());
                        // The body is discarded and only the status code decides; closing first
                        // releases the connection, while isSuccessful reads only the code.
                        response.close();
                        if (response.isSuccessful()) {
                            long endTime = System.currentTimeMillis();
                            // e.g. start 1000 and end 1250 record 250 ms on the entry.
                            long callTime = (endTime - startTime);

                            list.get(finalI).setTime(callTime);
                            activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
                        } else {
                            list.get(finalI).setTime(30000);
                            activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
                        }
                    }
                });
            } else {
                LogUtils.e("log_ok onFailure", "线路不是http开头");
                // Completion is still posted, so the caller receives one onComplete per entry even
                // for skipped addresses.
                list.get(i).setTime(30000);
                activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
            }
        }

    }

    /**
     * Same files.txt probe as checkLineSpeed, over the backup entries' url field; a non-http
     * address is given 30000 and skipped with continue before any client is built.
     */
    public void checkBackupLineSpeed(List<BackupBean.ListDTO> list, OnLineCheckSpeedListener onLineCheckSpeedListener) {
        for (int i = 0; i < list.size(); i++) {
            long startTime = System.currentTimeMillis();
            int finalI = i;
            String file = list.get(i).url + "/files.txt";
            if (!file.startsWith("http")) {
                list.get(i).setTime(30000);
                activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
                continue;
            }
            Request request = new Request.Builder().url(file).build();
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).build();
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e("onFailure", e.getMessage());
                    list.get(finalI).setTime(30000);
                    activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    if (response.isSuccessful()) {
                        long endTime = System.currentTimeMillis();
                        long callTime = (endTime - startTime);
                        list.get(finalI).setTime(callTime);
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
                    } else {
                        list.get(finalI).setTime(30000);
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI));
                    }
                }
            });
        }
    }


    /**
     * Runs a full encrypted check against each domain_addr plus "/api/v1/", passing the index as
     * tag so each result lands on the right entry. A new LineCheckPresenter per entry keeps each
     * request's Des3 key and data separate. Its Handler is made on the thread calling this method,
     * which therefore needs a Looper.
     */
    public void testSpeed(List<Result.ListBean> list, OnLineCheckSpeedNewListener onLineCheckSpeedListener) {

        for (int i = 0; i < list.size(); i++) {
            LineCheckPresenter presenter = new LineCheckPresenter();
            long startTime = System.currentTimeMillis();
            int finalI = i;
            String result_url = list.get(i).getDomain_addr();
            LogUtils.e("log_ok", "result_url:" + result_url);
            if (!TextUtils.isEmpty(result_url) && result_url.startsWith("http")) {
                presenter.check(new OnLineCheckListener() {
                    @Override
                    public void onResult(Result result, int tag) {
                        LogUtils.e("log_ok onResponse", "testSpeed: onResponse" + " finalI:" + finalI + " tag:" + tag + "\nurl finalI:" + list.get(finalI).getDomain_addr() + "\nurl tag:" + list.get(tag).getDomain_addr());
                        long endTime = System.currentTimeMillis();
                        long callTime = (endTime - startTime);
                        // Recorded even when result is null, which check sends for codes above
                        // 1000; the time covers encryption, network and decryption.
                        list.get(tag).setTime(callTime);
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(tag, result));
                    }

                    @Override
                    public void onError(String msg, Throwable throwable, int tag) {
                        LogUtils.e("log_ok onFailure", "testSpeed: " + throwable.getMessage() + " msg:" + msg + " finalI:" + finalI + " tag:" + tag + "\nurl finalI:" + list.get(finalI).getDomain_addr() + "\nurl tag:" + list.get(tag).getDomain_addr());
                        list.get(tag).setTime(30000);
                        // onError is posted before onComplete, so the UI thread runs them in that
                        // order.
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onError(msg));
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(tag, null));
                    }
                }, result_url + "/api/v1/", finalI);
            } else {
                LogUtils.e("log_ok onFailure", "testSpeed: 线路不是http开头" + "  finalI:" + finalI);
                // Non-http or empty addresses get 30000 and a completion with a null result,
                // without any request.
                list.get(i).setTime(30000);
                activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI, null));
            }
        }
    }

    /**
     * Backup-list counterpart of testSpeed using each entry's url field, with the same timing,
     * tags and callbacks.
     */
    public void testBackupLineSpeed(List<BackupBean.ListDTO> list, OnLineCheckSpeedNewListener onLineCheckSpeedListener) {
        for (int i = 0; i < list.size(); i++) {
            LineCheckPresenter presenter = new LineCheckPresenter();
            long startTime = System.currentTimeMillis();
            int finalI = i;
            String result_url = list.get(i).url;
            LogUtils.e("log_ok", "testBackupLineSpeed result_url:" + result_url);
            if (!TextUtils.isEmpty(result_url) && result_url.startsWith("http")) {
                presenter.check(new OnLineCheckListener() {
                    @Override
                    public void onResult(Result result, int tag) {
                        LogUtils.e("log_ok onResponse", "testBackupLineSpeed:" + " finalI:" + finalI + " tag:" + tag + "\nurl finalI:" + list.get(finalI).url + "\nurl tag:" + list.get(tag).url);
                        long endTime = System.currentTimeMillis();
                        long callTime = (endTime - startTime);
                        list.get(tag).setTime(callTime);
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(tag, result));
                    }

                    @Override
                    public void onError(String msg, Throwable throwable, int tag) {
                        LogUtils.e("log_ok onFailure", "testBackupLineSpeed: " + throwable.getMessage() + " msg:" + msg + " finalI:" + finalI + " tag:" + tag + "\nurl:" + list.get(finalI).url + "\nurl:" + list.get(tag).url);
                        list.get(tag).setTime(30000);
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onError(msg));
                        activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(tag, null));
                    }
                }, result_url + "/api/v1/", finalI);
            } else {
                LogUtils.e("log_ok onFailure", "testBackupLineSpeed: 线路不是http开头" + " finalI:" + finalI);
                list.get(i).setTime(30000);
                activity.runOnUiThread(() -> onLineCheckSpeedListener.onComplete(finalI, null));
            }
        }
    }

    /**
     * Sorts in place by weight, highest first, with a bubble sort that swaps only when the earlier
     * weight is strictly smaller, so equal weights keep their order. The sort runs later on the UI
     * thread; synchronized covers only posting it. E.g. weights [1,3,2]: the first pass gives
     * [3,1,2] then [3,2,1], and the second pass changes nothing.
     */
    public synchronized void sortLists(final List<Result.ListBean> list) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or one-element list skips the loop, since size() - 1 is at most 0.
                for (int i = 0; i < list.size() - 1; i++) {
                    for (int j = 1; j < list.size() - i; j++) {
                        if (list.get(j - 1).getWeight() < list.get(j).getWeight()) {
                            Result.ListBean temp = list.get(j - 1);
                            list.set(j - 1, list.get(j));
                            list.set(j, temp);
                        }
                    }
                }
            }
        });

    }

}
