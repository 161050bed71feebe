/*
 * Recomputes the main screen's threat summary. On the handler's looper it reads every stored
 * threat event, sets the activity's network, app and device flags and its event count, and scores
 * the events. It then posts to the activity's uiHandler, which turns the score into a trust level,
 * relabels the Learn More button and switches the screen state. The flags and eventCount are
 * written on this handler's thread, while riskScore and riskLevel are written on the UI handler's
 * thread.
 */
package com.zennorex.active.shield;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;
import unnamed.TrustScorer;

final class MainActivityHandler extends Handler {

    final MainActivity activity;

    public MainActivityHandler(MainActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // All three flags are cleared before the scan, so a category with no stored events left
        // ends up false instead of keeping an earlier true.
        activity.hasNetworkThreat = false;
        activity.hasAppThreat = false;
        activity.hasDeviceThreat = false;
        // A new DAO and scorer are made for each message, and the DAO is closed only after the
        // score has been computed from the loaded events.
        ThreatEventDao threatStore = new ThreatEventDao(activity.getApplicationContext());
        TrustScorer scorer = new TrustScorer(activity.getApplicationContext());
        ArrayList<ThreatEvent> events = threatStore.getAllEvents(false);
        // Types missing from all three lists set no flag but still count toward eventCount and the
        // score.
        for (int index = 0; index < events.size(); index++) {
            // The three type lists share no member, so each event sets at most one flag; for
            // example a ROOT event sets only hasDeviceThreat.
            if (events.get(index).getType() == ThreatType.NETWORK_MITM ||
                    events.get(index).getType() == ThreatType.MALICIOUS_IP ||
                    events.get(index).getType() == ThreatType.NETWORK_SSL_STRIPPING ||
                    events.get(index).getType() == ThreatType.CAPTIVE_PORTAL ||
                    events.get(index).getType() == ThreatType.PINEAPPLE_WIFI ||
                    events.get(index).getType() == ThreatType.WIFI_CONNECTION ||
                    events.get(index).getType() == ThreatType.ROUGE_WIFI ||
                    events.get(index).getType() == ThreatType.PORT_SCANNING) {
                activity.hasNetworkThreat = true;
            }
            if (
                    events.get(index).getType() == ThreatType.APP_REPACKAGED ||
                            events.get(index).getType() == ThreatType.MALWARE) {
                activity.hasAppThreat = true;
            }
            if (
                    events.get(index).getType() == ThreatType.ROOT ||
                            events.get(index).getType() == ThreatType.USB_DEBUGGING_ENABLED ||
                            events.get(index).getType() == ThreatType.STAGE_FRIGHT ||
                            events.get(index).getType() == ThreatType.UNKNOWN_SOURCE_INSTALLATION ||
                            events.get(index).getType() == ThreatType.DEVICE_ENCRYPTED ||
                            events.get(index).getType() == ThreatType.SCREEN_PASS_CODE_NOT_PRESENT ||
                            events.get(index).getType() == ThreatType.DEV_MODE_ENABLED ||
                            events.get(index).getType() == ThreatType.OUT_OF_DATE_OS ||
                            events.get(index).getType() == ThreatType.FAKE_SSL_CERTIFICATES ||
                            events.get(index).getType() == ThreatType.DEVICE_ADMIN_LIST ||
                            events.get(index).getType() == ThreatType.THIRD_PARTY_STORES) {
                activity.hasDeviceThreat = true;
            }
        }
        // eventCount becomes the total number of stored events of every type.
        activity.eventCount = events.size();
        // The score is computed here, off the UI thread, and captured as a final for the posted
        // Runnable.
        final float score = scorer.computeScore(events);
        threatStore.close();
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.riskScore = score;
                activity.riskLevel = TrustScorer.toTrustLevel(activity.riskScore);
                // For example 3 stored events give "Learn More (3)", and 0 give the plain label.
                if (activity.eventCount > 0) {
                    activity.learnMoreButton.setText(String.format("Learn More (%d)", activity.eventCount));
                } else {
                    activity.learnMoreButton.setText("Learn More");
                }

                // A level other than LOW, MEDIUM or HIGH, such as UNKNOWN, matches no case and
                // leaves the screen state as it was.
                switch (activity.riskLevel) {
                    case LOW:
                        activity.setLowTrustState(score);
                        break;
                    case MEDIUM:
                        activity.setMediumTrustState(score);
                        break;
                    case HIGH:
                        activity.setHighTrustState(score);
                        break;
                }
            }
        });
    }
}
