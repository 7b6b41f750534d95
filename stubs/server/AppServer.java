/*
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, with its state in memory. It serves the routes the app posts to under
 * /api, reads their form fields and the bearer token, and answers {"code", "message", "data"},
 * computed from the accounts and records it holds.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppServer {
    public static final int OK = 10086;
    public static final int TOKEN_INVALID = 511;

    /** The newest edition of the app and where to fetch it; 1 is the app's own versionCode. */
    public volatile int edition = 1;
    public volatile String editionUrl = "http://127.0.0.1/app.apk";

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> tokens = new HashMap<>();

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        routes.put("/center/app_lv", r -> new JSONObject().put("edition", edition).put("url", editionUrl));
        routes.put("/user_info", r -> r.user().profile());
    }

    public AppServer start() {
        http.start();
        return this;
    }

    /** What API.Host is set to: this server's /api on the loopback address. */
    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws JSONException {
        JSONObject reply = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath().substring("/api".length());
            Route route = routes.get(path);
            if (route == null) {
                throw new Fail(404, "no route " + path);
            }
            Request request = new Request(exchange);
            Object data;
            synchronized (this) {
                data = route.answer(request);
            }
            return reply.put("code", OK).put("message", "成功").put("data", data == null ? JSONObject.NULL : data);
        } catch (Fail fail) {
            return reply.put("code", fail.code).put("message", fail.getMessage());
        } catch (Exception e) {
            return reply.put("code", 500).put("message", String.valueOf(e));
        }
    }

    interface Route {
        Object answer(Request request) throws Exception;
    }

    /** An answer other than success: its code and message go to the app. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its form fields and the account of its bearer token. */
    class Request {
        final Map<String, String> form = new HashMap<>();
        final String token;

        Request(HttpExchange exchange) throws IOException {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("bearer ") ? auth.substring("bearer ".length()) : "";
        }

        String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }

        Account user() throws Fail {
            Account account = tokens.get(token);
            if (account == null) {
                throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return account;
        }
    }

    /** A registered user. */
    static class Account {
        String id = "";
        String phone = "";
        String password = "";
        String name = "";
        String portrait = "";
        int sex = 0;
        String info = "";
        String birthday = "";
        String profession = "";
        String company = "";
        String address = "";
        String hometown = "";

        JSONObject profile() throws JSONException {
            return new JSONObject().put("id", id).put("phone", phone).put("name", name).put("portrait", portrait)
                    .put("sex", sex).put("info", info).put("birthday", birthday).put("profession", profession)
                    .put("company", company).put("address", address).put("hometown", hometown);
        }
    }
}
