package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Asks the check server over HTTPS for the SHA-256 fingerprint of the certificate it serves and
 * compares it with the certificate this connection was given. When they differ, someone between
 * the device and the server presented its own (device-trusted) certificate: the traffic is
 * intercepted. A network error counts as no interception.
 */
public class MitmProbe {
    private static final String CHECK_URL = "https://portal.example/home/cert_check";
    private String details;

    public boolean detect() {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(CHECK_URL).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() != 200) {
                    return false;
                }
                String served = new Scanner(connection.getInputStream(), "UTF-8")
                        .useDelimiter("\\A").next().trim();
                X509Certificate seen = (X509Certificate) connection.getServerCertificates()[0];
                String fingerprint = fingerprint(seen);
                if (!fingerprint.equalsIgnoreCase(served)) {
                    details = "certificate " + seen.getSubjectX500Principal().getName() + " issued by "
                            + seen.getIssuerX500Principal().getName() + " (SHA-256 " + fingerprint + ")";
                    return true;
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | GeneralSecurityException | NoSuchElementException e) {
            Logger.warn("MitmProbe", "check failed", e);
        }
        return false;
    }

    /** The intercepting certificate of the last positive detect. */
    public String getDetails() {
        return details;
    }

    private static String fingerprint(X509Certificate certificate) throws GeneralSecurityException {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest(certificate.getEncoded())));
    }
}
