package com.zennorex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for Amazon Cognito identity, STS and DynamoDB (the hosts cognito-identity.us-east-1.amazonaws.com,
 * sts.amazonaws.com, dynamodb.us-east-1.amazonaws.com, reached through stubs/hosts), for the real
 * aws-android-sdk client: identities and temporary credentials are answered plainly (nothing is
 * checked), and DynamoDB keeps its tables in memory with the calls the mapper sends: GetItem,
 * UpdateItem (save) and Query with EQ and BEGINS_WITH.
 */
public class AwsStandIn implements HttpHandler {
    /** table name to (key JSON to item). */
    private final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String body = read(exchange.getRequestBody());
        try {
            if (host.startsWith("sts.")) {
                send(exchange, 200, "text/xml", assumeRole());
            } else if (target != null) {
                String operation = target.substring(target.indexOf('.') + 1);
                JSONObject request = new JSONObject(body);
                JSONObject answer = host.startsWith("cognito-identity.") ? cognito(operation, request)
                        : dynamo(operation, request);
                send(exchange, 200, "application/x-amz-json-1.0", answer.toString());
            } else {
                send(exchange, 400, "text/plain", "unknown call");
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/x-amz-json-1.0",
                    "{\"__type\":\"SerializationException\",\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private JSONObject cognito(String operation, JSONObject request) throws JSONException {
        String identity = request.optString("IdentityId", "us-east-1:" + UUID.randomUUID());
        JSONObject answer = new JSONObject().put("IdentityId", identity);
        if (operation.equals("GetOpenIdToken")) {
            answer.put("Token", UUID.randomUUID().toString());
        } else if (operation.equals("GetCredentialsForIdentity")) {
            answer.put("Credentials", new JSONObject().put("AccessKeyId", "STANDIN")
                    .put("SecretKey", UUID.randomUUID().toString()).put("SessionToken", UUID.randomUUID().toString())
                    .put("Expiration", System.currentTimeMillis() / 1000 + 3600));
        }
        return answer;
    }

    private String assumeRole() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                + "<AssumeRoleWithWebIdentityResult><Credentials><AccessKeyId>STANDIN</AccessKeyId>"
                + "<SecretAccessKey>" + UUID.randomUUID() + "</SecretAccessKey><SessionToken>" + UUID.randomUUID()
                + "</SessionToken><Expiration>" + iso.format(new Date(System.currentTimeMillis() + 3600000))
                + "</Expiration></Credentials></AssumeRoleWithWebIdentityResult></AssumeRoleWithWebIdentityResponse>";
    }

    private JSONObject dynamo(String operation, JSONObject request) throws JSONException {
        Map<String, JSONObject> table = tables.get(request.getString("TableName"));
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(request.getString("TableName"), table);
        }
        JSONObject answer = new JSONObject();
        if (operation.equals("GetItem")) {
            JSONObject item = table.get(keyOf(request.getJSONObject("Key")));
            if (item != null) {
                answer.put("Item", item);
            }
        } else if (operation.equals("UpdateItem")) {
            JSONObject key = request.getJSONObject("Key");
            JSONObject item = table.get(keyOf(key));
            item = item != null ? item : new JSONObject(key.toString());
            JSONObject updates = request.optJSONObject("AttributeUpdates");
            for (Iterator<String> names = updates != null ? updates.keys() : new JSONObject().keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject update = updates.getJSONObject(name);
                if ("DELETE".equals(update.optString("Action"))) {
                    item.remove(name);
                } else {
                    item.put(name, update.getJSONObject("Value"));
                }
            }
            table.put(keyOf(key), item);
            if ("ALL_NEW".equals(request.optString("ReturnValues"))) {
                answer.put("Attributes", item);
            }
        } else if (operation.equals("Query")) {
            JSONArray items = new JSONArray();
            JSONObject conditions = request.getJSONObject("KeyConditions");
            for (JSONObject item : table.values()) {
                if (matches(item, conditions)) {
                    items.put(item);
                }
            }
            answer.put("Items", items).put("Count", items.length()).put("ScannedCount", items.length());
        } else {
            throw new JSONException("unsupported operation " + operation);
        }
        return answer;
    }

    private static boolean matches(JSONObject item, JSONObject conditions) throws JSONException {
        for (Iterator<String> names = conditions.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject condition = conditions.getJSONObject(name);
            String wanted = condition.getJSONArray("AttributeValueList").getJSONObject(0).optString("S");
            JSONObject value = item.optJSONObject(name);
            String actual = value == null ? null : value.optString("S", null);
            String operator = condition.getString("ComparisonOperator");
            if (actual == null || (operator.equals("EQ") && !actual.equals(wanted))
                    || (operator.equals("BEGINS_WITH") && !actual.startsWith(wanted))) {
                return false;
            }
        }
        return true;
    }

    private static String keyOf(JSONObject key) {
        return key.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
