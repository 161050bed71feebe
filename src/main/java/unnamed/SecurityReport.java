/*
 * Builds a security summary from stored threat events. evaluate reads every event and sorts
 * network, app and root threats into three JSON arrays with matching flags. It then asks
 * TrustScorer for a score and maps that score to a risk level, a display color and a label. The
 * getters return zero, empty or default values until evaluate has run. evaluate adds to the arrays
 * without clearing them, so each call appends the events again. close releases the event store
 * that evaluate reads.
 */
package unnamed;

import android.content.Context;

import com.zennorex.active.shield.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityReport {

    /*** primary data ***/
    boolean hasNetworkThreat = false;
    boolean hasAppThreat = false;
    boolean hasRootThreat = false;
    float score;
    /**
     * Stays UNKNOWN, with an empty label and color 0, until evaluate runs.
     */
    RiskLevel trustLevel = RiskLevel.UNKNOWN;
    String trustLabel = "";
    ThreatEventDao eventDao;


    /**
     * Each array holds only the events whose toJson produced at least one key.
     */
    JSONArray appThreats;
    JSONArray networkThreats;
    JSONArray deviceThreats;


    TrustScorer scorer;

    /*** resources ***/
    Context context;

    /*** colors ***/
    int color;

    public SecurityReport(Context context) {
        eventDao = new ThreatEventDao(context);
        this.context = context;
        scorer = new TrustScorer(context);
        appThreats = new JSONArray();
        networkThreats = new JSONArray();
        deviceThreats = new JSONArray();
    }

    /**
     * evaluate gathered data
     *
     * @throws JSONException
     */
    public void evaluate() throws JSONException {
        // The same list drives both the grouping below and the score, so every returned event
        // counts toward the score, even if it falls in none of the three groups.
        ArrayList<ThreatEvent> events = eventDao.getAllEvents(false);

        for (int i = 0; i < events.size(); i++) {
            // identify network threats
            if (events.get(i).getType() == ThreatType.NETWORK_MITM ||
                    events.get(i).getType() == ThreatType.MALICIOUS_IP ||
                    events.get(i).getType() == ThreatType.CAPTIVE_PORTAL ||
                    events.get(i).getType() == ThreatType.NETWORK_SSL_STRIPPING ||
                    events.get(i).getType() == ThreatType.PINEAPPLE_WIFI) {

                hasNetworkThreat = true;

                JSONObject eventJSON = events.get(i).toJson();
                // An event whose JSON has no keys still sets the flag but is left out of the
                // array.
                if (eventJSON.keys().hasNext())
                    networkThreats.put(eventJSON);
            }

            // identify app threats
            if (events.get(i).getType() == ThreatType.APP_REPACKAGED ||
                    events.get(i).getType() == ThreatType.MALWARE) {

                hasAppThreat = true;

                JSONObject eventJSON = events.get(i).toJson();
                if (eventJSON.keys().hasNext())
                    appThreats.put(eventJSON);
            }

            // identify rooted devices
            if (events.get(i).getType() == ThreatType.ROOT) {
                hasRootThreat = true;

                JSONObject eventJSON = events.get(i).toJson();
                if (eventJSON.keys().hasNext())
                    deviceThreats.put(eventJSON);
            }
        }


        score = scorer.computeScore(events);

        this.trustLevel = TrustScorer.toTrustLevel(score);
        switch (trustLevel) {
            case UNKNOWN:
                color = context.getResources().getColor(android.R.color.darker_gray);
                break;

            case LOW:
                color = context.getResources().getColor(R.color.low_trust_card_color_dark);
                // The label names risk, the inverse of trust: LOW trust shows "High" and HIGH
                // trust shows "Low".
                this.trustLabel = "High";
                break;

            case MEDIUM:
                color = context.getResources().getColor(R.color.medium_trust_card_color_dark);
                this.trustLabel = "Medium";
                break;

            case HIGH:
                color = context.getResources().getColor(R.color.high_trust_card_color_dark);
                this.trustLabel = "Low";
                break;
        }
    }

    /**
     * get device security score
     */
    public float getScore() {
        return score;
    }


    public String getColorHex() {
        // Masks off the alpha byte and prints six hex digits; for example, 0xFF336699 gives
        // "#336699", and color 0 before evaluate gives "#000000".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public int getRiskColor() {
        return color;
    }


    public String getTrustLabel() {
        return trustLabel;
    }


    /**
     * get threats as json
     */
    public JSONObject getThreatsJson() {
        // All three keys are present, each holding an array that may be empty.
        JSONObject threats = new JSONObject();
        try {
            threats.put("application_threat", appThreats);
            threats.put("network_threat", networkThreats);
            threats.put("device_threat", deviceThreats);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return threats;
    }


    /**
     * Closes the event store that evaluate reads from, so call it once the report has been
     * evaluated.
     */
    public void close() {
        this.eventDao.close();
    }

}
