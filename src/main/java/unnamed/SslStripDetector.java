package unnamed;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the strip-check page over plain HTTP. Its links all point to https:// addresses, so a
 * link that arrives as http:// was rewritten on the way: the network strips SSL. A page that can't
 * be fetched counts as no stripping.
 */
public class SslStripDetector {
    private static final String CHECK_URL = "http://portal.example/home/strip_check";
    private static final Pattern LINK = Pattern.compile("href=\"([^\"]*)\"");

    public boolean detect() {
        try {
            HttpResponse response = ConnectivityHelper.get(CHECK_URL);
            if (response.statusCode != 200) {
                return false;
            }
            Matcher link = LINK.matcher(response.body);
            while (link.find()) {
                if (link.group(1).startsWith("http://")) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.warn("SslStripDetector", "check failed", e);
        }
        return false;
    }
}
