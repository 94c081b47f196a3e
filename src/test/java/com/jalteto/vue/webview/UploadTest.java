/*
 * Covers the sendPicture flow of MainWebActivity: the page's message opens a choice dialog, either
 * button starts the EasyPhotos picker for request 1000, and the picked photo is turned into a
 * downscaled JPEG and sent by a route chosen from the token's shape. A plain string token goes as
 * a multipart POST to the url, a type 9 object as a PUT under the bucket on its endpoint host, and
 * a type 10 object to the AWS TransferUtility. A local HttpServer on a free port records each
 * request's method, path and content type plus the last body, answering /upload with a JSON url
 * and /fail with status 500. Replies to the page are read from the last evaluated JavaScript.
 */
package com.jalteto.vue.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.alex.voice.SPlayer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.huantansheng.easyphotos.EasyPhotosActivity;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.jalteto.vue.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    private MainWebActivity activity;
    private WebView webView;
    private HttpServer server;
    private String base;
    /**
     * Written on the server's threads and read by the test only after await has seen the upload
     * finish.
     */
    private final List<String> requests = new ArrayList<>();
    private byte[] received;

    @Before
    public void start() throws Exception {
        shadowOf(SPlayer.instance().getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity = Robolectric.buildActivity(MainWebActivity.class, new Intent().putExtra("url", "http://main.test/")).setup().get();
        webView = (WebView) ((LinearLayout) activity.findViewById(R.id.container)).getChildAt(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every path is answered; PUT requests also get a quoted ETag header.
        server.createContext("/", ex -> {
            received = ex.getRequestBody().readAllBytes();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Content-Type"));
            // Only /upload gets the JSON with url and name; any other path gets the plain error
            // text, but only /fail has status 500, so the type 9 PUT gets 200.
            byte[] answer = ex.getRequestURI().getPath().equals("/upload")
                    ? "{\"url\":\"http://127.0.0.1/p/1.jpg\",\"name\":\"1.jpg\"}".getBytes() : "Internal Server Error".getBytes();
            int code = ex.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            if (ex.getRequestMethod().equals("PUT")) ex.getResponseHeaders().add("ETag", "\"0A\"");
            ex.sendResponseHeaders(code, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The page asks for a picture and the dialog's button is chosen: the picker opens for 1000. */
    private ShadowActivity.IntentForResult choose(String bean, int button) {
        ((AndroidInterface) shadowOf(webView).getJavascriptInterface("NativeInterface"))
                .postMessage("{\"name\":\"sendPicture\",\"id\":\"5\",\"data\":" + bean + "}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's click handler start the picker before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, picker.requestCode);
        assertEquals(EasyPhotosActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    /** The album is chosen and the picker returns a large photo. */
    private void pick(String bean, int resultCode) throws Exception {
        ShadowActivity.IntentForResult picker = choose(bean, AlertDialog.BUTTON_POSITIVE);

        File photo = new File(activity.getCacheDir(), "photo.png");
        // A 2600 by 2000 solid-colour PNG large enough to force downscaling before upload.
        Bitmap bitmap = Bitmap.createBitmap(2600, 2000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(photo.getAbsolutePath()));
        // The result travels under the picker's extra key; RESULT_CANCELED with the same photo
        // list must still send nothing.
        shadowOf(activity).receiveResult(picker.intent, resultCode, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times with 25 ms sleeps (about 15 seconds), idling the looper each round
        // so replies posted from the upload thread get evaluated; it returns quietly on timeout
        // and leaves the failure to the next assertion.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private String lastJs() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Before any JavaScript runs the shadow returns null, so an empty string keeps the
        // contains checks in await from throwing.
        return js == null ? "" : js;
    }

    @Test
    public void plainTokenUploadsTheCompressedJpegAsMultipart() throws Exception {
        pick("{\"url\":\"" + base + "/upload\",\"token\":\"tk-1\"}", Activity.RESULT_OK);
        await(() -> lastJs().contains("sendPicture"));
        assertTrue(requests.get(0).startsWith("POST /upload multipart/form-data"));
        // ISO-8859-1 maps each byte to one character and back, so the JPEG bytes survive being cut
        // out of the String.
        String body = new String(received, StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"token\"") && body.contains("tk-1"));
        // The file bytes start after the blank line (CRLF CRLF) that ends the "file" part's
        // headers; trailing boundary bytes stay attached, and reading bounds needs only the JPEG
        // header.
        byte[] jpeg = body.substring(body.indexOf("\r\n\r\n", body.indexOf("name=\"file\"")) + 4).getBytes(StandardCharsets.ISO_8859_1);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // 2600 pixels must shrink to 650, a quarter of the width, and the url from the server's
        // JSON must be passed back to the page.
        assertEquals(650, bounds.outWidth);
        assertTrue(lastJs().contains("http://127.0.0.1/p/1.jpg"));
    }

    @Test
    public void cameraButtonOpensThePickerToo() {
        ShadowActivity.IntentForResult picker = choose("{\"url\":\"" + base + "/upload\",\"token\":\"t\"}", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(picker.intent.getBooleanExtra("camera", false));
    }

    @Test
    public void ossTokenPutsTheObjectUnderTheEndpointHostKey() throws Exception {
        String host = base;
        // The endpoint host is the local server's base URL, and the expected object path is /pics/
        // followed by that whole string, then digits and _photo_biscuit.jpg; the page reply must
        // be the token url plus "/" plus that key.
        pick("{\"url\":\"http://cdn.test\",\"token\":{\"type\":9,\"client\":{\"options\":{\"accessKeyId\":\"id\","
                + "\"accessKeySecret\":\"secret\",\"stsToken\":\"sts\",\"bucket\":\"pics\",\"endpoint\":{\"host\":\"" + host + "\"}}}}}",
                Activity.RESULT_OK);
        await(() -> lastJs().contains("sendPicture"));
        assertEquals(1, requests.size());
        String put = requests.get(0);
        assertTrue(put, put.matches("PUT /pics/" + host + "/\\d+_photo_biscuit\\.jpg .*"));
        // The key runs from after "/pics/" to the space before the content type; starting the
        // search at index 4 skips the space after "PUT".
        String key = put.substring("PUT /pics/".length(), put.indexOf(' ', 4));
        assertTrue(lastJs().contains("http://cdn.test/" + key));
    }

    @Test
    public void awsTokenHandsTheFileToTransferUtility() throws Exception {
        // offline, so the transfer waits for the network and nothing leaves this machine
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick("{\"url\":\"\",\"token\":{\"type\":10,\"systemConfig\":{\"ak\":\"ak\",\"sk\":\"sk\",\"bucketName\":\"pics\"}}}",
                Activity.RESULT_OK);
        // A second TransferUtility on the same context sees the transfers the activity recorded,
        // so its queued upload can be inspected.
        TransferUtility transfers = TransferUtility.builder().context(activity)
                .s3Client(new AmazonS3Client(new BasicAWSCredentials("ak", "sk"))).build();
        await(() -> transfers.getTransfersWithType(TransferType.UPLOAD).stream()
                .anyMatch(t -> t.getState() == TransferState.WAITING_FOR_NETWORK));
        TransferObserver upload = transfers.getTransfersWithType(TransferType.UPLOAD).get(0);
        assertEquals(TransferState.WAITING_FOR_NETWORK, upload.getState());
        assertEquals("pics", upload.getBucket());
        // The key has the same digits_photo_biscuit.jpg shape as type 9 but no host prefix, and
        // the queued file is the converted JPEG.
        assertTrue(upload.getKey().matches("\\d+_photo_biscuit\\.jpg"));
        assertTrue(upload.getAbsoluteFilePath().endsWith("photo_biscuit.jpg"));
    }

    @Test
    public void cancelledPickOrServerErrorSendsNothing() throws Exception {
        pick("{\"url\":\"" + base + "/upload\",\"token\":\"tk\"}", Activity.RESULT_CANCELED);
        // Cancelling gets 300 real milliseconds plus a looper idle for any stray upload to show up
        // before no request is asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests.isEmpty());

        pick("{\"url\":\"" + base + "/fail\",\"token\":\"tk\"}", Activity.RESULT_OK);
        await(() -> !requests.isEmpty());
        // After the request arrives, the 500 reply gets time to be handled, and no sendPicture
        // reply may reach the page.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lastJs().contains("sendPicture"));
    }
}
