/*
 * STAND-IN for the LanviZa SDK server, which can't be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on localhost:18081, the address the app's asset lanviza_session.json
 * names, that tests and the start run start in-process. It serves the SDK's protocol, dispatched
 * on "?method=": it keeps every request it is sent (event batches, gunzipped; images; crashes;
 * audio chunks, whose samples part becomes the body; feedback; session updates and ends) for a
 * test to read back, answers the tester checks from the testers in sdk-server.json beside it
 * (each signs in with the token of the build it was invited to), and serves the newest build's
 * file from builds/ for the auto-update download.
 * The build-expiry check stays in force: every start-session and resume-session reply refuses
 * the session as expired (status fail, code 101, with the upgradeUrl of the newest build).
 * Nothing in it, its data or its callers makes a session start or resume.
 */
package com.lanviza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SdkServer {

    public static final int PORT = 18081;
    public static final String BASE = "http://localhost:" + PORT;
    /**
     * The folder of this file, which holds its data; tests run from the project folder.
     */
    static final File DATA = new File("stubs/servers/com/lanviza/stub");

    /**
     * One request as it was sent: its method, its query and form parameters, and its body (gzip
     * already undone; empty for a form; the file part of a multipart form).
     */
    public static class Request {
        public final String method;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, Map<String, String> params, byte[] body) {
            this.method = method;
            this.params = params;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final List<Request> received = new ArrayList<Request>();

    private SdkServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "sdk-server.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
    }

    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests of that method received so far, oldest first.
     */
    public synchronized List<Request> received(String method) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : received) {
            if (r.method.equals(method)) {
                found.add(r);
            }
        }
        return found;
    }

    public File newestBuildFile() {
        return new File(DATA, "builds/" + newestBuild().get("file").getAsString());
    }

    public String upgradeUrl() {
        return BASE + "/builds/" + newestBuild().get("file").getAsString();
    }

    private JsonObject newestBuild() {
        JsonObject newest = null;
        for (JsonObject build : list("builds")) {
            if (newest == null || build.get("buildId").getAsInt() > newest.get("buildId").getAsInt()) {
                newest = build;
            }
        }
        return newest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/builds/")) {
            File file = new File(DATA, "builds/" + new File(path).getName());
            if (file.isFile()) {
                reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "no such build".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            body = new byte[0];
        } else if (type != null && type.startsWith("multipart/form-data")) {
            body = parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params);
        }
        String method = params.containsKey("method") ? params.get("method") : "";
        synchronized (this) {
            received.add(new Request(method, params, body));
        }
        JsonObject answer = answer(method, params);
        int status = answer == null ? 404 : answer.has("httpStatus") ? answer.remove("httpStatus").getAsInt() : 200;
        if (answer == null) {
            answer = reply("fail");
        }
        reply(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The reply to a method, or null for 404.
     */
    private JsonObject answer(String method, Map<String, String> params) {
        switch (method) {
            case "startSession":
            case "resumeSession":
                JsonObject expired = reply("fail");
                expired.addProperty("code", 101);
                expired.addProperty("upgradeUrl", upgradeUrl());
                expired.addProperty("appName", data.get("appName").getAsString());
                expired.addProperty("newVersion", newestBuild().get("version").getAsString());
                return expired;
            case "validateHashedEmails":
                List<String> hashes = Arrays.asList(String.valueOf(params.get("hashedEmails")).split(","));
                for (JsonObject tester : list("testers")) {
                    String email = tester.get("email").getAsString();
                    if (hashes.contains(md5(email.toLowerCase())) && data.get("projectId").getAsString().equals(params.get("projectId"))) {
                        JsonObject found = new JsonObject();
                        found.addProperty("email", email);
                        return found;
                    }
                }
                return null;
            case "authenticateTester":
                // a tester signs in with the token of the build it was invited to, handed to no
                // tester in particular (tester id 0)
                for (JsonObject tester : list("testers")) {
                    JsonObject build = build(tester.get("buildId").getAsInt());
                    String token = "0-" + data.get("projectId").getAsInt() + "-" + build.get("buildId").getAsInt() + "-" + build.get("tokenKey").getAsString();
                    if (tester.get("email").getAsString().equalsIgnoreCase(params.get("email")) && token.equals(params.get("token"))) {
                        return reply("ok");
                    }
                }
                JsonObject refused = reply("fail");
                refused.addProperty("httpStatus", 403);
                return refused;
            case "sendEvents":
            case "sendCompressed":
            case "sendSessionInfo":
            case "uploadImage":
            case "sendUserInfo":
            case "sendCrashes":
            case "sendScreens":
            case "sendLogs":
            case "sendCustomData":
            case "sendCustomEvent":
            case "sendFeedback":
            case "updateSession":
            case "endSession":
                return reply("ok");
            default:
                JsonObject unknown = reply("fail");
                unknown.addProperty("httpStatus", 400);
                return unknown;
        }
    }

    private JsonObject build(int buildId) {
        for (JsonObject build : list("builds")) {
            if (build.get("buildId").getAsInt() == buildId) {
                return build;
            }
        }
        return null;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (int i = 0; i < data.getAsJsonArray(name).size(); i++) {
            items.add(data.getAsJsonArray(name).get(i).getAsJsonObject());
        }
        return items;
    }

    private static JsonObject reply(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Puts the text parts of a multipart form into params and returns the file part's bytes.
     */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = new byte[0];
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find()) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                file = value;
            } else {
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
