package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the check server for an empty 204 answer over plain HTTP without following redirects. A
 * network that answers anything else (a redirect or a login page) holds a captive portal. A
 * network error counts as no portal.
 */
public class CaptivePortalProbe {
    private static final String PROBE_URL = "http://portal.example/generate_204";

    public boolean probe() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PROBE_URL).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            try {
                return connection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.warn("CaptivePortalProbe", "probe failed", e);
            return false;
        }
    }
}
