/*
 * Uploads locally stored threat events to a configured server, one request per event, and marks an
 * event reported only after its upload succeeds. A caller starts it through startReporting.
 * onHandleIntent then checks connectivity, reads the API address, registers the device if needed,
 * and walks the events loaded from ThreatEventDao. The switch turns each event type into a
 * violation category, a message and a hash, and reportViolation builds a ViolationReporter for
 * that single upload. Events whose upload fails, or whose type has no case, stay unmarked, so the
 * next run reads them again.
 */
package com.zennorex.active.shield.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.active.shield.setup.ServerRegistrationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

import unnamed.ConnectivityHelper;
import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.DeviceIdentity;
import unnamed.ViolationReporter;
import unnamed.ViolationEventType;

public class ReportViolationService extends IntentService {

    private final static String TAG = ReportViolationService.class.getSimpleName();

    /**
     * Each call sends one intent and IntentService queues them, so calls made back to back run
     * full upload passes one after another rather than in parallel. Events marked by an earlier
     * pass are skipped by later ones.
     */
    public static void startReporting(Context context) {
        Intent i = new Intent(context, ReportViolationService.class);
        context.startService(i);
    }

    public ReportViolationService() {
        super("ReportViolationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the blocking network and database calls
        // below are allowed here; a null intent does nothing.
        if (intent != null) {
            // With no connection every upload would fail, so the pass ends before touching
            // registration or the event store, and all events stay as they were for the next
            // start.
            if (!ConnectivityHelper.isConnected(getApplicationContext())) {
                return;
            }
            final String serverAddress = ServerPreferences.getApiUrl(getApplicationContext());

            // Without a configured API URL there is nowhere to send reports, so the pass ends
            // here.
            if (serverAddress == null) {
                return;
            }

            ServerRegistrationManager manager = new ServerRegistrationManager(getApplicationContext());
            // Registration is tried at most once per pass. A JSON or I/O failure is only logged,
            // and the second isRegistered check below decides whether to go on.
            if (!manager.isRegistered()) {
                try {
                    manager.register(false);
                } catch (JSONException
                        | IOException e) {
                    Logger.e(TAG, "", e);
                }
            }

            // Checked again because register may have failed or thrown; an unregistered device
            // sends nothing in this pass.
            if (!manager.isRegistered()) {
                return;
            }

            ThreatEventDao eventDao = new ThreatEventDao(getApplicationContext());
            ArrayList<ThreatEvent> events = eventDao.getAllEvents(true);

            // The list is read once up front, so events stored while this loop runs wait for the
            // next pass.
            for (int i = 0; i < events.size(); i++) {
                // Events already marked as reported are skipped, so repeated passes only send what
                // has not yet been confirmed.
                if (events.get(i).isReported()) {
                    continue;
                }
                // These are declared without values. Every case that reads one of them assigns it
                // first, and the default case only sets reported.
                String hash;
                String name;
                String certHash;
                boolean reported;

                // An event without a location is sent with hasLocation false and both coordinates
                // at zero. The flag, not the zero values, is what sets it apart from a real
                // position at 0,0.
                boolean hasLocation = false;
                double longitude = 0.0f;
                double latitude = 0.0f;
                if (events.get(i).hasLocation()) {
                    hasLocation = true;
                    longitude = events.get(i).getLongitude();
                    latitude = events.get(i).getLatitude();
                }

                // Each case picks the server category (network, malicious app, jailbreak or
                // generic event), the readable message and the hash. Network and app cases take
                // the hash from getExtraOne; the device-state cases from ROOT down send an empty
                // hash.
                switch (events.get(i).getType()) {

                    case WIFI_CONNECTION:
                        hash = events.get(i).getExtraOne();
                        name = events.get(i).getName();

                        // For example, a name of HomeNet gives the message Device connected to not
                        // allowed WiFi - `HomeNet`, and the event's extra-one value is sent as the
                        // hash.
                        String message = String.format("Device connected to not allowed WiFi - `%s`", name);
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2NetworkViolationEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case ROUGE_WIFI:
                        hash = events.get(i).getExtraOne();
                        name = events.get(i).getName();

                        // The extra-one value is used twice here: as the MAC address inside the
                        // text and as the hash field.
                        message = String.format("Device connected to possible rouge WiFi hotspot - %s with mac address %s", name, hash);
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2NetworkViolationEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );

                        break;

                    case PINEAPPLE_WIFI:
                        hash = events.get(i).getExtraOne();
                        message = "Connected to Pineapple WiFi Sport";
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2NetworkViolationEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case NETWORK_MITM:
                        hash = events.get(i).getExtraOne();
                        // getExtraTwo is appended by string concatenation, so a null extra would
                        // appear as the text null in the message.
                        message = "Device is under MITM Attack " + events.get(i).getExtraTwo();
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2NetworkViolationEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case NETWORK_SSL_STRIPPING:
                        hash = events.get(i).getExtraOne();
                        message = "Device is under SSL Strip Attack";
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2NetworkViolationEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case APP_REPACKAGED:
                        hash = events.get(i).getExtraOne();
                        certHash = events.get(i).getExtraTwo();
                        // With name App, hash H and certificate C this yields Installed version of
                        // App (H) with certificate (C)  is repackaged. The certificate hash
                        // travels only inside the message; the hash field carries extra-one.
                        message = String.format(
                                "Installed version of %s (%s) with certificate (%s)  is repackaged",
                                events.get(i).getName(), hash, certHash);
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2MaliciousAppDetectedEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;
                    case MALICIOUS_IP:
                        hash = events.get(i).getExtraOne();
                        // No message is built for this type: the extra-one value is sent both as
                        // the message and as the hash.
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2NetworkViolationEvent,
                                events.get(i).getExtraOne(),
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case MALWARE:
                        hash = events.get(i).getExtraOne();
                        message = String.format(
                                "Installed version of %s (%s)  is Suspicious",
                                events.get(i).getName(), hash);
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2MaliciousAppDetectedEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case CAPTIVE_PORTAL:
                        hash = events.get(i).getExtraOne();
                        message = String.format("Device is behind Captive Portal - `%s`", events.get(i).getName());
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2NetworkViolationEvent,
                                message,
                                hash,
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case ROOT:
                        // Device-state cases carry fixed text and an empty hash. Only the category
                        // differs: ROOT maps to the jailbreak category and the cases after it map
                        // to the generic event category.
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2JailbreakEvent,
                                "Device is Rooted",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case STAGE_FRIGHT:
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2Event,
                                "Device is vulnerable to StageFright bug",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case DEVICE_ENCRYPTED:
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2Event,
                                "Device is not encrypted!",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case DEV_MODE_ENABLED:
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2Event,
                                "Device has developer mode enabled",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case USB_DEBUGGING_ENABLED:
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2Event,
                                "USB Debugging Enabled - Susceptible for USB Exploit",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;

                    case PORT_SCANNING:
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2Event,
                                "Device was being port scanned!",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;
                    case OUT_OF_DATE_OS:
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2Event,
                                "Device has out dated OS Version",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;
                    case UNKNOWN_SOURCE_INSTALLATION:
                        reported = reportViolation(
                                serverAddress,
                                ViolationEventType.WR2Event,
                                "Untrusted/malicious apps maybe installed from unknown sources",
                                "",
                                new Date(events.get(i).getTimestamp()),
                                hasLocation, longitude, latitude
                        );
                        break;
                    // Types without a case are never sent. Leaving reported false keeps them
                    // unmarked, so they are read again and skipped again on every pass.
                    default:
                        reported = false;
                }

                // Marking happens only after a successful upload, so a rejected request or an
                // exception leaves the event to be retried on the next service start.
                if (reported) {
                    eventDao.markReported(events.get(i).getId(), true);
                }

            }
        }
    }

    /**
     * Sends one violation and returns true only if the reporter confirms it. Any JSON or I/O
     * exception is logged and turned into false, and the caller treats that the same as a rejected
     * upload.
     */
    public boolean reportViolation(String serverAddress,
                                   ViolationEventType type,
                                   String message,
                                   String hash,
                                   Date date,
                                   boolean hasLocation,
                                   double longitude,
                                   double latitude) {
        // A new reporter is built for every event, and each time it reads the device identifier
        // from DeviceIdentity.
        ViolationReporter reporter = new ViolationReporter(getApplicationContext(),
                serverAddress,
                DeviceIdentity.getIdentifier(getApplicationContext()));
        boolean reported = false;
        try {
            // The coordinates are passed as latitude then longitude, which is the reverse of this
            // method's own parameter order.
            reported = reporter.reportViolation(type, message, hash, date, hasLocation, latitude, longitude);

            if (reported) {
                Logger.d("violation reported " + type.getEventName());
            } else {
                Logger.d("violation not reported " + type.getEventName());
            }
        } catch (JSONException
                | IOException e) {
            Logger.e(TAG, "", e);
        }
        return reported;
    }
}
