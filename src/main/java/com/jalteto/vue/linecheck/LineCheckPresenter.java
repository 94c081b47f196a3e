/*
 * Queries one server line for its list of domain addresses over an encrypted exchange and hands
 * the decoded result to a listener. check builds a form body from the request fields and encrypts
 * it with a fresh eight-digit key. That key, encrypted under the version key, goes in the pwds
 * header, along with an MD5 signature and an HMAC checksum. The reply is undone in reverse: the
 * pwds reply header yields the key that decrypts the body, the body is parsed as JSON, and on
 * success each domain address is decrypted with the class key. One Des3 instance is shared by the
 * request and its callback, so each encrypt or decrypt uses whichever key was set last, and every
 * outcome reaches the listener through a Handler.
 */
package com.jalteto.vue.linecheck;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.jalteto.vue.bean.Data;
import com.jalteto.vue.bean.Result;
import com.jalteto.vue.util.Des3;
import com.jalteto.vue.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LineCheckPresenter {

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this presenter; that thread must have a Looper, and every listener callback in
     * check runs there rather than on the OkHttp thread.
     */
    Handler handler = new Handler();

    //Request Params
    private String aseq_id = "120";
    /**
     * Encrypts the outgoing pwds header, decrypts the pwds reply header, and keys the HMAC behind
     * the checkor header.
     */
    private String versionKey = "YOUR_VERSION_KEY";
    private String chanCode = "zhcaipiaoh5";
    private int clusters_id = 997;
    private int cmdId = 371136;
    private int tid = 3;
    /**
     * Rebuilt on every check call and only read by format_api during that call.
     */
    private Data data;
    /**
     * Key used only to decrypt each domain address in a successful reply, separate from the
     * per-request random key.
     */
    private static final String KEY = "YOUR_DOMAIN_KEY";

    /**
     * Sends one encrypted POST to lineUrl and reports back through the listener, passing tag
     * unchanged to every callback so a caller can match replies to its own index. The call is
     * asynchronous, so the method returns before any callback fires. A lineUrl that is null or
     * does not start with "http" sends nothing and reports onError.
     */
    public void check(final OnLineCheckListener onLineCheckListener, String lineUrl, final int tag) {

        final long timeMillis = new Date().getTime();
        // nextInt(90000000) gives 0 to 89999999, so the sum lies in 10000000..99999999 and is
        // always eight digits; e.g. 4321 gives "10004321", and substring(0, 8) below keeps the
        // whole string.
        final String random = String.valueOf(10000000 + new SecureRandom().nextInt(90000000));
        String rk = random.substring(0, 8);
        final Des3 des3 = new Des3();
        // Captured for the callback, which needs the version key again to decrypt the pwds reply
        // header.
        final String vk = versionKey;
        //2.设置参数
        data = new Data();
        data.setAseqId(aseq_id);
        data.setChanCode(chanCode);
        data.setClusters_id(clusters_id);
        data.setProxy(0);
        data.setTid(tid);
        // The body must be encrypted under the random key, so this setKey has to come before the
        // encrypt below.
        des3.setKey(rk);

        // Encrypt the request data with the random key
        byte[] content = des3.encrypt(format_api(data, 0).getBytes());
        // The body uses the Android Base64 encoder with DEFAULT flags, while the headers below use
        // the util encoder.
        String dataParam = Base64.encodeToString(content, Base64.DEFAULT);

        // Get the related fields in the head
        String rkByte = rk + timeMillis;
        // pwds carries rk followed by the timestamp under the version key, so the receiver can
        // recover rk; e.g. rk "10004321" and time 123 give "10004321123" before encryption.
        des3.setKey(versionKey);
        String pwds = com.jalteto.vue.util.Base64.encodeBase64(des3.encrypt(rkByte.getBytes()));
        // Key switched back to rk before encrypting the timestamp; the encoded time is not sent as
        // its own header, only fed into the checksum.
        des3.setKey(rk);
        String times = com.jalteto.vue.util.Base64.encodeBase64(des3.encrypt(String.valueOf(timeMillis).getBytes()));
        // checkor is the Base64 HMAC-MD5 of the encoded time followed by rk, keyed with the
        // version key.
        String checkor = buildChecksum(rk, vk, times);
        Map<String, Object> headMap = new HashMap<String, Object>();
        // Fixed text with cmdId spliced in, ending "cmd_id=371136react"; its MD5 hex becomes the
        // signature header.
        String sign = "react_clientgrant_type=passwordscope=read writecmd_id=" + cmdId + "react";
        headMap.put("Content-Type", "application/x-www-form-urlencoded");
        headMap.put("Accept", "application/json, application/xml, text/play, text/html, *.*");
        // Non-string values such as cmdId and Nc are turned into text by String.valueOf in the
        // loop below.
        headMap.put("cmd_id", cmdId);
        headMap.put("tid", "0");
        headMap.put("signature", md5(sign));
        headMap.put("checkor", checkor);
        headMap.put("pwds", pwds);
        headMap.put("datetime", String.valueOf(timeMillis));
        headMap.put("aseq_id", aseq_id);
        headMap.put("Cache-Control", "no-cache");
        headMap.put("platform", "android");
        headMap.put("Nc", 1);
        //去掉头部名称中的下划线和空白
        Map<String, Object> heads = new HashMap<String, Object>();
        // Strips underscores and whitespace from each name, so cmd_id is sent as cmdid and aseq_id
        // as aseqid; being a HashMap, the headers go out in no fixed order.
        Iterator<Map.Entry<String, Object>> itered = headMap.entrySet().iterator();
        while (itered.hasNext()) {
            Map.Entry<String, Object> elem = itered.next();
            String k = elem.getKey();
            String v = String.valueOf(elem.getValue());
            k = k.replace("_", "").replaceAll("\\s*", "");
            heads.put(k, v);
        }

        //Configure request method and parameters
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), dataParam);
        Headers.Builder messageHeadBuilder = new Headers.Builder();
        Headers messageHead = messageHeadBuilder.build();

        //Add parameters in the head
        Iterator<Map.Entry<String, Object>> ite = heads.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, Object> ky = ite.next();
            String k = ky.getKey();
            String v = String.valueOf(ky.getValue());
            // Each add returns a fresh Headers copy; no two names collide after stripping, so each
            // header appears once.
            messageHead = messageHead.newBuilder().add(k, v).build();
        }


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client per call, with a 1-second connect and 8-second read timeout; a line slower
        // than that ends in onFailure.
        builder.connectTimeout(1, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS);

        if (lineUrl != null && lineUrl.startsWith("http")) {
            Request request = new Request.Builder().url(lineUrl)
                    .post(body)
                    .headers(messageHead)
                    .build();
            builder.build().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Network failures, timeouts included, arrive on an OkHttp thread and are
                    // forwarded to the Handler thread with the same tag.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLineCheckListener.onError("网络请求错误", e, tag);
                        }
                    });
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reads the whole reply body, which is then treated as Base64 text of the
                    // encrypted JSON.
                    String responseData = response.body().string();
                    LogUtils.d("fcc", "获取服务端=" + responseData);
                    // Without a pwds header the reply cannot be decrypted, and the final else
                    // branch reports onError.
                    String reqPwds = response.headers().get("pwds");
                    if (reqPwds == null) {
                        reqPwds = response.headers().get("Pwds");
                    }
                    if (reqPwds != null) {
                        byte[] pwds = com.jalteto.vue.util.Base64.decodeBase64(reqPwds.getBytes());
                        // The reply's pwds is decrypted with the version key, and its first eight
                        // characters are the key for the body, mirroring how rk was sent.
                        des3.setKey(vk);
                        byte[] decryptRk = des3.decrypt(pwds);
                        final String rk = new String(decryptRk).substring(0, 8);
                        byte[] message = com.jalteto.vue.util.Base64.decodeBase64(responseData.getBytes());

                        des3.setKey(rk);
                        byte[] decryptMessage = des3.decrypt(message);
                        final String result = new String(decryptMessage);
                        // An empty JSON object is reported as an error instead of being parsed.
                        if(result.equals("{}")){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLineCheckListener.onError("获取服务端数据出错", new RuntimeException("数据返回空"), tag);
                                }
                            });
                            return;
                        }
                        String time = response.headers().get("datetime");
                        if(time == null){
                            time = response.headers().get("Datetime");
                        }
                        des3.setKey(rk);
                        final Result rule;
                        try {
                            // Malformed JSON is caught and reported, so the listener never
                            // receives a partially parsed result.
                            rule = new Gson().fromJson(result, Result.class);
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLineCheckListener.onError("获取服务端数据出错", e, tag);
                                }
                            });
                            return;
                        }
                        // Defaults to 1 so a missing, empty or non-numeric code lands in the error
                        // branch; e.g. "" stays 1, and "abc" throws NumberFormatException, which
                        // is swallowed, also leaving 1.
                        int exCode = 1;
                        try {
                            if (!TextUtils.isEmpty(rule.getExCode())) {
                                exCode = Integer.parseInt(rule.getExCode());
                            }
                        }catch (Exception e){
                        }
                        LogUtils.e("log_ok","解密结果"+result);
                        // Code 0 is success; a code above 1000, e.g. 1001, reports onResult with
                        // null; any other value, e.g. 1 or 500, reports the server's exMessage
                        // through onError.
                        if (exCode == 0) {
                            // Addresses are replaced in place, so the Result handed to the
                            // listener holds decrypted domains; the shared Des3 key is switched to
                            // KEY for this loop.
                            for (Result.ListBean ruleList : rule.getList()) {
                                // Decrypt each domain address
                                byte[] remoteApi = com.jalteto.vue.util.Base64.decodeBase64(ruleList.getDomain_addr().getBytes());
                                des3.setKey(KEY);
                                byte[] currentApi = des3.decrypt(remoteApi);
                                String domainAddr = new String(currentApi);
                                ruleList.setDomain_addr(domainAddr);
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLineCheckListener.onResult(rule, tag);
                                }
                            });
                        } else if (exCode > 1000) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLineCheckListener.onResult(null, tag);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLineCheckListener.onError(rule.getExMessage(), new RuntimeException("服务器处理数据错误"), tag);
                                }
                            });
                        }
                    } else {
                        // Reached when the reply carries no pwds header under either spelling.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLineCheckListener.onError("网络不稳定,请刷新重试", new RuntimeException("未知错误"), tag);
                            }
                        });
                    }
                }
            });
        } else {
            // Posted through the Handler too, so even an invalid URL is reported after check
            // returns, never during it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLineCheckListener.onError("服务器线路出错", new RuntimeException("服务器线路出错"), tag);
                }
            });
        }
    }

    /**
     * Md5 encryption
     */
    public static String md5(String info){
        // Null or empty input returns "", as does a missing MD5 provider. The text is hashed from
        // its default-charset bytes, and each digest byte becomes two lowercase hex digits; e.g.
        // 0x0a gives "a", padded to "0a", so the result has 32 characters.
        if (TextUtils.isEmpty(info))
            return "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] encryption = md5.digest(info.getBytes());
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++) {
                if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));
                }
            }
            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取 HmacMD5 验签（十六进制）
     */
    public static String getHmacMd5Str(String value, String key){
        // Lowercase hex HmacMD5 over value's ASCII bytes, keyed with key's UTF-8 bytes; any
        // encoding, key or algorithm exception is swallowed and leaves reStr null.
        String reStr = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(secretKey);
            byte[] bys = mac.doFinal(value.getBytes("ASCII"));
            StringBuffer hashCode = new StringBuffer();
            for (byte b : bys) {
                String s = Integer.toHexString(0xFF & b);
                if (s.length() == 1) {
                    hashCode.append('0');
                }
                hashCode.append(s);
            }
            reStr = hashCode.toString();

        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {

        }

        return reStr;
    }

    /**
     * Encrypted signature
     *
     * @param value the content to sign
     * @param key the checksum key
     * @return the Base64 encoded HmacMD5 digest
     */
    public static String getHmacMd5Str2(String value, String key) {
        // Stays empty if any exception is thrown, so a failure returns the encoding of zero bytes
        // rather than null.
        byte[] bytes = new byte[0];
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(secretKey);
            // Unlike getHmacMd5Str, the value is taken as UTF-8 and the digest is Base64 rather
            // than hex.
            bytes = mac.doFinal(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
        }

        return com.jalteto.vue.util.Base64.encodeBase64(bytes);
    }

    /**
     * Format request parameters
     */
    private String format_api(Data data, int type) {
        // Builds the plain request text aseq_id=120&tid=3&chan_code=…&clusters_id=997&proxy=0 from
        // the Data fields set in check, in this fixed order, before it is encrypted.
        StringBuffer sb = new StringBuffer("");

        sb.append("aseq_id=" + data.getAseqId());
        sb.append("&tid=" + data.getTid());

        sb.append("&chan_code=" + data.getChanCode());
        sb.append("&clusters_id=" + data.getClusters_id());

        sb.append("&proxy=" + data.getProxy());
        LogUtils.e("format_api",sb.toString());
        return sb.toString();
    }

    /**
     * Get Signature
     *
     * @param rk the first 8 characters of the random string
     * @param verifyKey verify key
     * @param encodedTime encoded time
     */
    private static String buildChecksum(String rk, String verifyKey, String encodedTime) {
        // Order matters: encodedTime comes first, then rk, and the digest is keyed with the
        // version key that check passes in.
        return getHmacMd5Str2(encodedTime + rk, verifyKey);
    }

}
