/*
 * Wraps the app's private SharedPreferences to remember when messaging was last initialized and
 * whether the privacy policy was shown. The preferences file is named after the app package, so
 * every instance reads and writes the same data.
 */
package com.zenlerex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.zenlerex.App;

import java.util.Calendar;

public class Datastore {
  private Context context;

  private Datastore(Context context) {
    this.context = context;
  }

  /**
   * Returns a fresh wrapper on each call, and it holds no state beyond the context.
   */
  public static Datastore get(Context context) {
    return new Datastore(context);
  }

  public boolean isMessagingInitialized() {
    // For example, a time stored nine days ago leaves a gap under ten days and returns true, while
    // one stored eleven days ago returns false.
    Calendar currentCal = Calendar.getInstance();
    // True while the last initialization is less than ten days old. With no stored time the
    // default is 0, long ago, so this returns false.
    return (currentCal.getTimeInMillis() - getPreferences().getLong("messaging_initialized_v3", 0)) < (DateUtils.DAY_IN_MILLIS * 10);
  }

  public void setMessagingInitialized() {
    Calendar today = Calendar.getInstance();
    // apply writes in the background, so reads see the new value at once but it may reach disk
    // later.
    getPreferences().edit().putLong("messaging_initialized_v3", today.getTimeInMillis()).apply();
  }

  public boolean isPrivacyPolicyShown() {
    return getPreferences().getBoolean("privacy_policy_shown", false);
  }

  public void setPrivacyPolicyShown(boolean shown) {
    getPreferences().edit().putBoolean("privacy_policy_shown", shown).apply();
  }

  private SharedPreferences getPreferences() {
    return context.getSharedPreferences(App.get().getPackageName(), Context.MODE_PRIVATE);
  }
}
