/*
 * Sets up the app's shared libraries, device identity, error reporting and policy at process
 * start. It also keeps an in-memory index of stored threat events. refreshThreatState rebuilds
 * that index from the database and starts or stops background services when threats first appear
 * or are fully cleared. The threatsActive flag makes those service changes happen only on a
 * transition, not on every refresh.
 */
package com.zennorex.active.shield;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.zennorex.active.shield.enforce.EnforcerService;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.workspace.lib.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppInitializer;
import unnamed.DeviceIdentity;
import unnamed.ErrorReport;
import unnamed.ErrorReporter;
import unnamed.ErrorSetup;
import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

public class ActiveShieldApplication extends Application {
  private static final String TAG = ActiveShieldApplication.class.getSimpleName();
  /**
   * Per-package threat types. The same map instance is kept and refilled on each refresh, so
   * references taken through the getter see the changes.
   */
  private Map<String, Set<ThreatType>> threatsByPackage;
  private Set<ThreatType> globalThreats;
  /**
   * Whether the last refresh found any threat. It is compared on each refresh to detect the
   * transition.
   */
  private boolean threatsActive = false;

  @Override
  public void onCreate() {
    super.onCreate();
    Logger.setEnabled(false);
    AppInitializer.init(this);
    DeviceIdentity.initialize(getApplicationContext());
    // initialize workspace library session
    Session.init(getPackageName());
    // initialize ErrorReport
    ErrorSetup.init(this, new ErrorReporter());

    // A result other than SUCCESS is only reported, and startup continues.
    int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());

    // A result other than SUCCESS is only reported, and startup continues.
    if (result != ConnectionResult.SUCCESS) {
      ErrorReport error = new ErrorReport("Incompatible version, status code (constants found in ConnectionResult) " + String.valueOf(result));
      ErrorReporter.report(error);
    }

    ShieldState.getInstance(this).attach(this);
    // init policy store
    PolicyStore.getInstance(getApplicationContext()).getPolicy();

    refreshThreatState();
  }

  public static boolean isActivated(Context context) {
    // The app counts as activated only when both the API URL and the user id are stored.
    return ServerPreferences.getApiUrl(context) != null && ServerPreferences.getUserId(context) != null;
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
      ShieldState.getInstance(this).onTrimLevel(level);
  }
  /**
   * reload all the threats from the database, and then repopulate the in memory
   * data structures.
   */
  public synchronized void refreshThreatState() {
    // The collections are created once and cleared in place afterwards, rather than replaced, so
    // earlier getter results stay valid.
    if (threatsByPackage == null) {
      threatsByPackage = new ConcurrentHashMap<String, Set<ThreatType>>();
    }
    if (globalThreats == null) {
      globalThreats = new HashSet<ThreatType>();
    }
    threatsByPackage.clear();
    globalThreats.clear();

    ThreatEventDao dao = new ThreatEventDao(getApplicationContext());
    ArrayList<ThreatEvent> threatEvents = dao.getAllEvents(false);

    // The DAO is closed before the loop, which only reads the list it already returned.
    dao.close();
    if (threatEvents != null) {
      for (int i = 0; i < threatEvents.size(); i++) {
        String packageName = threatEvents.get(i).getPackageName();
        if(packageName != null) {
          // Types are merged per package. For example events (pkgA, X) and (pkgA, Y) give pkgA →
          // {X, Y}.
          Set<ThreatType> threatTypes = new HashSet<ThreatType>();
          if(threatsByPackage.get(packageName) != null)
            threatTypes = threatsByPackage.get(packageName);
          threatTypes.add(threatEvents.get(i).getType());
          threatsByPackage.put(packageName, threatTypes);
        }
        else {
          // Events without a package are kept only for these four network types. Any other type is
          // dropped.
          if(threatEvents.get(i).getType() == ThreatType.NETWORK_MITM || threatEvents.get(i).getType() == ThreatType.NETWORK_SSL_STRIPPING ||
                  threatEvents.get(i).getType() == ThreatType.PINEAPPLE_WIFI || threatEvents.get(i).getType() == ThreatType.WIFI_CONNECTION)
            globalThreats.add(threatEvents.get(i).getType());
        }
      }
    }
    if(!threatsByPackage.isEmpty() || !globalThreats.isEmpty()) {
      if(!threatsActive) {
        threatsActive = true;
        //Start heartbeat service and enforcer service when threats become detected
        HeartbeatService.start(getApplicationContext());
        // Enforcement starts only if the policy is not already compliant.
        if (!PolicyStore.getInstance(getApplicationContext()).getPolicy()
                .isCompliant()) {
          EnforcerService.startEnforcing(getApplicationContext());
        }
      }
    }else if(threatsActive) {
      threatsActive = false;
      //Start heartbeat service and stop enforcer service when threats are cleared
      HeartbeatService.start(getApplicationContext());
      if (!PolicyStore.getInstance(getApplicationContext()).getPolicy()
              .isCompliant()) {
        EnforcerService.stopEnforcing(getApplicationContext());
      }
    }
  }

  public Set<ThreatType> getGlobalThreats() {
    return globalThreats;
  }

  public Map<String, Set<ThreatType>> getThreatsByPackage() {
    return threatsByPackage;
  }
}
