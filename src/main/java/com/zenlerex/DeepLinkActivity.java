/*
 * Calls finish() in onCreate, so starting it shows no screen of its own.
 */
package com.zenlerex;

import android.app.Activity;
import android.os.Bundle;

public class DeepLinkActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    finish();
  }
}
