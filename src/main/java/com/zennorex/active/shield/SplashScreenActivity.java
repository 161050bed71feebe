package com.zennorex.active.shield;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.zennorex.active.shield.setup.ActivateActivity;

public class SplashScreenActivity extends ActionBarActivity {

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        handler = new Handler();

        // The Handler is created on the main thread, so after 1200 ms the runnable runs there. It
        // opens ActivateActivity and finishes this one, so the splash screen is not left in the
        // back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getApplicationContext(), ActivateActivity.class);

                startActivity(i);
                finish();
            }
        }, 1200);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before the delay, as when the screen turns, leaves the next screen to
        // the one that replaces it.
        handler.removeCallbacksAndMessages(null);
    }

    //prevent back button from taking user back to splash screen
    @Override
    public void onBackPressed() {

    }
}
