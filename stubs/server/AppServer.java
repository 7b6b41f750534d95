/*
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, with its state in memory. It serves the routes the app posts to under
 * /api, reads their form fields and the bearer token, and answers {"code", "message", "data"},
 * computed from the accounts and records it holds.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AppServer {
    public static final int OK = 10086;
    public static final int TOKEN_INVALID = 511;
    public static final int LOW_BALANCE = 12011;

    /** The newest edition of the app and where to fetch it; 1 is the app's own versionCode. */
    public volatile int edition = 1;
    public volatile String editionUrl = "http://127.0.0.1/app.apk";
    /** The customer service's phone and hours. */
    public volatile String servicePhone = "400-000-0000";
    public volatile String serviceTime = "9:00-18:00";

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    final Tasks tasks;
    final Evaluations evaluations;
    final Reports reports;
    /** Recharge orders by their prepay id; the billing service would report them paid, and here none is. */
    final Map<String, Order> orders = new HashMap<>();

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        routes.put("/center/app_lv", r -> new JSONObject().put("edition", edition).put("url", editionUrl));
        routes.put("/user_info", r -> r.user().profile());
        routes.put("/verification_code", r -> {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(r.required("phone"), code);
            System.out.println("AppServer: verification code for " + r.get("phone") + " is " + code);
            return null;
        });
        routes.put("/register", r -> {
            r.checkCode();
            if (account(r.get("phone")) != null) {
                throw new Fail(400, "该手机号已注册");
            }
            Account account = new Account();
            account.id = String.valueOf(accounts.size() + 1);
            account.imId = account.id; // the IM knows a user by their id: AcceptAdapter hands an im_id on as the user id
            account.phone = r.get("phone");
            account.name = account.phone;
            account.password = r.required("password");
            accounts.add(account);
            return null;
        });
        routes.put("/login", r -> {
            Account account = account(r.required("phone"));
            if (account == null || !account.password.equals(r.get("password"))) {
                throw new Fail(400, "手机号或密码错误");
            }
            return r.login(account);
        });
        routes.put("/login_by_code", r -> {
            r.checkCode();
            Account account = registered(r.get("phone"));
            return r.login(account);
        });
        routes.put("/update_password", r -> {
            r.checkCode();
            Account account = registered(r.get("phone"));
            account.password = r.required("password");
            return null;
        });
        routes.put("/login_info_list", r -> {
            JSONArray list = new JSONArray();
            for (int i = r.user().logins.size() - 1; i >= 0; i--) {
                list.put(r.user().logins.get(i));
            }
            return list;
        });
        routes.put("/user_info_update", r -> {
            Account account = r.user();
            account.portrait = r.form.getOrDefault("portrait", account.portrait);
            account.name = r.form.getOrDefault("name", account.name);
            account.sex = r.form.containsKey("sex") ? Integer.parseInt(r.get("sex")) : account.sex;
            account.info = r.form.getOrDefault("info", account.info);
            account.birthday = r.form.getOrDefault("birthday", account.birthday);
            account.profession = r.form.getOrDefault("profession", account.profession);
            account.company = r.form.getOrDefault("company", account.company);
            account.address = r.form.getOrDefault("address", account.address);
            account.hometown = r.form.getOrDefault("hometown", account.hometown);
            return account.profile();
        });
        routes.put("/upload", r -> {
            if (r.file == null) {
                throw new Fail(400, "没有文件");
            }
            String name = files.size() + 1 + ".jpg";
            files.put(name, r.file);
            return new JSONObject().put("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name);
        });
        routes.put("/wechat_pay", r -> {
            Order order = new Order();
            order.account = r.user();
            order.money = Tasks.number(r.required("money"));
            if (order.money <= 0) {
                throw new Fail(400, "请输入正确的金额");
            }
            order.id = "wx" + (orders.size() + 1) + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            orders.put(order.id, order);
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            return new JSONObject().put("appid", "").put("partnerid", "").put("prepayid", order.id).put("package", "Sign=WXPay")
                    .put("noncestr", nonce).put("timestamp", time)
                    .put("sign", Integer.toHexString((order.id + nonce + time).hashCode()).toUpperCase());
        });
        tasks = new Tasks(this);
        evaluations = new Evaluations(this);
        reports = new Reports(this);
        new Wallet(this);
        new Mine(this);
        http.createContext("/files/", exchange -> {
            byte[] file;
            synchronized (this) {
                file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            }
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) {
                    out.write(file);
                }
            }
        });
    }

    /** The code last sent to this phone, as the text message would carry it. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    private Account registered(String phone) throws Fail {
        Account account = account(phone);
        if (account == null) {
            throw new Fail(400, "该手机号未注册");
        }
        return account;
    }

    private Account account(String phone) {
        for (Account account : accounts) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    /** Serves the route from now on. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The account of that user id or IM id. */
    Account account(String id, boolean byImId) throws Fail {
        for (Account account : accounts) {
            if ((byImId ? account.imId : account.id).equals(id)) {
                return account;
            }
        }
        throw new Fail(400, "用户不存在");
    }

    static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** A sum of money as the app shows it: whole yuan without decimals. */
    static Object amount(double money) {
        return money == Math.rint(money) ? (Object) (long) money : (Object) money;
    }

    /**
     * Moves money into (positive) or out of (negative) the account's balance and writes the wallet
     * record; taking out more than the balance fails with 12011.
     */
    static void move(Account account, double money, String title, String info) throws Fail, JSONException {
        if (account.balance + money < 0) {
            throw new Fail(LOW_BALANCE, "余额不足，请先充值");
        }
        account.balance += money;
        account.records.add(0, new JSONObject().put("id", account.records.size() + 1).put("title", title).put("info", info)
                .put("money", amount(Math.abs(money))).put("status", money >= 0 ? 1 : 2).put("created_at", now()));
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
        final String client;
        /** The file of a multipart upload. */
        byte[] file;

        Request(HttpExchange exchange) throws IOException {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                file = filePart(bytes, type.substring(type.indexOf("boundary=") + "boundary=".length()));
                bytes = new byte[0];
            }
            String body = new String(bytes, StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("bearer ") ? auth.substring("bearer ".length()) : "";
            client = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"));
        }

        String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }

        String required(String name) throws Fail {
            if (get(name).isEmpty()) {
                throw new Fail(400, "缺少" + name);
            }
            return get(name);
        }

        /** Checks the code sent to the form's phone; a code serves once. */
        void checkCode() throws Fail {
            String sent = codes.get(required("phone"));
            if (sent == null || !sent.equals(get("code"))) {
                throw new Fail(400, "验证码错误");
            }
            codes.remove(get("phone"));
        }

        /** Issues a token for the account and records the login. */
        JSONObject login(Account account) throws JSONException {
            String accessToken = UUID.randomUUID().toString();
            tokens.put(accessToken, account);
            account.logins.add(new JSONObject().put("client", client).put("created_at", now()));
            return new JSONObject().put("access_token", accessToken).put("phone", account.phone).put("user_name", account.name)
                    .put("portrait", account.portrait).put("token", "im-" + account.id).put("user_id", account.id);
        }

        /** The account of the bearer token, or null without a valid one. */
        Account viewer() {
            return tokens.get(token);
        }

        int number(String name, int otherwise) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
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
        String imId = "";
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
        final List<JSONObject> logins = new ArrayList<>();
        double balance;
        /** Wallet records, newest first. */
        final List<JSONObject> records = new ArrayList<>();

        /** The poster, taker or commenter as rows show them. */
        JSONObject info() throws JSONException {
            return new JSONObject().put("id", id).put("name", name).put("portrait", portrait).put("im_id", imId);
        }

        JSONObject profile() throws JSONException {
            return new JSONObject().put("id", id).put("phone", phone).put("name", name).put("portrait", portrait)
                    .put("sex", sex).put("info", info).put("birthday", birthday).put("profession", profession)
                    .put("company", company).put("address", address).put("hometown", hometown);
        }
    }

    /** A recharge the billing service is asked to collect. */
    static class Order {
        String id;
        Account account;
        double money;
        boolean paid;
    }

    /** The content of the first part of a multipart body. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("--" + boundary)) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
