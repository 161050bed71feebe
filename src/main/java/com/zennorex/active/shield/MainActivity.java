/*
 * Drives the main security dashboard: a risk gauge with trust-level colouring, four category cards
 * that open detail or map screens, a map of nearby Wi-Fi threats, and a dialog for a threat
 * message carried in the launching intent. Risk recalculation is requested by posting empty
 * messages to a handler on a dedicated CalculateRisk thread, triggered on each resume, each new
 * intent and each local "vulnerability" broadcast, while the set*TrustState methods repaint the
 * gauge, risk text and card icons. Location flows from the tracker into onLocation, which stops
 * tracking, hands the fix to the Wi-Fi loader and starts loader 10056, whose results return
 * through onLoadFinished to showWifiMarkers. Markers can only be drawn once both the map and a
 * location fix have arrived, and MapView lifecycle calls are forwarded from the matching activity
 * callbacks.
 */
package com.zennorex.active.shield;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorex.active.shield.network.WiFiData;
import com.zennorex.active.shield.setup.DeviceAdminChecker;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.active.shield.view.CategoryCardView;
import com.zennorex.active.shield.view.RiskGaugeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppAnalysisRequestDao;
import unnamed.ConnectivityHelper;
import unnamed.DeviceIdentity;
import unnamed.DialogButtonListener;
import unnamed.DialogCancelListener;
import unnamed.LocationUpdateListener;
import unnamed.LocationTracker;
import unnamed.RiskLevel;
import unnamed.SimpleDialogBuilder;
import unnamed.SimpleDialogFactory;
import unnamed.ThreatType;

