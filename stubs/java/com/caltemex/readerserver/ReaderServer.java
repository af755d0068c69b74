// Stand-in for the app's backend http://reader-server.example/sso (sign-in service): a plain HTTP server on
// 127.0.0.1 that keeps users, verify codes and operational data in memory.
package com.caltemex.readerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderServer {
    private static final int APK_SIZE = 64 * 1024;

    private final HttpServer server;
    private final int latestVersionCode;
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final List<String> operationalData = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    private ReaderServer(int port, int latestVersionCode) throws IOException {
        this.latestVersionCode = latestVersionCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sso", this::handle);
    }

    public static ReaderServer start(int port, int latestVersionCode) throws IOException {
        ReaderServer readerServer = new ReaderServer(port, latestVersionCode);
        readerServer.server.start();
        return readerServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/sso";
    }

    public void stop() {
        server.stop(0);
    }

    public String verifyCodeOf(String account) {
        return verifyCodes.get(account);
    }

    public List<String> operationalData() {
        return operationalData;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/sso/".length());
        // The app's GETs say "transfer-encoding: chunked" but send no body: leave it unread.
        String body = exchange.getRequestMethod().equals("GET") ? ""
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("app/download")) {
                // The answer is 64 KiB of zero bytes rather than an installable package, so only
                // the transfer itself can be tried against it.
                send(exchange, 200, "application/vnd.android.package-archive", new byte[APK_SIZE]);
                return;
            }
            JSONObject answer;
            if (path.equals("register/getVerifyCode")) {
                answer = getVerifyCode(new JSONObject(body));
            } else if (path.equals("register/registerUser")) {
                answer = registerUser(new JSONObject(body));
            } else if (path.equals("login/login")) {
                answer = login(new JSONObject(body));
            } else if (path.startsWith("user/getData/")) {
                answer = getData(path.substring("user/getData/".length()));
            } else if (path.equals("user/operationalData")) {
                operationalData.add(body);
                answer = answer(0, "ok");
            } else if (path.equals("app/getVersion")) {
                answer = answer(0, "ok").put("versionCode", latestVersionCode)
                        .put("versionName", "1." + latestVersionCode + ".0");
            } else {
                send(exchange, 404, "application/json;charset=UTF-8", answer(1, "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain;charset=UTF-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject getVerifyCode(JSONObject params) throws JSONException {
        String account = params.optString("account");
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(account, code);
        // The code is only printed and kept for verifyCodeOf; nothing is delivered to the account
        // itself.
        System.out.println("verify code for " + account + ": " + code);
        return answer(0, "验证码已发送");
    }

    private JSONObject registerUser(JSONObject params) throws JSONException {
        String account = params.optString("account");
        if (users.containsKey(account)) {
            return answer(1, "账号已存在");
        }
        if (!params.optString("code").equals(verifyCodes.get(account))) {
            return answer(1, "验证码错误");
        }
        users.put(account, params);
        return answer(0, "注册成功");
    }

    private JSONObject login(JSONObject params) throws JSONException {
        String account = params.optString("account");
        String code = params.optString("code");
        JSONObject user = users.get(account);
        if (!code.isEmpty()) {
            if (!code.equals(verifyCodes.get(account))) {
                return answer(1, "验证码错误");
            }
        } else if (user == null) {
            return answer(1, "账号不存在");
        } else if (!user.optString("password").equals(params.optString("password"))) {
            return answer(1, "密码错误");
        }
        JSONObject answer = answer(0, "登录成功");
        return user == null ? answer : answer.put("data", userData(user));
    }

    private JSONObject getData(String account) throws JSONException {
        JSONObject user = users.get(account);
        return user == null ? answer(1, "用户不存在") : answer(0, "ok").put("data", userData(user));
    }

    private static JSONObject userData(JSONObject user) throws JSONException {
        return new JSONObject().put("account", user.optString("account")).put("type", user.optString("type"));
    }

    private static JSONObject answer(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (exchange.getRequestMethod().equals("GET")) {
            // the unread body is drained until the client closes, so it must not reuse the connection
            exchange.getResponseHeaders().set("Connection", "close");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ReaderServer readerServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 1);
        System.out.println("reader server at " + readerServer.baseUrl());
    }
}
