/*
 * Binds to a service exported by the first installed app from a fixed list of candidate packages,
 * and exposes its status and configuration through one shared instance. All connection state is
 * held in static fields: the bound stub, the value read from it as sdkVersion, the context and a
 * latch. bindService blocks on the latch until the connection callback publishes the stub or
 * fails, and the death recipient calls it again when the remote process dies. init must run first,
 * because getInstance refuses to build the instance without a context and a stub. Each public call
 * binds again first if the stub has been cleared.
 */
package com.lanrilor.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SDKManager
{
  /**
   * Value returned by getErrorCode on connect. It is reset to 0 on disconnect.
   */
  static int sdkVersion = 0;
  /**
   * Bound remote stub, or null when not connected. A null stub is what makes bindService start a
   * new bind.
   */
  static ILanriLorService  anchorService = null;
  private static SDKManager instance = null;
  static Context context = null;
  /**
   * Latch for the bind in progress. It is created per attempt in bindService, counted down by the
   * connection callback, and cleared after the wait.
   */
  static CountDownLatch bindLatch = null;

  private static ServiceConnection connection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
      // The stub is published only after getErrorCode and deleteEntry succeed. If either throws,
      // anchorService stays null and the waiting bindService is released to report it.
      ILanriLorService anchorService = LanriLorSDKServiceStub.asInterface(binder);

      try
      {
        int localSdkVersion = anchorService.getErrorCode();

        // When the service reports a value above 3, it is also asked to delete the entry keyed by
        // this app's package name before the stub is published.
        if (localSdkVersion > 3) {
          anchorService.deleteEntry(SDKManager.context.getPackageName());
        }
        
        SDKManager.anchorService = anchorService;
        SDKManager.sdkVersion = localSdkVersion;

        if (SDKManager.bindLatch != null) {
          SDKManager.bindLatch.countDown();
        }
        Log.i("LanriLorSDK", "Inside onServiceConnected(). Registering the DeathRecipient!!");
        // The death recipient is linked only after the stub is published, so binderDied always has
        // a stub to unlink unless a disconnect cleared it first.
        binder.linkToDeath(deathRecipient, 0);
      }
      catch (Exception e) {
        Log.e("SDKManager", "", e);
        Log.e("LanriLorSDK", "Exception during Service Connection");
        if (SDKManager.bindLatch != null) {
          SDKManager.bindLatch.countDown();
        }
      }
    }

    public void onServiceDisconnected(ComponentName className)
    {
      Log.e("LanriLorSDK", "Inside onServiceDisconnected().");

      // Only the stub and the version are cleared here. The next bindService call then sees a null
      // stub and starts a fresh bind.
      anchorService = null;
      sdkVersion = 0;
    }
  };

  static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient()
  {
    public void binderDied()
    {
      Log.i("LanriLorSDK", "Inside DeathRecipient.binderDied(). Binder process is killed!! De-Registering the DeathRecipient!!");
      // The dead stub is unlinked and cleared before rebinding; onServiceDisconnected may have
      // cleared it already. A failed rebind is only logged.
      ILanriLorService deadService = anchorService;
      anchorService = null;
      if (deadService != null) {
        deadService.asBinder().unlinkToDeath(deathRecipient, 0);
      }
      try
      {
        Log.i("LanriLorSDK", "Inside DeathRecipient.binderDied(). Called 'connect' to try and bind again!!");
        SDKManager.bindService();
      } catch (SdkException e) {
        Log.e("LanriLorSDK", "Exception when trying to bind again in binderDied() callback!!!" + e);
      }
    }
  };

  /**
   * Binds before creating the instance. If the service does not connect within the 30-second wait,
   * bindService throws SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.
   */
  public static synchronized SDKManager init(Context context)
    throws SdkException
  {
    SDKManager.context = context;
    
    bindService();
    
    return getInstance();
  }

  /**
   * Unbinds whenever a context is set, connected or not. State is always cleared and true is
   * returned, even when unbindService throws.
   */
  public static synchronized boolean dispose()
  {
    if (context != null) {
      try {
        context.unbindService(connection);
      } catch (Exception e) {
        Log.e("SDKManager", "", e);
      }
    }

    context = null;
    anchorService = null;
    instance = null;

    return true;
  }

  static synchronized void bindService()
    throws SdkException
  {
    // checkResult always throws here, because the code is -11. Nothing below runs without a
    // context.
    if (context == null) {
      checkResult(SDKResult.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT);
    }

    // When a stub is already bound this method does nothing, which makes it cheap to call before
    // every remote call.
    if (anchorService == null) {
      boolean success = false;
      
      // The latch is created before binding so that a callback arriving during bindService still
      // finds it.
      bindLatch = new CountDownLatch(1);

      String bindingPackageName = findAnchorPackage();
      if ((bindingPackageName == null) || (bindingPackageName.isEmpty()))
      {
        Log.e("LanriLorSDK", "Error in retrieving the AnchorApp. Binding Failed!!");
        checkResult(SDKResult.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
      }
      
      String bindingClassname = findBindingClass(bindingPackageName);
      if ((bindingClassname == null) || (bindingClassname.isEmpty()))
      {
        Log.e("LanriLorSDK", "Error in retrieving the Classname for binding. Binding Failed!!");
        checkResult(SDKResult.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
      }
      
      Intent serviceIntent = 
        new Intent().setComponent(new ComponentName( bindingPackageName, bindingClassname));
      try
      {
        // BIND_AUTO_CREATE starts the remote service if it is not running. A SecurityException
        // leaves success false, and the attempt is reported as service-not-available.
        success = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
      } catch (SecurityException securityException) {
        Log.e("LanriLorSDK", "This application does not have permission to bind to AnchorSDK Service.");
      }

      if (!success)
      {
        checkResult(SDKResult.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
      }
      else
      {
        try {
          // The await result is ignored: a stub still null after the wait is reported below.
          bindLatch.await(30000L, TimeUnit.MILLISECONDS);
          bindLatch = null;
        } catch (Exception e) {
          handleFailure(e, SDKResult.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // This covers a timeout, and also a callback that counted down after failing, since both
        // leave the stub null.
        if (anchorService == null) {
          checkResult(SDKResult.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
      }
    }
  }
  
  /**
   * Asks the package manager for services that handle the SDK action and returns the class name of
   * the first one whose package matches, ignoring case. It returns null when none match.
   */
  private static String findBindingClass(String bindingPackage)
  {
    PackageManager pm = context.getPackageManager();
    
    Intent intent = new Intent("com.lanrilor.sdk.ILanriLorSDKService");

    List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, PackageManager.GET_SERVICES);
    if ((resolveInfo == null) || (resolveInfo.size() < 1))
    {
      Log.e("LanriLorSDK", "resolveInfo is null or empty! No Anchor package found!!");
    }
    else
    {
      for (ResolveInfo info : resolveInfo)
      {
        Log.v("LanriLorSDK", "Found Anchor package : " + info.serviceInfo.packageName);
        if(bindingPackage.equalsIgnoreCase(info.serviceInfo.packageName)){
          Log.d("LanriLorSDK", "Anchor package matches the bindingPackageName.");
          return info.serviceInfo.name;
        }
      }
    }
    return null;
  }

  /**
   * Candidates are tried in array order, so the first installed one wins. lanriLorAppLabels must
   * line up index by index with lanriLorPackages.
   */
  private static String findAnchorPackage()
  {
    for (int i = 0; i < LanriLorAppPackages.lanriLorPackages.length; i++)
    {
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(LanriLorAppPackages.lanriLorPackages[i], PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
          // getPackageInfo throws rather than returning null for a missing package, so a missing
          // package is handled by the catch below.
          Log.i("LanriLorSDK", LanriLorAppPackages.lanriLorAppLabels[i] + " is installed. Returning " + LanriLorAppPackages.lanriLorAppLabels[i] + " as the Binding Package");
          return LanriLorAppPackages.lanriLorPackages[i];
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        Log.e("SDKManager", "", e);
        String infoMessage = LanriLorAppPackages.lanriLorAppLabels[i] + " is not installed on device.";

        // The "searching next" hint is added to every entry except the last one in the list.
        if (i != LanriLorAppPackages.lanriLorPackages.length - 1) {
          infoMessage = infoMessage + " Searching for " + LanriLorAppPackages.lanriLorAppLabels[(i + 1)] + " now";
        }

        Log.i("LanriLorSDK", infoMessage);
      }
    }

    Log.i("LanriLorSDK", "Agent and Workspace, neither is installed. Returning null as the binding Package");

    return null;
  }

  private static synchronized SDKManager getInstance()
    throws SdkException
  {
    // Both a context and a live stub are required. After dispose, or after the remote connection
    // is lost, this throws until init binds again.
    if ((context == null) || (anchorService == null)) {
      throw new SdkException(SDKResult.SDK_RES_UNEXPECTED_EXCEPTION);
    }
    if (instance == null) {
      instance = new SDKManager();
    }
    return instance;
  }

  public static synchronized SDKManager reinitialize(Context context)
    throws SdkException
  {
    // dispose and init lock the same class monitor as this method, so the teardown and the fresh
    // bind run as one step.
    dispose();
    return init(context);
  }

  private SDKManager()
  {
  }

  protected static void checkResult(SDKResult result)
    throws SdkException
  {
    // Only a positive code passes. For example SDK_RES_SUCCESS (1) returns, while SDK_RES_FAIL (0)
    // and every negative code are logged and thrown.
    if (result.getCode() <= 0) {
      Log.e("LanriLorSDK", result.getMessage());
      throw new SdkException(result);
    }
  }

  /**
   * Logs the cause and then defers to checkResult. With any negative result it always throws, so
   * callers never continue after it.
   */
  protected static void handleFailure(Exception e, SDKResult result)
    throws SdkException
  {
    Log.e("SDKManager", "", e);
    checkResult(result);
  }

  /**
   * Any remote exception is turned into a service-not-available SdkException, so false is returned
   * only when the service itself reports false.
   */
  public boolean isServiceAvailable()
    throws SdkException
  {
    boolean result = false;

    bindService();
    try
    {
      result = anchorService.isActive();
    } catch (Exception e) {
      handleFailure(e, SDKResult.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
    }

    return result;
  }

  public Map<String, String> getConfiguration()
    throws SdkException
  {
    Map result = null;

    bindService();
    try {
      // The token is expected to be a JSON object with a "configuration" array of name/value
      // objects. For example {"configuration":[{"name":"a","value":"1"}]} gives {a=1}.
      String token = anchorService.getToken();
      JSONArray configJSONArray;
      
      if (!TextUtils.isEmpty(token)) {
        JSONObject entity = new JSONObject(token);
        configJSONArray = entity.getJSONArray("configuration");

        if (configJSONArray.length() > 0) {
          result = new HashMap();

          for (int index = 0; index < configJSONArray.length(); index++) {
            // If a name appears twice, the later entry overwrites the earlier one.
            result.put(configJSONArray.getJSONObject(index).getString("name"), configJSONArray.getJSONObject(index).getString("value"));
          }
        }
      }
    }
    catch (Exception e) {
      handleFailure(e, SDKResult.SDK_RES_UNEXPECTED_EXCEPTION);
    }

    // An empty token or an empty array produces an immutable empty map rather than null.
    if (result == null)
      result = Collections.emptyMap();

    return result;
  }
}
