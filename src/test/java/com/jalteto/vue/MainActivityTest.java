/*
 * Robolectric tests of the startup flow and line-check helpers, run against local HttpServer
 * instances. serve answers the line-check path with an encrypted JSON reply, can add a pwds
 * header, and serves a files.txt that lists two files. await pumps the main looper while polling.
 * The tests cover choosing the fastest domain and caching its files, falling back to the backup
 * list, the toast shown when nothing answers, each line-check outcome, UTF-8 downloads split
 * across reads, serialising a Result, and speed-check times and weight ordering; servers started
 * by a test are stopped after it.
 */
package com.jalteto.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalteto.vue.bean.Result;
import com.google.gson.Gson;
import com.jalteto.vue.bean.BackupBean;
import com.jalteto.vue.linecheck.DownLoad;
import com.jalteto.vue.linecheck.DownloadBean;
import com.jalteto.vue.linecheck.DownloadCallBack;
import com.jalteto.vue.linecheck.OnDownloadCallBack;
import com.jalteto.vue.linecheck.LineCheckPresenter;
import com.jalteto.vue.linecheck.MainPresenter;
import com.jalteto.vue.linecheck.OnLineCheckListener;
import com.jalteto.vue.linecheck.OnLineCheckSpeedListener;
import com.jalteto.vue.util.Base64;
import com.jalteto.vue.util.Des3;
import com.jalteto.vue.util.MD5Util;
import com.jalteto.vue.webview.MainWebActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * The last decrypted request body; it is written on a server thread and read after await
     * returns.
     */
    private String receivedRequest;
    /**
     * A concurrent set, because handlers run on server threads; it collects each distinct
     * 8-character request key, so lineCheckBranches can show that every check used its own key.
     */
    private final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();

    @After
    public void stopServers() {
        servers.forEach(s -> s.stop(0));
    }

    /** The test's own line server: answers the line check with the given JSON, serves two files. */
    private String serve(int port, String json, boolean withPwds) throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back for base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/v1/", ex -> {
            Des3 des3 = new Des3();
            des3.setKey("YOUR_VERSION_KEY");
            // The pwds request header is Base64, then 3DES with the version key; its first 8
            // characters are the per-request key that encrypts the body.
            String rk = new String(des3.decrypt(Base64.decodeBase64(ex.getRequestHeaders().getFirst("pwds").getBytes()))).substring(0, 8);
            sessionKeys.add(rk);
            des3.setKey(rk);
            receivedRequest = new String(des3.decrypt(Base64.decodeBase64(ex.getRequestBody().readAllBytes())));
            des3.setKey("YOUR_DOMAIN_KEY");
            // GOOD and DEAD in the JSON template become, encrypted with the domain key, this
            // server's address and the port-1 address, which the speed test shows as unreachable.
            String answer = json.replace("GOOD", Base64.encodeBase64(des3.encrypt(base.getBytes())))
                    .replace("DEAD", Base64.encodeBase64(des3.encrypt("http://127.0.0.1:1".getBytes())));
            des3.setKey("YOUR_VERSION_KEY");
            // Without this header the client gets no reply key; lineCheckBranches expects that
            // case to end in an error.
            if (withPwds) ex.getResponseHeaders().add("pwds", Base64.encodeBase64(des3.encrypt("VWXYZabc1700000000000".getBytes())));
            // The reply body is encrypted with the first 8 characters of the pwds value sent just
            // above.
            des3.setKey("VWXYZabc");
            send(ex, Base64.encodeBase64(des3.encrypt(answer.getBytes(StandardCharsets.UTF_8))));
        });
        // files.txt lists two paths and ends with a newline, which the blank-line skip in
        // MainActivity.open drops.
        server.createContext("/files.txt", ex -> send(ex, "index.html\njs/app.js\n"));
        server.createContext("/index.html", ex -> send(ex, "<html>page</html>"));
        server.createContext("/js/app.js", ex -> send(ex, "var a = 1;"));
        server.start();
        servers.add(server);
        return base;
    }

    /**
     * Checks that multi-byte characters survive a read boundary on all three download paths: the
     * server sends the first 2 bytes, pauses 300 ms, then sends the rest.
     */
    @Test
    public void downloadsKeepCharactersSplitBetweenReads() throws Exception {
        // é is two bytes in UTF-8, so the text is 5 bytes, and cutting after byte 2 splits the
        // first é in half.
        String text = "aéé";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", ex -> {
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes, 0, 2); // "a" and half of "é": the first read ends inside a character
                out.flush();
                Thread.sleep(300);
                out.write(bytes, 2, bytes.length - 2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        servers.add(server);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/text";
        String[] got = new String[3];
        DownLoad.exec(url, null, null, new DownloadCallBack() {
            public void didFinished(DownLoad down, String result, String... param) { got[0] = result; }
            public void didError(DownLoad down, String error, String... param) { got[0] = error; }
        });
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 1; i < 3; i++) {
            int n = i;
            // Pass 1 downloads with no directory or file name through downloadFileC; pass 2 saves
            // to files/text through startDownloadFile.
            DownloadBean bean = new DownloadBean(url, n == 1 ? null : dir.getPath(), n == 1 ? null : "text", 5000);
            bean.setCallBack(new OnDownloadCallBack() {
                public void didFinished(String msg, String data) { got[n] = msg; }
                public void didError(String msg, Object data) { got[n] = msg; }
            });
            if (n == 1) bean.downloadFileC(); else bean.startDownloadFile();
        }
        await(() -> got[0] != null && got[2] != null);
        // Every path must turn the split bytes back into the original text, and the saved file
        // must hold the same bytes.
        assertEquals(Arrays.asList(text, text, text), Arrays.asList(got));
        assertEquals(text, new String(Files.readAllBytes(new File(dir, "text").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Sends a 200 response of known length; closing the body stream completes the exchange.
     */
    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * DEAD has weight 9 and GOOD weight 1, so the unreachable domain is sorted first; choosing
     * GOOD shows the speed test decides, not the order.
     */
    private static final String TWO_DOMAINS = "{\"exCode\":\"0\",\"list\":["
            + "{\"domain_addr\":\"DEAD\",\"weight\":9},{\"domain_addr\":\"GOOD\",\"weight\":1}]}";

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each round so posted
     * callbacks run; on timeout it returns quietly and leaves the assertions to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Creates, starts and resumes MainActivity, then waits until it launches another activity or
     * shows a toast; returns the launched intent, or null.
     */
    private Intent startApp() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent taken from the activity, because
        // getNextStartedActivity removes it from the queue.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    @Test
    public void goodLineOpensTheFastestDomainWithItsFilesCached() throws Exception {
        // Serving port 18080 lets the API line stage reach this server, as the request assertion
        // below confirms.
        String base = serve(18080, TWO_DOMAINS, true);
        Intent next = startApp();
        // The decrypted request body must be exactly the fixed query string the app sends for a
        // line check.
        assertEquals("aseq_id=120&tid=3&chan_code=zhcaipiaoh5&clusters_id=997&proxy=0", receivedRequest);
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        // GOOD wins because DEAD fails the speed test and scores 30000.
        assertEquals(base, next.getStringExtra("url"));
        assertEquals(base, DownLoad.mainURL.toString());
        // Cached files sit in the package-named folder, each named by the MD5 of its relative
        // path.
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "com.jalteto.vue");
        assertEquals("<html>page</html>", new String(Files.readAllBytes(new File(dir, MD5Util.getStringMD5("index.html")).toPath())));
        assertEquals("var a = 1;", new String(Files.readAllBytes(new File(dir, MD5Util.getStringMD5("js/app.js")).toPath())));
    }

    @Test
    public void noApiLineFallsToTheBackupList() throws Exception {
        // Only port 18081 is served, so the API stage finds nothing and the chosen domain comes
        // from the backup list.
        String backup = serve(18081, TWO_DOMAINS, true);
        assertEquals(backup, startApp().getStringExtra("url"));
    }

    @Test
    public void nothingAnsweringShowsTheListenersMessage() throws Exception {
        // With no server at all, neither stage finds domains, so no activity starts and the toast
        // shows the listener's network-error message.
        assertNull(startApp());
        assertEquals("网络请求错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineCheckBranches() throws Exception {
        // Each row gives the reply JSON, whether the pwds header is sent, and the expected
        // outcome: domains give the first decrypted address, exCode 1001 gives a null result,
        // another exCode gives its exMessage, an empty object or non-JSON gives the data error,
        // and a missing header gives the unstable-network error.
        String[][] cases = {
                {TWO_DOMAINS, "true", "result:http://127.0.0.1:1"},
                {"{\"exCode\":\"1001\"}", "true", "result:null"},
                {"{\"exCode\":\"7\",\"exMessage\":\"closed\"}", "true", "error:closed"},
                {"{}", "true", "error:获取服务端数据出错"},
                {"not json", "true", "error:获取服务端数据出错"},
                {TWO_DOMAINS, "false", "error:网络不稳定,请刷新重试"},
        };
        for (String[] c : cases) {
            String base = serve(0, c[0], Boolean.parseBoolean(c[1]));
            assertEquals(c[2], check(base + "/api/v1/"));
        }
        // An ftp URL ends in the server-line error.
        assertEquals("error:服务器线路出错", check("ftp://127.0.0.1/api/v1/"));
        // The ftp check reaches no server, so exactly one key per served case is recorded, each
        // different.
        assertEquals(cases.length, sessionKeys.size());
    }

    /**
     * Passes if writeObject returns, meaning a Result with a nested sysAppVersion block can be
     * serialised.
     */
    @Test
    public void resultWithItsVersionBlockSerializes() throws IOException {
        Result result = new Gson().fromJson("{\"sysAppVersion\":{\"version_name\":\"1.1\"}}", Result.class);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(result);
    }

    /**
     * Runs one LineCheckPresenter check on url with tag 0 and reports the outcome as text: result:
     * plus the first domain address, or error: plus the message, with a different prefix if the
     * error callback is not on the main thread.
     */
    private String check(String url) throws InterruptedException {
        String[] outcome = new String[1];
        new LineCheckPresenter().check(new OnLineCheckListener() {
            @Override
            public void onResult(Result result, int tag) {
                outcome[0] = "result:" + (result == null ? null : result.getList().get(0).getDomain_addr());
            }

            @Override
            public void onError(String msg, Throwable throwable, int tag) {
                outcome[0] = (Looper.myLooper() == Looper.getMainLooper() ? "error:" : "off main thread error:") + msg;
            }
        }, url, 0);
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    /**
     * Weight sorting orders 9, 5, 2, putting base first. The scheme-less address, the refused port
     * 1 and the scheme-less backup entry all get 30000; only base, which answers, measures under
     * 30000.
     */
    @Test
    public void speedCheckGivesFailingDomains30000AndSortOrdersByWeight() throws Exception {
        String base = serve(0, "{}", true);
        List<Result.ListBean> domains = new ArrayList<>();
        for (String[] d : new String[][]{{"http://127.0.0.1:1", "2"}, {"127.0.0.1", "5"}, {base, "9"}}) {
            Result.ListBean bean = new Result.ListBean();
            bean.setDomain_addr(d[0]);
            bean.setWeight(Integer.parseInt(d[1]));
            domains.add(bean);
        }
        // The activity is built but never created, so its own onCreate line checks do not run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        MainPresenter presenter = new MainPresenter(activity);
        presenter.sortLists(domains);
        assertEquals(Arrays.asList(base, "127.0.0.1", "http://127.0.0.1:1"),
                Arrays.asList(domains.get(0).getDomain_addr(), domains.get(1).getDomain_addr(), domains.get(2).getDomain_addr()));
        int[] done = {0};
        OnLineCheckSpeedListener listener = new OnLineCheckSpeedListener() {
            @Override
            public void onComplete(int finalI) {
                done[0]++;
            }

            @Override
            public void onNextComplete() {
            }
        };
        presenter.checkLineSpeed(domains, listener);
        BackupBean.ListDTO backup = new BackupBean.ListDTO();
        backup.url = "127.0.0.1";
        presenter.checkBackupLineSpeed(Collections.singletonList(backup), listener);
        // Three domain checks plus one backup check give four completions.
        await(() -> done[0] == 4);
        assertTrue(domains.get(0).getTime() < 30000);
        assertEquals(30000, domains.get(1).getTime());
        assertEquals(30000, domains.get(2).getTime());
        assertEquals(30000, backup.getTime());
    }
}
