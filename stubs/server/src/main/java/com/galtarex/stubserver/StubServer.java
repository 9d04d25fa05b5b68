/*
 * Stand-in for the app's server, which cannot be had here: a small working replacement that
 * serves the endpoints of com.galtarex.pos2.utils.Constants and the sign-in page behind
 * getGaltarexConnectRedirectionURL (a plain sign-in stand-in that hands a code back through the
 * app's redirect URI). Every answer is computed from the request and the state it keeps in
 * memory: shops (stubs/server/data/shops.json plus the temporary shops that registration makes),
 * sign-in codes, reviews, review requests and shop activity. It prints what it receives and
 * stores. Settings (system properties): galtarex.base_url (its port), stub.current_version and
 * stub.minimum_version (the update check).
 */
package com.galtarex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8086/";

    public final Map<String, JSONObject> shops = new LinkedHashMap<>();
    public final List<JSONObject> reviews = new ArrayList<>();
    public final List<JSONObject> reviewRequests = new ArrayList<>();
    public final List<JSONObject> shopActivity = new ArrayList<>();
    public String currentVersion = System.getProperty("stub.current_version", "1.0");
    public String minimumVersion = System.getProperty("stub.minimum_version", "1.0");

    private final Map<String, String[]> signInCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        start(portOf(System.getProperty("galtarex.base_url", DEFAULT_BASE_URL)));
    }

    public static int portOf(String baseUrl) {
        return URI.create(baseUrl).getPort();
    }

    public static StubServer start(int port) throws IOException, JSONException {
        StubServer stub = new StubServer();
        JSONArray shops = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/shops.json")), StandardCharsets.UTF_8)).getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            stub.shops.put(shops.getJSONObject(i).getString("shop_id"), shops.getJSONObject(i));
        }
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        System.out.println("[stub] listening on http://127.0.0.1:" + port + "/ with shops " + stub.shops.keySet());
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            System.out.println("[stub] " + exchange.getRequestMethod() + " " + path + " " + masked(params)
                    + " shop header=" + exchange.getRequestHeaders().getFirst("P-Shop-ID"));
            switch (path) {
                case "/api/login": login(exchange, params); break;
                case "/api/connect/login": connectLogin(exchange, params); break;
                case "/connect/authorize": signInPage(exchange, params); break;
                case "/api/register": register(exchange, params); break;
                case "/signup": html(exchange, 200, "Sign up", form("/api/register", "business_name", "phone", "email")); break;
                case "/terms": html(exchange, 200, "Terms and conditions", "<p>Your answers are used to improve our shop. Your contact is used only to send you the review link.</p>"); break;
                case "/api/review-request": reviewRequest(exchange, params); break;
                case "/api/reviews": submitReviews(exchange, params); break;
                case "/api/shop-activity": shopActivity(exchange); break;
                case "/api/app-version": appVersion(exchange, params); break;
                default: json(exchange, 404, new JSONObject().put("message", "Not found: " + path));
            }
        } catch (JSONException e) {
            json(exchange, 400, new JSONObject(Map.of("message", "Bad request: " + e.getMessage())));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        JSONObject shop = shop(params.get("shop_id"), params.get("shop_password"));
        if (shop == null) {
            json(exchange, 401, new JSONObject().put("status_code", 401).put("message", "Wrong shop ID or password."));
            return;
        }
        json(exchange, 200, shopInfo(exchange, shop));
    }

    private void connectLogin(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String[] code = signInCodes.remove(String.valueOf(params.get("token")));
        if (code == null || !code[1].equals(params.get("redirect_uri"))) {
            json(exchange, 401, new JSONObject().put("status_code", 401).put("message", "The sign-in code is not valid."));
            return;
        }
        json(exchange, 200, shopInfo(exchange, shops.get(code[0])));
    }

    /**
     * The sign-in stand-in: a form for the shop ID and password; on success it sends the browser
     * to the app's redirect URI with a one-time code.
     */
    private void signInPage(HttpExchange exchange, Map<String, String> params) throws IOException {
        String redirect = params.getOrDefault("redirect_uri", "");
        String error = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            JSONObject shop = shop(params.get("shop_id"), params.get("shop_password"));
            if (shop != null && !redirect.isEmpty()) {
                String code = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                signInCodes.put(code, new String[]{shop.optString("shop_id"), redirect});
                System.out.println("[stub] stored: sign-in code for shop " + shop.optString("shop_id"));
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            error = "<p>Wrong shop ID or password.</p>";
        }
        html(exchange, 200, "Sign in", error + form("/connect/authorize?redirect_uri=" + URLEncoder.encode(redirect, "UTF-8"), "shop_id", "shop_password"));
    }

    private void register(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String name = params.getOrDefault("business_name", "").trim();
        String email = params.getOrDefault("email", "").trim();
        String phone = params.getOrDefault("phone", "").trim();
        String problem = name.isEmpty() ? "The business name is missing."
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "The e-mail address is not valid."
                : phone.isEmpty() ? "The contact number is missing." : null;
        for (JSONObject shop : shops.values()) {
            if (problem == null && email.equalsIgnoreCase(shop.optString("email"))) {
                problem = "A shop with this e-mail address is registered already.";
            }
        }
        if (problem != null) {
            json(exchange, 422, new JSONObject().put("status_code", 422).put("message", problem));
            return;
        }
        // a temporary shop with generated credentials and the first shop's survey, no branches
        JSONObject shop = new JSONObject(shops.values().iterator().next().toString());
        shop.remove("branchIds");
        shop.getJSONObject("screens").remove("branch_id");
        shop.put("shop_id", "T" + (1000 + shops.size()));
        shop.put("shop_password", Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
        shop.put("shop_name", name).put("email", email).put("phone", phone).put("temp", true)
                .put("current_company", params.getOrDefault("current_company", ""))
                .put("service_satisfaction", params.getOrDefault("service_satisfaction", "0"));
        shops.put(shop.getString("shop_id"), shop);
        System.out.println("[stub] stored: temporary shop " + shop.getString("shop_id") + " for " + name);
        json(exchange, 200, shopInfo(exchange, shop));
    }

    private void reviewRequest(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        JSONObject shop = shop(params.get("shop_id"), params.get("password"));
        boolean byEmail = "email".equals(params.get("recipient_type"));
        String recipient = params.getOrDefault(byEmail ? "email" : "telephone", "").trim();
        String problem = shop == null ? "Wrong shop ID or password."
                : params.getOrDefault("first_name", "").trim().isEmpty() || params.getOrDefault("last_name", "").trim().isEmpty() ? "The customer's name is missing."
                : byEmail ? (recipient.contains("@") ? null : "The e-mail address is not valid.")
                : (recipient.matches("\\+?[0-9]{7,15}") ? null : "The mobile number is not valid.");
        if (problem != null) {
            json(exchange, shop == null ? 401 : 422, new JSONObject().put("status", "error").put("message", problem));
            return;
        }
        JSONObject request = new JSONObject().put("shop_id", shop.getString("shop_id"))
                .put("first_name", params.get("first_name")).put("last_name", params.get("last_name"))
                .put("recipient_type", byEmail ? "email" : "sms").put("recipient", recipient)
                .put("transaction_id", params.getOrDefault("transaction_id", ""));
        reviewRequests.add(request);
        System.out.println("[stub] stored: review request " + request);
        json(exchange, 200, new JSONObject().put("status", "success").put("message", "The review request was sent to " + recipient + "."));
    }

    /**
     * Takes each review whose shop credentials are right; answers each mobile_id's status, and
     * success only when at least one review was taken.
     */
    private void submitReviews(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        JSONArray received = new JSONArray(params.getOrDefault("reviews", "[]"));
        JSONArray statuses = new JSONArray();
        int accepted = 0;
        for (int i = 0; i < received.length(); i++) {
            JSONObject review = received.getJSONObject(i);
            boolean ok = shop(review.optString("shop_id"), review.optString("shop_password")) != null;
            if (ok) {
                JSONObject stored = new JSONObject(review.toString());
                stored.remove("shop_password");
                reviews.add(stored);
                accepted++;
                System.out.println("[stub] stored: review " + stored);
            }
            statuses.put(new JSONObject().put("mobile_id", review.optInt("mobile_id")).put("status", ok));
        }
        JSONObject answer = new JSONObject().put("reviews", statuses);
        if (accepted > 0) {
            json(exchange, 200, answer.put("success", true).put("message", accepted + " of " + received.length() + " reviews saved."));
        } else {
            json(exchange, 401, answer.put("error", "No review was accepted."));
        }
    }

    /**
     * The request has no body: the shop is known from the app's headers.
     */
    private void shopActivity(HttpExchange exchange) throws IOException, JSONException {
        String shopId = exchange.getRequestHeaders().getFirst("P-Shop-ID");
        if (shopId == null || !shops.containsKey(shopId)) {
            json(exchange, 404, new JSONObject().put("status", "error").put("message", "Unknown shop."));
            return;
        }
        JSONObject activity = new JSONObject().put("shop_id", shopId).put("at", System.currentTimeMillis());
        for (String header : new String[]{"P-Branch-ID", "P-Device-ID", "P-Device-Model", "P-OS-Version", "P-Current-Version"}) {
            activity.put(header, exchange.getRequestHeaders().getFirst(header));
        }
        shopActivity.add(activity);
        System.out.println("[stub] stored: shop activity " + activity);
        json(exchange, 200, new JSONObject().put("status", "success"));
    }

    private void appVersion(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String version = params.getOrDefault("version", "0");
        String status = compareVersions(version, minimumVersion) < 0 ? "forcefully"
                : compareVersions(version, currentVersion) < 0 ? "recommended" : "stable";
        json(exchange, 200, new JSONObject().put("status", status).put("current_version", currentVersion).put("minimum_version", minimumVersion));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = number(x, i) - number(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject shop(String id, String password) {
        JSONObject shop = id == null ? null : shops.get(id);
        return shop != null && shop.optString("shop_password").equals(password) ? shop : null;
    }

    /**
     * The login answer: the shop with its survey, links pointing at this server.
     */
    private static JSONObject shopInfo(HttpExchange exchange, JSONObject shop) throws JSONException {
        String server = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        return new JSONObject(shop.toString().replace("{server}", server)).put("status_code", 200);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static Map<String, String> masked(Map<String, String> params) {
        Map<String, String> copy = new LinkedHashMap<>(params);
        for (Iterator<Map.Entry<String, String>> it = copy.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().contains("password")) {
                entry.setValue("***");
            }
        }
        return copy;
    }

    private static String form(String action, String... fields) {
        StringBuilder html = new StringBuilder("<form method=\"post\" action=\"" + action + "\">");
        for (String field : fields) {
            html.append("<p><label>").append(field.replace('_', ' ')).append(" <input name=\"").append(field)
                    .append(field.contains("password") ? "\" type=\"password" : "").append("\"></label></p>");
        }
        return html.append("<p><button type=\"submit\">Send</button></p></form>").toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString());
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println("[stub]   -> " + status + " " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
    }
}
