/*
 * Stand-in for the app's servers, which can't be had here: one small program on the JDK's
 * HttpServer. It answers the encrypted line check (POST /api/v1/) with the configured domain
 * list, serves /files.txt and the H5 files from a folder, takes the plain picture upload
 * (multipart POST /upload) and stores OSS PutObject requests (PUT /<bucket>/<key>).
 * Run: LineServer <port> <folder> [domain,domain...] (the domains default to this server).
 */
package stubserver;

import com.google.gson.Gson;
import com.jalteto.vue.util.Base64;
import com.jalteto.vue.util.Des3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineServer {
    // The same key constants as LineCheckPresenter
    static final String VERSION_KEY = "YOUR_VERSION_KEY";
    static final String DOMAIN_KEY = "YOUR_DOMAIN_KEY";

    private final HttpServer server;
    private final File folder;
    private final List<String> domains;
    private final String base;

    private LineServer(int port, File folder, List<String> domains) throws IOException {
        this.folder = folder;
        this.base = "http://127.0.0.1:" + port;
        this.domains = domains.isEmpty() ? List.of(base) : domains;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static LineServer start(int port, File folder, List<String> domains) throws IOException {
        LineServer lineServer = new LineServer(port, folder, domains);
        lineServer.server.start();
        return lineServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        List<String> domains = args.length > 2 ? Arrays.asList(args[2].split(",")) : List.of();
        start(Integer.parseInt(args[0]), new File(args[1]), domains);
        System.out.println("LineServer on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.equals("/api/v1/")) {
                lineCheck(exchange, body);
            } else if (method.equals("POST") && path.equals("/upload")) {
                upload(exchange, body);
            } else if (method.equals("PUT")) {
                putObject(exchange, path, body);
            } else {
                File file = new File(folder, path.equals("/") ? "index.html" : path.substring(1));
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, new byte[0]);
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void lineCheck(HttpExchange exchange, byte[] body) throws IOException {
        Des3 des3 = new Des3();
        String request;
        try {
            des3.setKey(VERSION_KEY);
            String head = new String(des3.decrypt(Base64.decodeBase64(exchange.getRequestHeaders().getFirst("pwds").getBytes())));
            des3.setKey(head.substring(0, 8));
            request = new String(des3.decrypt(Base64.decodeBase64(body)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : request.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        des3.setKey(DOMAIN_KEY);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < domains.size(); i++) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("domain_addr", Base64.encodeBase64(des3.encrypt(domains.get(i).getBytes(StandardCharsets.UTF_8))));
            line.put("weight", domains.size() - i);
            line.put("tid", Integer.parseInt(params.get("tid")));
            line.put("clusters_id", Integer.parseInt(params.get("clusters_id")));
            list.add(line);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("exCode", "0");
        result.put("tid", Integer.parseInt(params.get("tid")));
        result.put("clusters_id", Integer.parseInt(params.get("clusters_id")));
        result.put("list", list);

        StringBuilder rk = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) rk.append((char) ('a' + random.nextInt(26)));
        String time = String.valueOf(System.currentTimeMillis());
        des3.setKey(VERSION_KEY);
        exchange.getResponseHeaders().add("pwds", Base64.encodeBase64(des3.encrypt((rk + time).getBytes())));
        exchange.getResponseHeaders().add("datetime", time);
        des3.setKey(rk.toString());
        byte[] json = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, Base64.encodeBase64(des3.encrypt(json)).getBytes(StandardCharsets.US_ASCII));
    }

    /** multipart/form-data with the parts "file" and "token"; stores the file under uploads/. */
    private void upload(HttpExchange exchange, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String fileName = null, token = null, fileType = "application/octet-stream";
        byte[] content = null;
        for (String part : raw.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"file\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                content = value.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("Content-Type: ")) {
                    fileType = headers.replaceAll("(?s).*Content-Type: ([^\r\n]*).*", "$1");
                }
            } else if (headers.contains("name=\"token\"")) {
                token = value;
            }
        }
        if (content == null || token == null || token.isEmpty()) {
            send(exchange, 400, "{\"error\":\"file and token are needed\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File stored = new File(folder, "uploads/" + new File(fileName).getName());
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), content);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("url", base + "/uploads/" + stored.getName());
        res.put("name", stored.getName());
        res.put("size", content.length);
        res.put("fileMd5", md5(content));
        res.put("mimeType", fileType);
        send(exchange, 200, new Gson().toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    /** OSS PutObject: stores the object under oss/<bucket>/<key> and answers its MD5 as the ETag. */
    private void putObject(HttpExchange exchange, String path, byte[] body) throws Exception {
        // Any PUT is stored without reading its Authorization header, whereas OSS refuses an
        // unsigned or wrongly signed PutObject to a bucket that is not public-write.
        File stored = new File(folder, "oss" + path);
        if (!stored.getCanonicalPath().startsWith(new File(folder, "oss").getCanonicalPath())) {
            // A key that leads outside oss/ gets a 400 with an empty body here, while OSS sends
            // its error responses with an XML body.
            send(exchange, 400, new byte[0]);
            return;
        }
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), body);
        exchange.getResponseHeaders().add("ETag", "\"" + md5(body).toUpperCase() + "\"");
        exchange.getResponseHeaders().add("x-oss-request-id", md5(path.getBytes(StandardCharsets.UTF_8)).substring(0, 24));
        send(exchange, 200, new byte[0]);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
