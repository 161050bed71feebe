/*
 * Turns a list of threat events into a trust score between 8 and 98 and maps that score to a risk
 * level. computeScore starts from 98, subtracts a fixed penalty per event, adds a free-memory
 * ratio and clamps the result. Each event counts on its own, so repeated events of one type lower
 * the score again each time.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class TrustScorer {
    private Context context;

    public TrustScorer(Context context) {
        this.context = context;
    }

    public float computeScore(ArrayList<ThreatEvent> threatEvents) {
        float score = 98.0f;

        for (int i = 0; i < threatEvents.size(); i++) {
            // Types with no case here cost nothing; for example, ROOT (84) plus MALWARE (40) gives
            // 98 - 124 = -26, and after the memory factor is added the result is clamped to 8.
            switch (threatEvents.get(i).getType()) {
                case NETWORK_MITM:
                    score -= 63;
                    break;

                case NETWORK_SSL_STRIPPING:
                    score -= 63;
                    break;

                case MALICIOUS_IP:
                    score -= 63;
                    break;

                case CAPTIVE_PORTAL:
                    score -= 35;
                    break;

                case WIFI_CONNECTION:
                    score -= 35;
                    break;

                case PINEAPPLE_WIFI:
                    score -= 35;
                    break;

                case APP_REPACKAGED:
                    score -= 50;
                    break;

                case MALWARE:
                    score -= 40;
                    break;

                case ROOT:
                    score -= 84;
                    break;

                case USB_DEBUGGING_ENABLED:
                    score -= 35;
                    break;
                case ROUGE_WIFI:
                    score -= 35;
                    break;

                case STAGE_FRIGHT:
                    score -= 63;
                    break;
                case PORT_SCANNING:
                    score -= 35;
                    break;
                case UNKNOWN_SOURCE_INSTALLATION:
                    score -= 35;
                    break;
                case DEVICE_ENCRYPTED:
                    score -= 35;
                    break;
                case SCREEN_PASS_CODE_NOT_PRESENT:
                    score -= 35;
                    break;
                case DEV_MODE_ENABLED:
                    score -= 35;
                    break;
                case OUT_OF_DATE_OS:
                    score -= 35;
                    break;
                case FAKE_SSL_CERTIFICATES:
                    score -= 45;
                    break;
                case DEVICE_ADMIN_LIST:
                    score -= 35;
                    break;
            }
        }

        // On API 16 and later the factor is free memory over total memory, between 0 and 1, so it
        // moves the score by at most one point; with no events, 98 plus the factor is clamped back
        // to 98.
        score += getMemoryFactor(context);

        // check limits
        if (score < 8.0f) score = 8.0f;
        // The lower clamp runs first, so callers only ever see values from 8 to 98.
        if (score > 98.0f) score = 98.0f;

        return score;
    }


    public static RiskLevel toTrustLevel(float score) {
        // A score of exactly 50 fails both tests and falls through to HIGH, as does 80 and above;
        // for example, 65 gives MEDIUM.
        if (score < 50.0f) {
            return RiskLevel.LOW;
        }

        if (score > 50.0f && score < 80.0f) {
            return RiskLevel.MEDIUM;
        }

        return RiskLevel.HIGH;
    }

    /**
     * Queries the system activity manager each time and returns a ratio added directly to the
     * score.
     */
    public static float getMemoryFactor(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        if (TrustScorer.isJellyBeanOrNewer()) {
            // totalMem is only available from API 16 on
            return (float) mi.availMem / mi.totalMem;
        } else {
            // Before API 16 the denominator is availMem + 300, which for memory in bytes comes out
            // just below 1; for example, 1,000,000 / 1,000,300 ≈ 0.9997.
            return (float) mi.availMem / (mi.availMem + 300);
        }
    }

    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
