/*
 * Typed getters for the app's settings. Each call fetches the SharedPreferences file named by
 * Global.currentPreferenceFile, reads one key and falls back to a default taken from a string
 * resource. Numbers are stored as strings and parsed with Integer.parseInt, so a non-numeric
 * stored value or default makes the getter throw NumberFormatException. The resolution getters
 * turn a stored list index into a Point.
 */
package com.brivoro.phototimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

//геттеры к конкретным полям настроек
public class Preferencies {
    final Context context;

    public Preferencies(Context context) {
        this.context = context;
    }

    public final SharedPreferences prefs() {
        // Looked up on every call, so a change of the current file name takes effect on the next
        // read.
        return context.getSharedPreferences(Global.currentPreferenceFile(context), Context.MODE_PRIVATE);
    }

    public final boolean cameraFrontEnable() {
        return prefs().getBoolean("pref_cameraFrontEnable", Boolean.parseBoolean(context.getString(R.string.pref_cameraFrontEnable)));
    }

    public final Point cameraFrontResolution() {
        SharedPreferences prefs = prefs();
        // The chosen index picks an entry from a comma-separated list stored under
        // Global.cameraFrontResolutions. That entry is split by Global.cameraResolutionDelimiter
        // into two integers for Point(x, y); with three entries and index 1, the second entry is
        // used.
        int resPos = Integer.parseInt(prefs.getString("pref_cameraFrontResolution", context.getString(R.string.pref_cameraFrontResolution)));
        String[] resStr = prefs.getString(Global.cameraFrontResolutions, "").split(",");
        if ((resPos<resStr.length)) {
            String[] nameRes = resStr[resPos].split(Global.cameraResolutionDelimiter);
            if (nameRes.length==2) return new Point(Integer.parseInt(nameRes[0]), Integer.parseInt(nameRes[1]));
        }
        // Null when the index is past the end or the entry doesn't split into exactly two parts.
        // An empty stored list splits into one empty entry, so index 0 also gives null.
        return null;
    }

    public final boolean cameraBackEnable() {
        return prefs().getBoolean("pref_cameraBackEnable", Boolean.parseBoolean(context.getString(R.string.pref_cameraBackEnable)));
    }

    public final Point cameraBackResolution() {
        SharedPreferences prefs = prefs();
        // Same lookup as cameraFrontResolution, using the back camera's keys.
        int resPos = Integer.parseInt(prefs.getString("pref_cameraBackResolution", context.getString(R.string.pref_cameraBackResolution)));
        String[] resStr = prefs.getString(Global.cameraBackResolutions, "").split(",");
        if ((resPos<resStr.length)) {
            String[] nameRes = resStr[resPos].split(Global.cameraResolutionDelimiter);
            if (nameRes.length==2) return new Point(Integer.parseInt(nameRes[0]), Integer.parseInt(nameRes[1]));
        }
        return null;
    }

    public final int photoInterval() {
        return Integer.parseInt(prefs().getString("pref_photoInterval", context.getString(R.string.pref_photoInterval)));
    }

    public final boolean timerIntervalEnable() {
        return prefs().getBoolean("pref_timerIntervalEnable", Boolean.parseBoolean(context.getString(R.string.pref_timerIntervalEnable)));
    }

    public final int timerInterval() {
        return Integer.parseInt(prefs().getString("pref_timerInterval", context.getString(R.string.pref_timerInterval)));
    }

    public final int currentView() {
        return Integer.parseInt(prefs().getString("pref_currentView", context.getString(R.string.pref_currentView)));
    }

    public final void setCurrentView(int position) {
        // Stored as a string so that currentView's parseInt can read it back; apply writes
        // asynchronously.
        prefs().edit().putString("pref_currentView", ""+position).apply();
    }

    public final boolean photoAmountEnable() {
        return prefs().getBoolean("pref_photoAmountEnable", Boolean.parseBoolean(context.getString(R.string.pref_photoAmountEnable)));
    }

    public final int photoAmount() {
        return Integer.parseInt(prefs().getString("pref_photoAmount", context.getString(R.string.pref_photoAmount)));
    }

    public final boolean photoSizeEnable() {
        return prefs().getBoolean("pref_photoSizeEnable", Boolean.parseBoolean(context.getString(R.string.pref_photoSizeEnable)));
    }

    public final int photoSize() {
        return Integer.parseInt(prefs().getString("pref_photoSize", context.getString(R.string.pref_photoSize)));
    }

    public final boolean photoDeleteEnable() {
        return prefs().getBoolean("pref_photoDeleteEnable", Boolean.parseBoolean(context.getString(R.string.pref_photoDeleteEnable)));
    }

    public final boolean cameraFocusEnable() {
        return prefs().getBoolean("pref_cameraFocusEnable", Boolean.parseBoolean(context.getString(R.string.pref_cameraFocusEnable)));
    }

    public final boolean timerWakeup() {
        // Unlike the other getters, reads the default shared preferences rather than the file
        // returned by prefs().
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_timerWakeupEnable", Boolean.parseBoolean(context.getString(R.string.pref_timerWakeupEnable)));
    }
}
