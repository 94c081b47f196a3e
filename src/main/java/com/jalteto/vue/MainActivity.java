/*
 * Startup screen that finds a working domain and opens the web page on it. It shows a full-screen
 * start image, builds line entries from the api_lines string array and has MainPresenter test
 * them; if no result carries domains, the backup lines parsed from a JSON string resource are
 * tested the same way. The first result with a non-empty domain list is sorted and speed-tested,
 * and the fastest domain under 30000 ms is chosen. Unless local H5 is set, every path listed in
 * that domain's files.txt is downloaded into the files directory, and then MainWebActivity opens
 * with the domain.
 */
package com.jalteto.vue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalteto.vue.bean.BackupBean;
import com.jalteto.vue.bean.Result;
import com.jalteto.vue.linecheck.DownLoad;
import com.jalteto.vue.linecheck.DownloadCallBack;
import com.jalteto.vue.linecheck.DownloadBean;
import com.jalteto.vue.linecheck.MainPresenter;
import com.jalteto.vue.linecheck.OnDownloadCallBack;
import com.jalteto.vue.linecheck.OnLineCheckSpeedListener;
import com.jalteto.vue.linecheck.OnLineCheckSpeedNewListener;
import com.jalteto.vue.util.LogUtils;
import com.jalteto.vue.util.MD5Util;
import com.jalteto.vue.webview.MainWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动页：检测API线路，测速H5域名，缓存最快域名的文件后打开主页面
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    private MainPresenter presenter;
    /**
     * Holds the last message passed to any LineResults.onError, from either the API stage or the
     * backup stage; showLineError shows whatever it holds.
     */
    private String lastError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView start = new ImageView(this);
        start.setScaleType(ImageView.ScaleType.CENTER_CROP);
        start.setImageResource(R.mipmap.start);
        setContentView(start);
        presenter = new MainPresenter(this);

        List<Result.ListBean> apiLines = new ArrayList<>();
        for (String url : getResources().getStringArray(R.array.api_lines)) {
            Result.ListBean line = new Result.ListBean();
            line.setDomain_addr(url);
            apiLines.add(line);
        }
        // Each API line result goes through LineResults; if none of them carries domains,
        // checkBackupLines runs next.
        presenter.testSpeed(apiLines, new LineResults(apiLines.size(), this::checkBackupLines));
    }

    private void checkBackupLines() {
        // The backup lines come from a JSON string resource mapped onto BackupBean; backup.list
        // must be present here, because its size is read on the next line.
        BackupBean backup = new Gson().fromJson(getString(R.string.backup_lines), BackupBean.class);
        // This uses the same counting listener as the API stage, but when no backup result has
        // domains the last error is shown instead of trying another stage.
        presenter.testBackupLineSpeed(backup.list, new LineResults(backup.list.size(), this::showLineError));
    }

    /**
     * Shows lastError as a long toast; this is called when neither line stage yields domains and
     * when no domain passes the speed test.
     */
    private void showLineError() {
        Toast.makeText(this, lastError, Toast.LENGTH_LONG).show();
    }

    /** Waits for every line; the first result with domains goes on to the speed test. */
    private class LineResults implements OnLineCheckSpeedNewListener {
        /**
         * pending counts the results still expected, and found makes sure only the first result
         * with domains reaches checkDomains, so later results are ignored.
         */
        private int pending;
        private boolean found;
        private final Runnable onNone;

        LineResults(int count, Runnable onNone) {
            this.pending = count;
            this.onNone = onNone;
            // With no lines at all, no onComplete can arrive, so the fallback runs at once from
            // the constructor.
            if (count == 0) onNone.run();
        }

        @Override
        public void onError(String msg) {
            // Only records the message; moving on to the fallback happens in onComplete, once
            // pending reaches zero.
            lastError = msg;
        }

        @Override
        public void onComplete(int finalI, Result result) {
            pending--;
            // A result counts only if it and its list are non-null and the list is non-empty.
            // Example with three lines: results null, empty, then two domains; the third call sets
            // found and starts checkDomains. With three empty results, the third call brings
            // pending to 0 and runs onNone.
            if (!found && result != null && result.getList() != null && !result.getList().isEmpty()) {
                found = true;
                checkDomains(result.getList());
            } else if (!found && pending == 0) {
                onNone.run();
            }
        }
    }

    private void checkDomains(List<Result.ListBean> domains) {
        // Domains are put in presenter order first; because the search below compares with a
        // strict <, the earlier domain in that order wins when two times are equal.
        presenter.sortLists(domains);
        // A shared countdown of the outstanding speed tests; only the completion that takes it to
        // zero picks the domain.
        AtomicInteger pending = new AtomicInteger(domains.size());
        presenter.checkLineSpeed(domains, new OnLineCheckSpeedListener() {
            @Override
            public void onComplete(int finalI) {
                if (pending.decrementAndGet() > 0) return;
                Result.ListBean fastest = null;
                for (Result.ListBean domain : domains) {
                    LogUtils.d(TAG, "line " + domain.getDomain_addr() + " " + domain.getTime() + " ms");
                    // Times of 30000 ms or more count as failed. Example: times 120, 30000 and 80
                    // pick the 80 ms domain; if every time is 30000, fastest stays null and the
                    // error toast shows.
                    if (domain.getTime() < 30000 && (fastest == null || domain.getTime() < fastest.getTime())) {
                        fastest = domain;
                    }
                }
                if (fastest == null) {
                    showLineError();
                } else {
                    LogUtils.d(TAG, "chosen " + fastest.getDomain_addr());
                    open(fastest.getDomain_addr());
                }
            }

            @Override
            public void onNextComplete() {
            }
        });
    }

    private void open(String domain) {
        // The chosen domain and the local-H5 flag are stored in DownLoad's static fields before
        // anything else opens.
        DownLoad.mainURL = Uri.parse(domain);
        DownLoad.localH5 = getResources().getBoolean(R.bool.local_h5);
        // With local H5 on, nothing is cached and the web screen opens directly.
        if (DownLoad.localH5) {
            startMain(domain);
            return;
        }
        // The cache directory is a folder named after the package, inside the app's files
        // directory.
        String dir = getFilesDir().getAbsolutePath() + "/" + getPackageName();
        // The chosen domain's files.txt lists relative paths, one per line; if fetching it fails,
        // the web screen still opens, just with no files cached.
        DownLoad.exec(domain + "/files.txt", null, null, new DownloadCallBack() {
            @Override
            public void didFinished(DownLoad down, String result, String... param) {
                List<String> paths = new ArrayList<>();
                // Each line is trimmed and blank lines are skipped. Example: index.html, newline,
                // js/app.js, newline gives two paths, with no empty entry from the trailing
                // newline.
                for (String line : result.split("\n")) {
                    if (!line.trim().isEmpty()) paths.add(line.trim());
                }
                // Counts the downloads still running; the web screen starts when it reaches zero.
                AtomicInteger pending = new AtomicInteger(paths.size());
                // With no paths, no download callback will ever come, so the web screen is started
                // here.
                if (paths.isEmpty()) runOnUiThread(() -> startMain(domain));
                for (String path : paths) {
                    // Each file is saved in dir under the lowercase MD5 hex of its relative path;
                    // for example, js/app.js is stored as MD5Util.getStringMD5("js/app.js").
                    DownloadBean bean = new DownloadBean(domain + "/" + path, dir, MD5Util.getStringMD5(path), 20000);
                    bean.setCallBack(new OnDownloadCallBack() {
                        @Override
                        public void didFinished(String msg, String data) {
                            LogUtils.d(TAG, "cached " + path);
                            done();
                        }

                        @Override
                        public void didError(String msg, Object data) {
                            LogUtils.e(TAG, "not cached " + path + ": " + msg);
                            done();
                        }

                        private void done() {
                            // Success and failure both count down, so one failed file does not
                            // block startup; the last callback switches to the UI thread to open
                            // the web screen.
                            if (pending.decrementAndGet() == 0) runOnUiThread(() -> startMain(domain));
                        }
                    });
                    bean.startDownloadFile();
                }
            }

            @Override
            public void didError(DownLoad down, String error, String... param) {
                LogUtils.e(TAG, "files.txt: " + error);
                runOnUiThread(() -> startMain(domain));
            }
        });
    }

    /**
     * Passes the domain to MainWebActivity as the url extra, then finishes this screen so it
     * leaves the back stack.
     */
    private void startMain(String domain) {
        Intent intent = new Intent(this, MainWebActivity.class);
        intent.putExtra("url", domain);
        startActivity(intent);
        finish();
    }
}
