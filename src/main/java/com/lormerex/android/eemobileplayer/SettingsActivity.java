/*
 * Builds its whole screen from the preferences XML resource, and the framework writes each choice
 * to the default shared preferences.
 */
package com.lormerex.android.eemobileplayer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.eonsportsvr.canesvr.R;

/**
 * The preferences screen that BrowserActivity opens from its menu: the AR and stereo choices
 * that it adds to a download link.
 */
public class SettingsActivity extends PreferenceActivity
{

  /**
   * The warning is suppressed because addPreferencesFromResource on PreferenceActivity is
   * deprecated.
   */
  @SuppressWarnings( "deprecation" )
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }

}
