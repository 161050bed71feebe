/*
 * Shows a non-focusable overlay window with a risk gauge near the top-left of the screen. It also
 * owns a background handler thread. Each local broadcast with the "vulnerability" action posts an
 * empty message to that handler. The service is started but not bound, and onDestroy removes the
 * overlay, unregisters the receiver and stops the thread's looper.
 */
package com.zennorex.active.shield;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zennorex.active.shield.view.RiskGaugeView;

public class FloatingThreatWindowService extends Service {

  private WindowManager windowManager;
  RiskGaugeView riskGauge;
  View overlayView;
  FloatingThreatHandler handler;
  BroadcastReceiver vulnerabilityReceiver;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Messages run on this background looper, not on the main thread.
    HandlerThread thread = new HandlerThread("FloatingThreatWindowService", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    handler = new FloatingThreatHandler(this, thread.getLooper());

    vulnerabilityReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // The message carries no data. Its arrival is the whole signal.
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
      }
    };
    IntentFilter vulnerabilityFilter = new IntentFilter("vulnerability");
    // Registered with the local broadcast manager, so it only receives broadcasts sent within this
    // app.
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(vulnerabilityReceiver, vulnerabilityFilter);

    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    overlayView = inflater.inflate(R.layout.floating_threat, null);
    riskGauge = (RiskGaugeView) overlayView.findViewById(R.id.floating_risk_gauge);

    // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath the overlay.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.x = 0;
    // The overlay is placed at the left edge, 100 pixels down from the top.
    params.y = 100;

    windowManager.addView(overlayView, params);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    // The null check covers the case where onCreate failed before the view was inflated.
    if (overlayView != null) windowManager.removeView(overlayView);
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(vulnerabilityReceiver);
    // Quitting the looper ends the handler thread started in onCreate. Messages still queued are
    // not handled.
    handler.getLooper().quit();
  }
}