public class MainActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks, WiFiLoaderCallbacks,
        OnMapReadyCallback, DialogButtonListener, DialogCancelListener,LocationUpdateListener{
    /**
     * Set only in onLocation and read by showWifiMarkers to centre the map, so it stays null until
     * the first fix arrives.
     */
    Location currentLocation;
    /**
     * The "message" bundle from the launching or newest intent; it is cleared to null once its
     * dialog is confirmed or cancelled, so later resumes do not show it again.
     */
    Bundle messageBundle;
    /**
     * Bound to the CalculateRisk thread's looper, so messages it receives are handled off the UI
     * thread.
     */
    MainActivityHandler riskHandler;
    LocationTracker locationProvider;
    WiFiThreatLoader wifiLoader;
    Button learnMoreButton;
    CategoryCardView applicationSecurityCard;
    CategoryCardView networkSecurityCard;
    CategoryCardView deviceIntegrityCard;
    CategoryCardView proximityThreatCard;
    RiskGaugeView riskGauge;
    Toolbar toolbar;
    TextView riskText;
    ImageView learnMoreIcon;
    CardView riskContainer;
    GoogleMap googleMap;
    MapView mapView;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run on the UI thread even
     * when a loader callback arrives from elsewhere.
     */
    Handler uiHandler;
    BroadcastReceiver vulnerabilityReceiver;
    float riskScore = 100;
    /**
     * Forwarded as the "risk" extra to the threat map screen; an enum value goes through the
     * Serializable putExtra overload.
     */
    RiskLevel riskLevel = RiskLevel.UNKNOWN;
    /**
     * Non-null while a threat dialog is pending; showThreatNotification uses this to avoid
     * stacking a second dialog.
     */
    SimpleDialogBuilder notificationDialog = null;
    /**
     * Becomes true once a non-empty Wi-Fi result is drawn and is never reset in this class;
     * together with the permission flag it gates map clicks.
     */
    boolean hasWifiThreats = false;
    /**
     * These three flags pick, per card, whether tintCardIcons uses the trust colour or the neutral
     * accent colour.
     */
    boolean hasNetworkThreat = false;
    boolean hasAppThreat = false;
    boolean hasDeviceThreat = false;
    int eventCount = 0;
    /**
     * Set only in onResume when the fine-location permission is already granted.
     */
    boolean hasLocationPermission = false;

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onLoadFinished(android.content.Loader dataLoader, Object data) {
        // Unchecked cast: the loader's result is expected to be a list of WiFiData, possibly null,
        // which showWifiMarkers tolerates.
        ArrayList<WiFiData> values = (ArrayList<WiFiData>) data;
        showWifiMarkers(dataLoader,values);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_layout);
        // The worker thread lives until onDestroy quits its looper; without that quit it would
        // outlive the activity.
        HandlerThread handlerThread = new HandlerThread("CalculateRisk", Thread.MAX_PRIORITY);
        handlerThread.start();
        riskHandler = new MainActivityHandler(this,handlerThread.getLooper());
        // This activity is passed as the listener, so fixes arrive in onLocation; tracking is only
        // started later, in onResume or after the permission grant.
        locationProvider = new LocationTracker(getApplicationContext(),2000,2000,this);
        // May be null when the activity is opened without a threat message; refreshState checks
        // for that.
        messageBundle = getIntent().getBundleExtra("message");
        uiHandler = new Handler();
        mapView = (MapView) findViewById(R.id.threat_near_by_map);
        // MapView requires the host to forward lifecycle calls; onResume, onPause and onDestroy do
        // the same below.
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously in onMapReady, so googleMap stays null until then.
        mapView.getMapAsync(this);
        wifiLoader = new WiFiThreatLoader(getApplicationContext(),this);
        toolbar = (Toolbar)findViewById(R.id.main_app_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        learnMoreButton = (Button)findViewById(R.id.learn_more);
        riskContainer = (CardView)findViewById(R.id.risk_container);
        riskGauge = (RiskGaugeView)findViewById(R.id.risk_gauge_view);
        learnMoreIcon = (ImageView)findViewById(R.id.learn_more_icon);
        riskText = (TextView)findViewById(R.id.risk_text);
        applicationSecurityCard = (CategoryCardView)findViewById(R.id.application_security_container);
        applicationSecurityCard.setMainTextHeader(getResources().getString(R.string.application_security));
        applicationSecurityCard.setMainSummary(getResources().getString(R.string.application_security_summary));
        applicationSecurityCard.setSideImage(getResources().getDrawable(R.drawable.ic_action_verified));
        applicationSecurityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent threatsDetailIntent = new Intent(getApplicationContext(),ThreatDetailsActivity.class);
                // Events are sent as ThreatType ordinals, so the detail screen's meaning depends
                // on the enum's declaration order; reordering ThreatType changes what each number
                // refers to.
                int[] events =  {ThreatType.APP_REPACKAGED.ordinal(),ThreatType.MALWARE.ordinal()};
                threatsDetailIntent.putExtra("events",events);
                startActivity(threatsDetailIntent);
            }
        });
        networkSecurityCard = (CategoryCardView)findViewById(R.id.network_security_container);
        networkSecurityCard.setMainTextHeader(getResources().getString(R.string.network_security));
        networkSecurityCard.setMainSummary(getResources().getString(R.string.network_security_summary));
        networkSecurityCard.setSideImage(getResources().getDrawable(R.drawable.ic_action_network_security));
        networkSecurityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent threatsDetailIntent = new Intent(getApplicationContext(),ThreatDetailsActivity.class);
                // Eight network categories; together with the application and device lists they
                // make up exactly the list sent by the learn-more button.
                int[] events =  {ThreatType.NETWORK_SSL_STRIPPING.ordinal(),ThreatType.NETWORK_MITM.ordinal(),ThreatType.PINEAPPLE_WIFI.ordinal(),
                        ThreatType.CAPTIVE_PORTAL.ordinal(),ThreatType.MALICIOUS_IP.ordinal(),ThreatType.WIFI_CONNECTION.ordinal(),
                        ThreatType.ROUGE_WIFI.ordinal(),ThreatType.PORT_SCANNING.ordinal()};
                threatsDetailIntent.putExtra("events",events);
                startActivity(threatsDetailIntent);
            }
        });
        deviceIntegrityCard = (CategoryCardView)findViewById(R.id.device_integrity_container);
        deviceIntegrityCard.setMainTextHeader(getResources().getString(R.string.device_integrity));
        deviceIntegrityCard.setMainSummary(getResources().getString(R.string.device_integrity_summary));
        deviceIntegrityCard.setSideImage(getResources().getDrawable(R.drawable.ic_device_integrity));
        deviceIntegrityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent threatsDetailIntent = new Intent(getApplicationContext(),ThreatDetailsActivity.class);
                // Eleven device-integrity categories; 2 + 8 + 11 = 21, matching the learn-more
                // list.
                int[] events =  {ThreatType.ROOT.ordinal(),ThreatType.USB_DEBUGGING_ENABLED.ordinal(),ThreatType.STAGE_FRIGHT.ordinal(),
                        ThreatType.UNKNOWN_SOURCE_INSTALLATION.ordinal(),ThreatType.DEVICE_ENCRYPTED.ordinal(),ThreatType.SCREEN_PASS_CODE_NOT_PRESENT.ordinal(),
                        ThreatType.DEV_MODE_ENABLED.ordinal(),ThreatType.OUT_OF_DATE_OS.ordinal(),
                        ThreatType.FAKE_SSL_CERTIFICATES.ordinal(),ThreatType.DEVICE_ADMIN_LIST.ordinal(),ThreatType.THIRD_PARTY_STORES.ordinal()};
                threatsDetailIntent.putExtra("events",events);
                startActivity(threatsDetailIntent);
            }
        });
        proximityThreatCard = (CategoryCardView)findViewById(R.id.proximity_threat_container);
        proximityThreatCard.setMainTextHeader(getResources().getString(R.string.proximity_threat));
        proximityThreatCard.setMainSummary(getResources().getString(R.string.proximity_threat_summary));
        proximityThreatCard.setSideImage(getResources().getDrawable(R.drawable.ic_action_room));
        proximityThreatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the location permission the click does nothing, since the map screen
                // needs location.
                if(hasLocationPermission) {
                    Intent networkMapActivity = new Intent(getApplicationContext(),NetworkThreatMapActivity.class);
                    networkMapActivity.putExtra("risk",riskLevel);
                    startActivity(networkMapActivity);
                }
            }
        });
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent threatsDetailIntent = new Intent(getApplicationContext(),ThreatDetailsActivity.class);
                // The union of all three card lists, 21 ordinals, so the detail screen shows every
                // category at once.
                int[] events =  {ThreatType.ROOT.ordinal(),ThreatType.NETWORK_SSL_STRIPPING.ordinal(),ThreatType.CAPTIVE_PORTAL.ordinal(),
                        ThreatType.MALICIOUS_IP.ordinal(),ThreatType.PINEAPPLE_WIFI.ordinal(),ThreatType.APP_REPACKAGED.ordinal(),
                        ThreatType.MALWARE.ordinal(), ThreatType.NETWORK_MITM.ordinal(),ThreatType.WIFI_CONNECTION.ordinal(),
                        ThreatType.USB_DEBUGGING_ENABLED.ordinal(),ThreatType.ROUGE_WIFI.ordinal(),ThreatType.STAGE_FRIGHT.ordinal(),
                        ThreatType.PORT_SCANNING.ordinal(),ThreatType.UNKNOWN_SOURCE_INSTALLATION.ordinal(),ThreatType.DEVICE_ENCRYPTED.ordinal(),
                        ThreatType.SCREEN_PASS_CODE_NOT_PRESENT.ordinal(),ThreatType.DEV_MODE_ENABLED.ordinal(),ThreatType.OUT_OF_DATE_OS.ordinal(),
                        ThreatType.FAKE_SSL_CERTIFICATES.ordinal(),ThreatType.DEVICE_ADMIN_LIST.ordinal(),ThreatType.THIRD_PARTY_STORES.ordinal()};
                threatsDetailIntent.putExtra("events",events);
                startActivity(threatsDetailIntent);
            }
        });
        // Any local "vulnerability" broadcast simply requests a new risk calculation; the intent's
        // contents are ignored.
        vulnerabilityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestRiskUpdate();
            }
        };

        IntentFilter vulnerabilityIntentFilter = new IntentFilter("vulnerability");
        // Registered with the local broadcast manager, so only broadcasts sent within this app
        // arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext())
         .registerReceiver(vulnerabilityReceiver,vulnerabilityIntentFilter);

        new ServiceLauncher(getApplicationContext()).startServices();

        // Only warns with a toast; nothing here blocks the screen when location is off.
        checkLocationEnabled();
    }

    /**
     * Builds and shows a single OK dialog from messageBundle; callers must check that the bundle
     * is non-null first, as refreshState does.
     */
    private void showThreatNotification () {
        if(notificationDialog == null) {
            int threatIdentifier = messageBundle.getInt("message_type");
            String threatTitle = null;
            String threatDescription = messageBundle.getString("message_body");

            // The title is chosen by comparing message_type with ThreatCategory ordinals; for
            // example, a type equal to MITM's ordinal gives "MiTM Network Attack", and a type
            // matching none of the six leaves the title null.
            if(threatIdentifier == ThreatCategory.REPACKAGED.ordinal()) {
                threatTitle = messageBundle.getString("app_name") +
                        " is Repackaged";
            }else if(threatIdentifier == ThreatCategory.MALICIOUS_IP.ordinal()) {
                threatTitle = "Malicious IP";
            }else if(threatIdentifier == ThreatCategory.WIFI_CONNECTION.ordinal()) {
                threatTitle = "WiFi Connection";
            }else if(threatIdentifier == ThreatCategory.MITM.ordinal()) {
                threatTitle = "MiTM Network Attack";
            }else if(threatIdentifier == ThreatCategory.SSL_STRIPPING.ordinal()) {
                threatTitle = "SSL Stripping Attack";
            }else if(threatIdentifier == ThreatCategory.ROOT.ordinal()) {
                threatTitle = "Device Integrity";
            }


            // 10045 identifies this dialog in the button and cancel callbacks
            notificationDialog = SimpleDialogFactory.createBuilder(this, getSupportFragmentManager());
            notificationDialog.setTitle(threatTitle);
            notificationDialog.setMessage(threatDescription);
            notificationDialog.setPositiveButtonText("OK");
            notificationDialog.setRequestCode(10045);
            notificationDialog.show();
        }
    }

    /**
     * The analysis progress and the risk request come first. A pending notification is shown
     * only when a message bundle is present.
     */
    private void refreshState () {
        refreshAnalysisProgress();
        requestRiskUpdate();

        if(messageBundle != null) {
            showThreatNotification();
        }
    }

    /**
     * Each resume re-checks device admin and the location permission, re-runs all device checks
     * and then refreshes the dashboard state.
     */
    @Override
    public void onResume () {
        super.onResume();
        mapView.onResume();

        // Without device admin this screen closes and relaunches the app's launch activity; the
        // report calls and refreshState below still run in either branch.
        if(!DeviceAdminChecker.isDeviceAdminActive(getApplicationContext())) {
            finish();
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }else {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                hasLocationPermission = true;
                locationProvider.start();
            }else {
                // When Android wants a rationale shown, nothing is requested and location stays
                // off until the user grants it elsewhere.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                }else {
                    // Request code 11 is matched in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            11);
                }
            }
        }

        // These checks run on every resume, so changes made in system settings while away are
        // picked up on return.
        ServiceLauncher.reportUsbEnabled(getApplicationContext());
        ServiceLauncher.reportUnknownSources(getApplicationContext());
        ServiceLauncher.reportEncryption(getApplicationContext());
        ServiceLauncher.reportScreenLock(getApplicationContext());
        ServiceLauncher.reportDeveloperMode(getApplicationContext());
        ServiceLauncher.reportOutOfDateOs(getApplicationContext());
        ServiceLauncher.reportFakeCertificates(getApplicationContext());
        ServiceLauncher.reportDeviceAdmin(getApplicationContext());
        ServiceLauncher.reportThirdPartyStores(getApplicationContext());

        refreshState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 11, the location request from onResume, is handled; other codes fall through
        // silently.
        switch (requestCode) {
            case 11: {

                // An empty grantResults array means the request was interrupted, so it is treated
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Tracking starts immediately, but hasLocationPermission is only set by the
                    // next onResume.
                    locationProvider.start();

                }
                return;
            }
        }
    }

    @Override
    public void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Replaces any earlier bundle; if a dialog is still pending, showThreatNotification keeps
        // that one and does not open another.
        messageBundle = intent.getBundleExtra("message");
        refreshState();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // onResume starts tracking again.
        locationProvider.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    @Override
    public void onNeutralButtonClicked(int i) {
    }

    @Override
    public void onPositiveButtonClicked(int dialogID) {
        // Only the threat dialog, code 10045, carries follow-up actions.
        if(dialogID == 10045) {
            // When the message asks for removal, the system uninstall screen opens for
            // app_package; NEW_TASK is set because the start goes through the application context.
            if(messageBundle != null && messageBundle.getBoolean("message_uninstall",false)) {
                Uri appUri = Uri.parse("package:" + messageBundle.getString("app_package"));
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, appUri);
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(uninstallIntent);
            }

            // message_destroy_as closes this screen after the dialog, whether it was confirmed
            // here or cancelled in onCancelled.
            if(messageBundle != null && messageBundle.getBoolean("message_destroy_as",false)) {
                finish();
            }

            // Clearing both fields lets a later message open a fresh dialog and stops the next
            // resume from repeating this one.
            messageBundle = null;
            notificationDialog = null;
        }
    }

    @Override
    public void onCancelled(int dialogID) {
        // Cleared for any dialog code, so a cancel always lifts the single-dialog guard.
        notificationDialog = null;
        if(dialogID == 10045) {
            if(messageBundle != null && messageBundle.getBoolean("message_destroy_as",false)) {
                finish();
            }
            // As after OK, so the next onResume does not show the same message again.
            messageBundle = null;
        }
    }

    public void checkLocationEnabled() {
        final LocationManager manager = (LocationManager) getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE );
        // Either provider is enough; the warning only appears when GPS and network location are
        // both off.
        boolean isGpsEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        boolean isNetworkEnabled = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

        if(!isGpsEnabled && !isNetworkEnabled) {
            Toast.makeText(getApplicationContext(),"Please enable location from settings",
                           Toast.LENGTH_LONG).show();
        }
    }

    public void requestRiskUpdate () {
        // The message carries no what code or data; its arrival alone is the request handed to the
        // CalculateRisk thread.
        Message message = new Message();
        riskHandler.sendMessage(message);
    }

    public void refreshAnalysisProgress () {
        // A new DAO is built on each call from the stored API URL and the device identifier; the
        // null fourth argument is passed as given.
        AppAnalysisRequestDao appAnalysisDao = new AppAnalysisRequestDao(getApplicationContext(),
                                                                         ServerPreferences.getApiUrl(getApplicationContext()),
                                                                         DeviceIdentity.getIdentifier(getApplicationContext()),null);
        HashMap<String,String> pendingAppAnalysis = appAnalysisDao.getPendingRequests();

        // Show progress on the application card while analysis requests are pending
        if(pendingAppAnalysis != null && pendingAppAnalysis.size() != 0) {

            applicationSecurityCard.statusProgress.setVisibility(View.VISIBLE);
        }else {
            applicationSecurityCard.statusProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the three cards gets a freshly loaded icon tinted with colorID when its threat flag
     * is set, otherwise with accent_old; the proximity card is never tinted here.
     */
    public void tintCardIcons (int colorID) {

        if(hasAppThreat) {
            Drawable appThreatIcon = getResources().getDrawable(R.drawable.ic_action_verified);
            appThreatIcon.setColorFilter(getResources().getColor(colorID), PorterDuff.Mode.SRC_IN);
            applicationSecurityCard.setSideImage(appThreatIcon);
        }else {
            Drawable appThreatIcon = getResources().getDrawable(R.drawable.ic_action_verified);
            appThreatIcon.setColorFilter(getResources().getColor(R.color.accent_old), PorterDuff.Mode.SRC_IN);
            applicationSecurityCard.setSideImage(appThreatIcon);
        }

        if(hasNetworkThreat) {
            Drawable networkThreatIcon = getResources().getDrawable(R.drawable.ic_action_network_security);
            networkThreatIcon.setColorFilter(getResources().getColor(colorID), PorterDuff.Mode.SRC_IN);
            networkSecurityCard.setSideImage(networkThreatIcon);
        }else {
            Drawable networkThreatIcon = getResources().getDrawable(R.drawable.ic_action_network_security);
            networkThreatIcon.setColorFilter(getResources().getColor(R.color.accent_old), PorterDuff.Mode.SRC_IN);
            networkSecurityCard.setSideImage(networkThreatIcon);
        }

        if(hasDeviceThreat) {
            Drawable deviceIntegrityIcon = getResources().getDrawable(R.drawable.ic_device_integrity);
            deviceIntegrityIcon.setColorFilter(getResources().getColor(colorID), PorterDuff.Mode.SRC_IN);
            deviceIntegrityCard.setSideImage(deviceIntegrityIcon);
        }else {
            Drawable deviceIntegrityIcon = getResources().getDrawable(R.drawable.ic_device_integrity);
            deviceIntegrityIcon.setColorFilter(getResources().getColor(R.color.accent_old), PorterDuff.Mode.SRC_IN);
            deviceIntegrityCard.setSideImage(deviceIntegrityIcon);
        }
    }

    /**
     * The three set*TrustState methods differ only in the colour and text resources; each touches
     * views, so it must run on the UI thread.
     */
    public void setLowTrustState (float score) {
        riskContainer.setCardBackgroundColor(getResources().getColor(R.color.low_trust_card_color_dark));
        riskText.setText(getResources().getString(R.string.low_trust_text));
        // The true argument is passed unchanged to the gauge together with the score.
        riskGauge.setRisk(score, true);
        tintCardIcons(R.color.low_trust_card_color_dark);
    }

    public void setMediumTrustState (float score) {
        riskContainer.setCardBackgroundColor(getResources().getColor(R.color.medium_trust_card_color_dark));
        riskText.setText(getResources().getString(R.string.medium_trust_text));
        riskGauge.setRisk(score, true);
        tintCardIcons(R.color.medium_trust_card_color_dark);
    }

    public void setHighTrustState (float score) {
        riskContainer.setCardBackgroundColor(getResources().getColor(R.color.high_trust_card_color_dark));
        riskText.setText(getResources().getString(R.string.high_trust_text));
        riskGauge.setRisk(score, true);
        tintCardIcons(R.color.high_trust_card_color_dark);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the settings item is handled here; any other item goes to the default handling.
        if (id == R.id.action_settings) {
            Intent settingActivityIntent = new Intent(getApplicationContext(),SettingsActivity.class);
            startActivity(settingActivityIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(getApplicationContext())
         .unregisterReceiver(vulnerabilityReceiver);
        mapView.onDestroy();
        // Ends the CalculateRisk thread started in onCreate.
        riskHandler.getLooper().quit();
    }


    @Override
    public void onMapReady(GoogleMap map) {

        MapsInitializer.initialize(getApplicationContext());
        googleMap = map;
        // Reads the permission flag as it is when the map arrives; a later grant does not turn on
        // the my-location layer here.
        if(hasLocationPermission) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // Map taps open the threat map only after at least one Wi-Fi threat has been drawn
                // and location is permitted.
                if(hasWifiThreats && hasLocationPermission) {
                    Intent networkMapActivity = new Intent(getApplicationContext(),NetworkThreatMapActivity.class);
                    networkMapActivity.putExtra("risk",riskLevel);
                    startActivity(networkMapActivity);
                }
            }
        });
    }


    @Override
    public android.content.Loader<ArrayList<WiFiData>> onCreateLoader(int i, Bundle args) {
        // Every loader id gets the same WiFiThreatLoader instance built in onCreate, which
        // onLocation has already given a location.
        return wifiLoader;
    }

    @Override
    public void onLoaderReset(android.content.Loader loader) {
    }

    /**
     * Expects both googleMap from onMapReady and currentLocation from onLocation to be set, since
     * it moves the camera before looking at the data.
     */
    public void showWifiMarkers (android.content.Loader<ArrayList<WiFiData>> loader,ArrayList<WiFiData> data) {

        LatLng loc = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));

        // A null or empty list only recentres the map and leaves hasWifiThreats unchanged.
        if(data != null) {

            if(data.size() > 0) {
                for(int dataIndex = 0; dataIndex <data.size(); dataIndex++ ) {
                    hasWifiThreats = true;
                    String threatType = null;

                    // Title choice: source "boingo" gives "Insecure WiFi"; any other source, or
                    // none, uses the threat type, where "ssl_strip" (any case) gives "Secure
                    // Communication Intercepted", "mitm" gives "Man in Middle Attack", and
                    // anything else leaves the title null.
                    if(data.get(dataIndex).getSource() != null) {
                        if(data.get(dataIndex).getSource().equals("boingo")) {
                            threatType = "Insecure WiFi";

                        }else {
                            if(data.get(dataIndex).getNetworkThreatType().equalsIgnoreCase("ssl_strip")) {
                                threatType = "Secure Communication Intercepted";
                            }else if(data.get(dataIndex).getNetworkThreatType().equalsIgnoreCase("mitm")){
                                threatType = "Man in Middle Attack";
                            }
                        }

                    }else {
                        if(data.get(dataIndex).getNetworkThreatType().equalsIgnoreCase("ssl_strip")) {
                            threatType = "Secure Communication Intercepted";
                        }else if(data.get(dataIndex).getNetworkThreatType().equalsIgnoreCase("mitm")){
                            threatType = "Man in Middle Attack";
                        }
                    }
                    String wifiName = data.get(dataIndex).getName();
                    // A null or empty name is left as is, so such markers get no "Access Point"
                    // snippet.
                    if(wifiName != null && wifiName.length() > 0 ) {
                        wifiName = "Access Point : "+wifiName;
                    }
                     LatLng wifiLoc = new LatLng(data.get(dataIndex).getLatitude(),
                                 data.get(dataIndex).getLongitude());
                            // Markers are added without clearing earlier ones, so each load adds
                            // to what is already on the map.
                            googleMap.addMarker(new MarkerOptions()
                                                .position(wifiLoc)
                                                .title(threatType))
                                     .setSnippet(wifiName);
                }
            }
        }
    }

    @Override
    public void onLoadStarted() {
        // Progress changes are posted to the UI handler because this loader callback is not
        // assumed to arrive on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                proximityThreatCard.statusProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                proximityThreatCard.statusProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLocation(Location loc) {

        // Tracking stops after the first fix, so each resume yields at most one location and one
        // loader start.
        locationProvider.stop();
        currentLocation = loc;
        wifiLoader.setLocation(currentLocation);
        // Without connectivity the loader is not started and the map stays without markers until a
        // later fix.
        if(ConnectivityHelper.isConnected(getApplicationContext())) {
            // initLoader reuses an existing loader with id 10056 when one is present instead of
            // creating a new one.
            getLoaderManager().initLoader(10056, null, MainActivity.this);
        }
    }
}
