package com.zennorex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the product's servers: the management server (the API URL saved at activation,
 * http://shield.example.com, whose API is under /api/v1/) and the fixed hosts
 * attack.activation-service.example, ko.activation-service.example, reports.example, portal.example
 * and server.example. HTTP on 80 and HTTPS on 443 (key from the -Djavax.net.ssl.trustStore file),
 * bound to the address the hosts file gives for shield.example.com. Endpoints are told apart by
 * path, whatever the host; answers come from stubs/standin-data.json, and it keeps what it receives.
 * Requests to geohash.org and the AWS hosts go to GeohashStandIn and AwsStandIn.
 */
public final class StandInServer {
    /** One request as received; data holds the raw body bytes (uploads). */
    public static final class Request {
        public final String method, host, path, query, body;
        public final byte[] data;

        Request(String method, String host, String path, String query, byte[] data) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.data = data;
            this.body = new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            String shown = method.equals("PUT") || body.length() > 500 ? data.length + " bytes" : body;
            return method + " " + host + path + (query == null ? "" : "?" + query) + (shown.isEmpty() ? "" : "  " + shown);
        }
    }

    private static final List<Request> received = new ArrayList<>();
    private static final Map<String, Object[]> answers = new HashMap<>();
    private static final List<String[]> analyses = new ArrayList<>();
    private static JSONObject data;
    private static Thread keeper;
    /** SHA-256 of the certificate the HTTPS side serves (answered at /home/cert_check for MitmProbe). */
    private static String certificate;
    private static final AwsStandIn aws = new AwsStandIn();

    private StandInServer() {
    }

    /** Starts the server once; a server left by another Robolectric sandbox is stopped first. */
    public static synchronized void start() {
        if (keeper != null && keeper.isAlive()) {
            return;
        }
        try {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("standin-server")) {
                    t.interrupt();
                    t.join();
                }
            }
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin-data.json")), StandardCharsets.UTF_8));
            InetAddress address = InetAddress.getByName("shield.example.com");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            certificate = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                    .digest(keys.getCertificate("standin").getEncoded())));
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            final HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", StandInServer::handle);
                server.start();
            }
            keeper = new Thread(() -> {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    http.stop(0);
                    https.stop(0);
                }
            }, "standin-server");
            keeper.setDaemon(true);
            keeper.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }

    /** Makes every path ending with the given one answer so, until reset(). */
    public static synchronized void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    public static synchronized void reset() {
        answers.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String to = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        if (to.startsWith("geohash.org") || to.matches(".*\\.amazonaws\\.com(:\\d+)?")) {
            // AWS and geohash.org: their own stand-ins
            (to.startsWith("geohash.org") ? new GeohashStandIn() : aws).handle(exchange);
            return;
        }
        URI uri = exchange.getRequestURI();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
            in.write(buffer, 0, n);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        Request request = new Request(exchange.getRequestMethod(), host == null ? "" : host.replaceFirst(":\\d+$", ""),
                uri.getRawPath(), uri.getRawQuery(), in.toByteArray());
        Object[] answer;
        synchronized (StandInServer.class) {
            received.add(request);
            answer = null;
            for (Map.Entry<String, Object[]> entry : answers.entrySet()) {
                if (request.path.endsWith(entry.getKey())) {
                    answer = entry.getValue();
                }
            }
            if (answer == null) {
                try {
                    answer = route(request);
                } catch (JSONException | RuntimeException e) {
                    answer = new Object[] {400, String.valueOf(e)};
                }
            }
        }
        byte[] out = answer[1] instanceof byte[] ? (byte[]) answer[1] : String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer[1] instanceof byte[] ? "application/octet-stream"
                : request.path.endsWith("strip_check") ? "text/html" : "application/json");
        int status = (Integer) answer[0];
        exchange.sendResponseHeaders(status, status == 204 || out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The answer to one request: {status, body (String or byte[])}. */
    private static Object[] route(Request request) throws JSONException, IOException {
        String path = request.path.replaceAll("/+", "/");
        String endpoint = path.startsWith("/api/v1/") ? path.substring(8) : path;
        Map<String, String> query = new HashMap<>();
        for (String pair : request.query == null ? new String[0] : request.query.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String saved = new JSONObject().put("status", "saved").toString();
        JSONObject dbFile = data.getJSONObject("mal_ip");
        if (request.method.equals("PUT")) {
            return new Object[] {200, saved};
        }
        switch (request.method + " " + endpoint) {
            case "POST workspace/signin":
                String email = new JSONObject(request.body).getString("email");
                JSONArray users = data.getJSONArray("users");
                boolean user = false;
                for (int i = 0; i < users.length(); i++) {
                    user |= users.getString(i).equalsIgnoreCase(email);
                }
                return known(user, saved, "unknown account");
            case "GET workspace/company":
                JSONObject company = data.getJSONObject("companies").optJSONObject(String.valueOf(query.get("code")));
                return known(company != null, String.valueOf(company), "invalid activation code");
            case "GET device/recover_udid":
                JSONArray devices = data.getJSONArray("devices");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    if (device.getString("macaddress").equalsIgnoreCase(query.get("macaddress"))
                            && device.getString("serialnumber").equals(query.get("serialnumber"))) {
                        return new Object[] {200, new JSONObject().put("Udid", device.getString("Udid"))
                                .put("UserEmailAddress", device.getString("UserEmailAddress")).toString()};
                    }
                }
                return known(false, null, "no such device");
            case "GET workspace/workspace_policy":
                return new Object[] {200, data.getJSONArray("policy").toString()};
            case "GET workspace/get_Settings":
                return new Object[] {200, data.getJSONObject("settings").toString()};
            case "GET workspace/mal_ip":
                return new Object[] {200, new JSONObject().put("url", dbFile.getString("url")).toString()};
            case "POST workspace/agent_status":
            case "POST device/register":
            case "POST mdm/no_mdm":
            case "POST workspace/heartbeat":
            case "POST workspace/add_violation_alert":
            case "POST workspace/network":
            case "POST dl/apps":
                return new Object[] {200, saved};
            case "POST workspace/app_analyze_bulk":
                JSONArray apps = new JSONArray(new JSONObject(request.body).getString("data"));
                JSONArray submitted = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    analyses.add(new String[] {app.getString("BundleID"), app.getString("Version")});
                    submitted.put(new JSONObject().put("status", "success").put("bundle_id", app.getString("BundleID"))
                            .put("appid", "app-" + analyses.size()).put("version", app.getString("Version")));
                }
                return new Object[] {200, submitted.toString()};
            case "GET mdm/analyze_level":
                String appId = String.valueOf(query.get("appid"));
                int index = appId.startsWith("app-") ? Integer.parseInt(appId.substring(4)) - 1 : -1;
                if (index < 0 || index >= analyses.size()) {
                    return new Object[] {200, new JSONObject().put("status", "error").put("error", "unknown appid").toString()};
                }
                String[] app = analyses.get(index);
                String threat = data.getJSONObject("app_threats").optString(app[0], "low");
                return new Object[] {200, new JSONObject().put("status", "success").put("threat", threat)
                        .put("html", "<html><body><p>" + app[0] + " " + app[1] + ": " + threat + "</p></body></html>")
                        .put("cert_info", data.getJSONObject("app_certs").opt(app[0]) == null ? JSONObject.NULL
                                : data.getJSONObject("app_certs").get(app[0])).toString()};
            case "POST workspace/vt_report":
                JSONArray shas = new JSONArray(new JSONObject(request.body).getString("sha"));
                JSONArray reports = new JSONArray();
                for (int i = 0; i < shas.length(); i++) {
                    reports.put(new JSONObject().put("status", "success").put("sha256", shas.getString(i))
                            .put("positive", data.getJSONObject("hash_reports").optInt(shas.getString(i), 0)).put("total", 60));
                }
                return new Object[] {200, reports.toString()};
            case "GET /home/strip_check":
                return new Object[] {200, data.getString("strip_check")};
            case "GET /home/cert_check":
                return new Object[] {200, certificate};
            case "GET /generate_204":
                return new Object[] {204, ""};
        }
        if (request.method.equals("GET") && path.equals(URI.create(dbFile.getString("url")).getPath())
                && Files.exists(Paths.get(dbFile.getString("file")))) {
            return new Object[] {200, Files.readAllBytes(Paths.get(dbFile.getString("file")))};
        }
        return known(false, null, "no such endpoint");
    }

    private static Object[] known(boolean found, String body, String error) throws JSONException {
        return found ? new Object[] {200, body} : new Object[] {404, new JSONObject().put("error", error).toString()};
    }
}
