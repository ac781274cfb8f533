/*
 * Hosts the settings screen, which offers a first-tab list built from the loaded categories and a
 * default-player preference. Each shows its current value as its summary. The static returnToMain
 * flag decides whether up and back finish this screen or relaunch MainActivity with a
 * "returnFromSettings" extra.
 */
package com.zaldetia.playtv;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance; onCreate resets it to false each time the screen
     * is created.
     */
    protected static boolean returnToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnToMain = false;
        getFragmentManager().beginTransaction().replace(
                android.R.id.content,
                new SettingsFragment()
        ).commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHomeOrBackItemId = false;
        int i = item.getItemId();
        if (i == android.R.id.home) {
            isHomeOrBackItemId = true;
            if (returnToMain) {
                // CLEAR_TOP removes activities above an existing MainActivity instead of stacking
                // a new copy on top of this screen.
                Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("returnFromSettings", true);
                startActivity(intent);
            } else {
                finish();
            }
        } else {
            // Items other than home are left to the default handling.
            isHomeOrBackItemId = super.onOptionsItemSelected(item);
        }
        return isHomeOrBackItemId;
    }

    @Override
    public void onBackPressed() {
        if (returnToMain) {
            Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("returnFromSettings", true);
            startActivity(intent);
        } else {
            finish();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        /**
         * A list preference shows the label of its chosen entry. Any other preference shows the
         * raw value. Returning true lets the new value be saved.
         */
        Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    Log.i("myTag", "current value: " + stringValue);
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    CharSequence summaryText = null;
                    // A value not among the entries, such as an empty string, clears the summary.
                    if (prefIndex >= 0) {
                        summaryText = listPreference.getEntries()[prefIndex];
                    }
                    preference.setSummary(summaryText);
                } else {
                    preference.setSummary(stringValue);
                }
                return true;
            }
        };

        public SettingsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            List<Category> categories = ChannelHelper.loadCategories(getActivity());
            // finish does not stop this method, so setup goes on and the list holds only "None".
            if (categories.size() == 0) {
                Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            ListPreference firstTabPref = (ListPreference) findPreference(getString(R.string.key_first_tab));
            // Index 0 is reserved for the "None" entry with value "-1", so each category moves up
            // by one.
            String[] categoryNames = new String[categories.size() + 1];
            String[] categoryIds = new String[categories.size() + 1];
            categoryNames[0] = "None";
            categoryIds[0] = "-1";

            for (int i = 1; i < categories.size() + 1; i++) {
                Category category = categories.get(i - 1);
                categoryIds[i] = String.valueOf(category.getId());
                categoryNames[i] = category.getName();
            }

            firstTabPref.setEntries(categoryNames);
            firstTabPref.setEntryValues(categoryIds);
            bindPreference(firstTabPref);
            bindPreference(findPreference(getString(R.string.key_default_player)));
        }

        /**
         * Calls the listener once with the stored value, default false or "", so the summary is
         * filled before any change is made.
         */
        private void bindPreference(Preference preference) {
            preference.setOnPreferenceChangeListener(summaryListener);
            if (preference instanceof CheckBoxPreference) {
                summaryListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getBoolean(preference.getKey(), false));
            } else {
                summaryListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
            }
        }
    }
}
