/*
 * Test helper that drives the app under Robolectric. start sets up MainActivity, presses Start,
 * checks that a CameraService start was requested and then creates and starts that service itself;
 * alarm fires the next scheduled alarm's PendingIntent. Both end by idling the main looper so
 * posted work and broadcasts finish before a test checks files, alarms or whether the service
 * stopped itself. Preferences written with set before start are what the service reads.
 */
package com.brivoro.phototimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Drives the app as a user would: MainActivity's Start, the service it asks for, its alarms.
 */
class AppRun {
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    ServiceController<CameraService> service;

    AppRun() {
        // Drops the CameraManager singleton so each run gets a fresh one bound to this test's
        // application, with no camera or lock left over from an earlier test.
        CameraManager.instance = null;
    }

    void set(String key, Object value) {
        // Writes into the profile file Preferencies points at; values other than Boolean are
        // stored as strings, so set(key, 2) stores "2".
        SharedPreferences.Editor editor = new Preferencies(app).prefs().edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value.toString());
        // commit writes synchronously, so the value is in place before the next start or alarm
        // reads it.
        editor.commit();
    }

    /** Start pressed on MainActivity, and the service it asks for started as Android would. */
    void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CameraService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        service = Robolectric.buildService(CameraService.class, started).create().startCommand(0, 1);
        idle();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    void alarm() throws Exception {
        // Sends the PendingIntent of the earliest scheduled alarm directly; peeking leaves it in
        // the scheduled list.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photos of the running start, by name. */
    File[] photos() {
        // The run's photo directory must exist here: listFiles returns null otherwise, and sorting
        // null throws.
        File[] files = new File(CameraService.getPhotoDir()).listFiles();
        Arrays.sort(files);
        return files;
    }

    /** What ActivityManager lists, which CameraService.isRunning reads. */
    void listRunning(boolean running) {
        // Lists CameraService as running, or lists nothing, through the shadowed ActivityManager.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CameraService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    boolean stopped() {
        // isStoppedBySelf turns true once the service has called stopSelf.
        return shadowOf(service.get()).isStoppedBySelf();
    }
}
