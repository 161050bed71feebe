/*
 * Runs a security evaluation on this handler's looper and then posts the resulting trust score and
 * risk colour to the service's main looper, where the risk gauge and the overlay background are
 * updated.
 */
package com.zennorex.active.shield;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;

import unnamed.SecurityReport;

final class FloatingThreatHandler extends Handler {

    final FloatingThreatWindowService service;

    public FloatingThreatHandler(FloatingThreatWindowService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        SecurityReport reports = new SecurityReport(service.getApplication().getApplicationContext());
        try {
            // A JSON failure is only printed. The report is closed and the UI updated all the same.
            reports.evaluate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reports.close();
        // Score and colour are read only after close(), and are held in finals so the posted
        // Runnable can use them.
        final int color = reports.getRiskColor();
        final float score = reports.getScore();
        // View changes are posted to the main looper because this handler's own looper may be a
        // background one.
        new Handler(service.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.riskGauge.setRisk(score, true);
                service.overlayView.setBackgroundColor(color);
            }
        });
    }
}
