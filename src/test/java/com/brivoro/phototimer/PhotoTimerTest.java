package com.brivoro.phototimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoTimerTest {
    private Application app;
    private MainActivity activity;
    private ServiceController<CameraService> service;

    @Before
    public void setUp() {
        CameraManager.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    private void set(String key, Object value) {
        android.content.SharedPreferences.Editor editor = new Preferencies(app).prefs().edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value.toString());
        editor.commit();
    }

    /** Start pressed on MainActivity, and the service it asks for started as Android would. */
    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CameraService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(CameraService.class, started).create().startCommand(0, 1);
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void alarm() throws Exception {
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] photos() {
        File[] files = new File(CameraService.getPhotoDir()).listFiles();
        Arrays.sort(files);
        return files;
    }

    @Test
    public void twoAlarmsSaveTwoPhotosFromAlternatingCamerasUntilStop() throws Exception {
        start();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CameraService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.Start));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.startButton).getVisibility());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        File dir = new File(CameraService.getPhotoDir());
        assertEquals(new File(Global.getPhotoDir(app)), dir.getParentFile());
        assertTrue(dir.getName().matches("\\d{8}_\\d{6}"));

        alarm();
        alarm();

        File[] files = photos();
        assertEquals(2, files.length);
        String names = files[0].getName() + " " + files[1].getName();
        assertTrue(names, names.matches("\\d{8}_\\d{6}_(back_0\\.jpg \\d{8}_\\d{6}_front|front_0\\.jpg \\d{8}_\\d{6}_back)_0\\.jpg"));
        for (File file : files) {
            Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
            // 320 x 240 from the camera, turned upright
            assertEquals(240, photo.getWidth());
            assertEquals(320, photo.getHeight());
            assertEquals(Build.MANUFACTURER + " +PhotoTimer", new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_MAKE));
            assertTrue("time stamp drawn", hasYellow(photo));
        }

        activity.findViewById(R.id.stopButton).performClick();
        assertEquals(CameraService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        service.destroy();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startButton).getVisibility());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    private static boolean hasYellow(Bitmap photo) {
        for (int y = 0; y < photo.getHeight() / 4; y++)
            for (int x = 0; x < photo.getWidth(); x++) {
                int c = photo.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) < 100) return true;
            }
        return false;
    }

    private boolean stopped() {
        return shadowOf(service.get()).isStoppedBySelf();
    }

    @Test
    public void countLimitDeletesTheOldestPhotoWhenDeletingIsOnElseStops() throws Exception {
        set("pref_photoAmountEnable", true);
        set("pref_photoAmount", 2);
        start();
        alarm();
        alarm();
        File[] files = photos();
        assertEquals(1, files.length);
        assertFalse(stopped());

        set("pref_photoDeleteEnable", false);
        alarm();
        assertEquals(2, photos().length);
        assertTrue(stopped());
    }

    @Test
    public void sizeLimitInMebibytesDeletesTheOldestPhotoWhenDeletingIsOnElseStops() throws Exception {
        set("pref_photoSizeEnable", true);
        set("pref_photoDeleteEnable", false);
        set("pref_photoSize", 2048);
        start();
        alarm();
        assertFalse("2048 MiB is not yet reached", stopped());

        set("pref_photoSize", 0);
        set("pref_photoDeleteEnable", true);
        alarm();
        assertEquals(1, photos().length);
        assertFalse(stopped());

        set("pref_photoDeleteEnable", false);
        alarm();
        assertTrue(stopped());
    }

    @Test
    public void timeLimitStopsAfterItsSecondsFromTheFirstPhoto() throws Exception {
        set("pref_timerIntervalEnable", true);
        set("pref_timerInterval", 0);
        start();
        alarm();
        assertFalse(stopped());
        Thread.sleep(200);
        alarm();
        assertTrue(stopped());
    }

    @Test
    public void camerasTakeTurnsAtHalfTheIntervalAndAFailedShotMovesOn() throws Exception {
        set("pref_photoInterval", 10);
        start();
        assertEquals(5000, alarms().peekNextScheduledAlarm().interval);
        File dir = new File(CameraService.getPhotoDir());
        assertTrue(dir.delete());
        alarm(); // the front camera's photo can't be saved
        assertTrue(dir.mkdirs());
        alarm();
        assertEquals(1, photos().length);
        assertTrue(photos()[0].getName().contains("_back_"));
        assertFalse(stopped());
    }

    @Test
    public void oneCameraKeepsTheWholeIntervalAndNoCameraStopsAtOnce() throws Exception {
        set("pref_photoInterval", 10);
        set("pref_cameraFrontEnable", false);
        set("pref_cameraFocusEnable", true);
        start();
        assertEquals(10000, alarms().peekNextScheduledAlarm().interval);
        alarm();
        Thread.sleep(1100); // names are to the second
        alarm();
        File[] files = photos();
        assertEquals(2, files.length);
        for (File file : files) assertTrue(file.getName(), file.getName().endsWith("_back_0f.jpg"));
        service.destroy();

        set("pref_cameraBackEnable", false);
        start();
        assertTrue(stopped());
    }
}
