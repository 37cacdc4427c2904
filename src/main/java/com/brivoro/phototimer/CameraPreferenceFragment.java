/*
 * Builds the camera settings page over the current profile's preference file and fills both
 * resolution lists from the size strings that cacheResolutionsData stores. cacheResolutionsData
 * opens each camera in turn, reads its supported picture sizes and writes them, comma-joined,
 * under the back or front cache key. fillResolutions splits those strings on commas and uses each
 * entry's position as its stored value. The cache therefore has to be written before the page is
 * created, or a list shows only what an empty string splits into.
 */
package com.brivoro.phototimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import java.util.List;

/**
 * Camera settings of the current profile. The resolution lists offer the picture sizes cached by
 * cacheResolutionsData; their values are the positions in that cache, as Preferencies reads them.
 */
public class CameraPreferenceFragment extends PreferenceFragment {
	static final String LOG_TAG = "CameraPreferenceTag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before addPreferencesFromResource so that the inflated preferences read and write
		// the current profile's file rather than the default shared preferences.
		getPreferenceManager().setSharedPreferencesName(Global.currentPreferenceFile(getActivity()));
		addPreferencesFromResource(R.xml.pref_camera);

		fillResolutions("pref_cameraBackResolution", Global.cameraBackResolutions);
		fillResolutions("pref_cameraFrontResolution", Global.cameraFrontResolutions);
	}

	/**
	 * Entries are the cached size texts and values are their positions as strings, so a cache of
	 * "320 x 240,640 x 480" offers values "0" and "1"; Preferencies turns the chosen position back
	 * into a size.
	 */
	final void fillResolutions(String key, String cacheKey) {
		final ListPreference listPreference = (ListPreference) findPreference(key);
		// A missing cache reads as "", which splits into one empty entry with value "0".
		String[] entries = getPreferenceManager().getSharedPreferences().getString(cacheKey, "").split(",");
		String[] values = new String[entries.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(i);
		}
		listPreference.setEntries(entries);
		listPreference.setEntryValues(values);
		// getEntry is null when the stored value matches none of the new values, and then no
		// summary is set here.
		if (listPreference.getEntry() != null)
			listPreference.setSummary(SettingsActivity.summaryChoose(listPreference.getContext(), listPreference.getEntry().toString()));

		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the position string being chosen; findIndexOfValue maps it back to
				// its entry text for the summary, and returning true lets the list store the
				// value.
				String chosenEntry = listPreference.getEntries()[listPreference.findIndexOfValue(newValue.toString())].toString();
				listPreference.setSummary(SettingsActivity.summaryChoose(listPreference.getContext(), chosenEntry));
				return true;
			}
		});
	}

	/**
	 * Stores each camera's picture sizes in the current profile as "W x H" joined by ",". A camera
	 * that can't be opened keeps the sizes stored before.
	 */
	static void cacheResolutionsData(Context context) {
		// All cameras write through one editor, which is applied once after the loop.
		SharedPreferences.Editor editor = new Preferencies(context).prefs().edit();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			try {
				// Each camera is opened and released before the next one, so only one is open at a
				// time; a camera that fails to open is caught below and its key is not written.
				Camera camera = Camera.open(id);
				List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
				camera.release();
				StringBuilder resolutions = new StringBuilder();
				for (Camera.Size size : sizes) {
					if (resolutions.length() > 0)
						resolutions.append(",");
					resolutions.append(size.width).append(Global.cameraResolutionDelimiter).append(size.height);
				}
				// Any camera not facing back writes the front key, and two cameras facing the same
				// way write the same key, so the later one's sizes win.
				editor.putString(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Global.cameraBackResolutions : Global.cameraFrontResolutions, resolutions.toString());
			} catch (RuntimeException e) {
				Log.d(LOG_TAG, "Can't open camera " + id + ": " + e.getMessage());
			}
		}
		editor.apply();
	}
}
