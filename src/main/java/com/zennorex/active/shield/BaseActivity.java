/*
 * Base screen that keeps the ActiveShieldApplication, so subclasses can use it after
 * super.onCreate.
 */
package com.zennorex.active.shield;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {
  ActiveShieldApplication app;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.app = (ActiveShieldApplication) getApplication();
  }
}
