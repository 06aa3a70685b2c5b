/*
 * Serves the app's API paths from memory over the JDK HTTP server on a free loopback port, and
 * start() points the JVM's plain-HTTP proxy properties at that port so requests to the app's
 * configured URLs land here, while stop() clears them. handle() merges the query and form-body
 * parameters and compares the request path with the paths of the app's URL constants. It answers
 * register, password-grant token, user-info and data-upload calls, the last two only when the
 * Authorization header equals a token issued here.
 */
package webapi;

import com.evvatec.codoon.app.MyApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's web API (MyApplication.HTTP_HOST), which can't be had here: Java's
 * built-in HTTP server on loopback, keeping accounts in memory. start() points the JVM's HTTP
 * proxy settings at it, so the app's URLs stay as written and never reach the real host.
 */
public class ApiServer {

    public static class Account {
        public final String id;
        public final String nick;
        public final String email;
        final String password;
        /** What HTTP_SUBMIT_DATA received for this user. */
        public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

        Account(String id, String nick, String email, String password) {
            this.id = id;
            this.nick = nick;
            this.email = email;
            this.password = password;
        }

        String toJson() throws JSONException {
            return new JSONObject().put("id", id).put("nick", nick).put("email", email).toString();
        }
    }

    /** Accounts by email. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Each request's URI, to see what its query string carried. */
    public final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
        return api;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        requests.add(exchange.getRequestURI());
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(read(exchange.getRequestBody())));
            Account user = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            String path = exchange.getRequestURI().getPath();
            if (path.equals(pathOf(MyApplication.REGISTER))) {
                body = register(params);
            } else if (path.equals(pathOf(MyApplication.HTTP_TOKEN_URL))) {
                Account account = accounts.get(String.valueOf(params.get("username")));
                if ("password".equals(params.get("grant_type")) && account != null
                        && account.password.equals(params.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, account);
                    body = new JSONObject().put("access_token", token).put("user_id", account.id)
                            .put("expire_in", 7 * 24 * 3600 * 1000L).toString();
                } else {
                    status = 401;
                    body = "{\"error\":\"invalid_grant\"}";
                }
            } else if (path.equals(pathOf(MyApplication.HTTP_USER_URL))
                    || path.equals(pathOf(MyApplication.HTTP_SUBMIT_DATA))) {
                if (user == null) {
                    status = 401;
                    body = "{\"error\":\"invalid_token\"}";
                } else if (path.equals(pathOf(MyApplication.HTTP_USER_URL))) {
                    body = user.toJson();
                } else {
                    user.uploads.add(params.get("data"));
                    body = "{\"status\":\"OK\"}";
                }
            } else {
                status = 404;
                body = "{}";
            }
        } catch (JSONException e) {
            status = 500;
            body = "{}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String pathOf(String url) {
        return URI.create(url).getPath();
    }

    private synchronized String register(Map<String, String> params) throws JSONException {
        for (Account account : accounts.values()) {
            if (account.nick.equals(params.get("nick"))) {
                return "{\"rs\":false}";
            }
        }
        Account account = new Account(String.valueOf(accounts.size() + 1), params.get("nick"),
                params.get("email"), params.get("password"));
        accounts.put(account.email, account);
        return new JSONObject().put("rs", true).put("info", new JSONObject(account.toJson())).toString();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
