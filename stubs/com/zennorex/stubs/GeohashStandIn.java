package com.zennorex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for geohash.org (reached through stubs/hosts): GET /?q=LAT,LON&format=url&redirect=0
 * answers the location's URL, http://geohash.org/HASH, with the real 11-character geohash of the
 * point.
 */
public class GeohashStandIn implements HttpHandler {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String point = query.replaceAll(".*\\bq=([^&]*).*", "$1");
        String[] parts = point.split(",");
        byte[] body = ("http://geohash.org/" + geohash(Double.parseDouble(parts[0]),
                Double.parseDouble(parts[1]), 11)).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Interleaves longitude and latitude halvings, five bits to a base-32 character. */
    static String geohash(double latitude, double longitude, int length) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < length) {
            double[] range = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
