/*
 * Provides the app's settings screen: headers come from a resource, and each whitelisted fragment
 * inflates its own preference XML. Most fragments first point their PreferenceManager at the file
 * named by Global.currentPreferenceFile, so edits land in that file rather than the default one.
 * Summaries show the current choice and are refreshed in change listeners before the new value is
 * stored. When the activity is destroyed, every file in the preference directory is copied into
 * the save directory, which createPreferencesDirectory can create beforehand.
 */
package com.brivoro.phototimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    private static final String LOG_TAG = "SettingsActivityTag";

    /**
     * Streams the source in 1024-byte chunks until read reports end of stream; FileOutputStream
     * truncates an existing destination, and try-with-resources closes both streams even when an
     * IOException propagates.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Returns true when the save directory already exists or mkdirs creates it; otherwise it logs,
     * shows a long toast and returns false.
     */
    public static boolean createPreferencesDirectory(Context context) {
        File directoryToSavePreferences = new File(Global.getPreferenceDirSave(context));
        boolean result = true;
        if (!directoryToSavePreferences.exists() && !directoryToSavePreferences.mkdirs()) {
            String message = "Can't create directory '" + directoryToSavePreferences.getAbsolutePath() + "' to save preferences.";
            Log.d(LOG_TAG, message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * Copies only the direct entries of pathFrom into pathTo, keeping their names; a null listing
     * (missing or non-directory source) or an empty one counts as success. It stops at the first
     * failed copy with a toast, leaving files copied earlier in place, and it never creates pathTo
     * itself.
     */
    public static boolean copyPreferences(Context context, String pathFrom, String pathTo) {
        File dirFrom = new File(pathFrom);
        File dirTo = new File(pathTo);
        File[] files = dirFrom.listFiles();
        if (files == null || files.length == 0) {
            return true;
        }
        for (File fileToCopy: files) {
            File pathToCopy = new File(dirTo, fileToCopy.getName());
            try {
                copyFile(fileToCopy, pathToCopy);
            } catch (IOException e) {
                e.printStackTrace();
                String message = "Can't copy file '" + fileToCopy.getAbsolutePath() + "' to '" + pathTo + "'";
                Log.d(LOG_TAG, message);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void setCurrentPreferenceFile(Context context, String currentPreferenceFile) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The name is stored in the default shared preferences under
        // Global.currentPreferenceFileTag; apply writes to disk asynchronously.
        preferences.edit().putString(Global.currentPreferenceFileTag, currentPreferenceFile).apply();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on each destroy of the activity and ignores the boolean result, so a failed copy is
        // reported only by the toast and log.
        copyPreferences(this, Global.getPreferenceDir(this), Global.getPreferenceDirSave(this));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these seven class names may be instantiated as fragments by the activity; any other
        // name is rejected.
        return PhotoFragment.class.getName().equals(fragmentName)
                || AboutFragment.class.getName().equals(fragmentName)
                || ConditionFragment.class.getName().equals(fragmentName)
                || MainScreenFragment.class.getName().equals(fragmentName)
                || CommonFragment.class.getName().equals(fragmentName)
                || CameraPreferenceFragment.class.getName().equals(fragmentName)
                || ProfilePreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Joins the localized label, ": " and the value, so a value of "10" gives the label followed
     * by ": 10"; string concatenation renders a null value as the text null.
     */
    public static String summaryChoose(Context context, String value) {
        return context.getString(R.string.currentChoose) + ": " + value;
    }

    public static class PhotoFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name has to be set before inflation so the inflated preferences read and
            // persist through that named file instead of the default one.
            getPreferenceManager().setSharedPreferencesName(Global.currentPreferenceFile(getActivity()));

            addPreferencesFromResource(R.xml.pref_constraint);

            List<EditTextPreference> preferences = new ArrayList<>();
            preferences.add((EditTextPreference) findPreference("pref_photoAmount"));
            preferences.add((EditTextPreference) findPreference("pref_photoSize"));

            for (final EditTextPreference pref : preferences) {
                // The initial summary comes from the stored text; the listener below keeps it
                // current.
                pref.setSummary(summaryChoose(pref.getContext(), pref.getText()));

                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        // Uses the incoming value because the listener runs before the preference
                        // stores it; returning true lets the change be saved.
                        pref.setSummary(summaryChoose(preference.getContext(), value.toString()));
                        return true;
                    }
                });
            }
        }
    }

    public static class AboutFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_about);

            try {
                // Both lookups query the same package info, and the summary joins code then name,
                // so code 3 with name "1.2" shows "3.1.2".
                String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;

                String version = versionCode + "." + versionName;
                findPreference("pref_version").setSummary(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The developers entry gets a fixed summary in code rather than from resources.
            findPreference("pref_developers").setSummary("Jane Doe");
        }
    }

    public static class ConditionFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // As in PhotoFragment, the named file is set first so the interval values are read
            // from and written to it.
            getPreferenceManager().setSharedPreferencesName(Global.currentPreferenceFile(getActivity()));

            addPreferencesFromResource(R.xml.pref_time);

            List<EditTextPreference> preferences = new ArrayList<>();
            preferences.add((EditTextPreference) findPreference("pref_photoInterval"));
            preferences.add((EditTextPreference) findPreference("pref_timerInterval"));

            for (final EditTextPreference pref: preferences) {
                pref.setSummary(summaryChoose(pref.getContext(), pref.getText()));

                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        pref.setSummary(summaryChoose(preference.getContext(), value.toString()));
                        return true;
                    }
                });
            }
        }
    }

    public static class MainScreenFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName(Global.currentPreferenceFile(getActivity()));
            addPreferencesFromResource(R.xml.pref_main_screen);

            final ListPreference listPreference = (ListPreference) findPreference("pref_currentView");

            // getEntry gives the display label of the stored value, so the summary shows the label
            // rather than the raw value.
            listPreference.setSummary(summaryChoose(listPreference.getContext(), listPreference.getEntry().toString()));
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Finds the new value's position in the entry values and takes the label at
                    // the same position, because the entries and values arrays are parallel.
                    String chosenEntry = listPreference.getEntries()[listPreference.findIndexOfValue(newValue.toString())].toString();
                    listPreference.setSummary(summaryChoose(listPreference.getContext(), chosenEntry));
                    return true;
                }
            });
        }
    }

    public static class CommonFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no file name set, these preferences use the default shared preferences file,
            // the same one setCurrentPreferenceFile writes to.
            addPreferencesFromResource(R.xml.pref_common);
        }
    }
}
