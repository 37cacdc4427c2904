/*
 * Exercises the photo loop end to end through AppRun: starting the service, firing alarms, and
 * checking the saved files and whether the service stopped itself. Each test writes preferences
 * before starting, and several change them between alarms, so the expected outcome of each alarm
 * depends on the settings in place when it fires. The tests cover alternating cameras, count, size
 * and time limits with or without deleting old photos, the alarm interval split between cameras, a
 * failed save, and stopping when no camera is enabled.
 */
package com.brivoro.phototimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTimerTest {
    private AppRun run;

    @Before
    public void setUp() {
        run = new AppRun();
    }

    @Test
    public void twoAlarmsSaveTwoPhotosFromAlternatingCamerasUntilStop() throws Exception {
        run.start();
        run.listRunning(true);
        // The service is listed as running before the Start status is broadcast, and the buttons
        // are checked only after idle has delivered it.
        run.app.sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.Start));
        AppRun.idle();
        assertEquals(View.VISIBLE, run.activity.findViewById(R.id.stopButton).getVisibility());
        assertEquals(View.INVISIBLE, run.activity.findViewById(R.id.startButton).getVisibility());
        assertNotNull(shadowOf(run.service.get()).getLastForegroundNotification());
        File dir = new File(CameraService.getPhotoDir());
        assertEquals(new File(Global.getPhotoDir(run.app)), dir.getParentFile());
        // Each run saves into its own child of the photo directory, named as eight digits, an
        // underscore and six digits.
        assertTrue(dir.getName().matches("\\d{8}_\\d{6}"));

        run.alarm();
        run.alarm();

        File[] files = run.photos();
        assertEquals(2, files.length);
        String names = files[0].getName() + " " + files[1].getName();
        // Two alarms give one photo from each camera in either order, each name ending in _0.jpg
        // and starting with the same digit pattern as the directory.
        assertTrue(names, names.matches("\\d{8}_\\d{6}_(back_0\\.jpg \\d{8}_\\d{6}_front|front_0\\.jpg \\d{8}_\\d{6}_back)_0\\.jpg"));
        for (File file : files) {
            Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
            // 320 x 240 from the camera, turned upright
            assertEquals(240, photo.getWidth());
            assertEquals(320, photo.getHeight());
            assertEquals(Build.MANUFACTURER + " +PhotoTimer", new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_MAKE));
            // The drawn time stamp is looked for as yellow pixels in the photo's top quarter.
            assertTrue("time stamp drawn", hasYellow(photo));
        }

        run.activity.findViewById(R.id.stopButton).performClick();
        assertEquals(CameraService.class.getName(), shadowOf(run.app).getNextStoppedService().getComponent().getClassName());
        run.listRunning(false);
        run.service.destroy();
        assertEquals(View.VISIBLE, run.activity.findViewById(R.id.startButton).getVisibility());
        assertTrue(run.alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * Scans only the top quarter of the rows; a pixel counts as yellow when red and green are
     * above 180 and blue is below 100.
     */
    private static boolean hasYellow(Bitmap photo) {
        for (int y = 0; y < photo.getHeight() / 4; y++)
            for (int x = 0; x < photo.getWidth(); x++) {
                int c = photo.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) < 100) return true;
            }
        return false;
    }

    @Test
    public void countLimitDeletesTheOldestPhotoWhenDeletingIsOnElseStops() throws Exception {
        run.set("pref_photoAmountEnable", true);
        // Under a limit of 2 with deleting on, two alarms leave one file: reaching the limit
        // deletes the oldest photo instead of stopping.
        run.set("pref_photoAmount", 2);
        run.start();
        run.alarm();
        run.alarm();
        assertEquals(1, run.photos().length);
        assertFalse(run.stopped());

        // With deleting off, the next alarm keeps its photo, leaving two, and the service stops
        // itself.
        run.set("pref_photoDeleteEnable", false);
        run.alarm();
        assertEquals(2, run.photos().length);
        assertTrue(run.stopped());
    }

    @Test
    public void sizeLimitInMebibytesDeletesTheOldestPhotoWhenDeletingIsOnElseStops() throws Exception {
        run.set("pref_photoSizeEnable", true);
        run.set("pref_photoDeleteEnable", false);
        // pref_photoSize is in mebibytes, so 2048 is far above one photo while 0 is reached by any
        // photo.
        run.set("pref_photoSize", 2048);
        run.start();
        run.alarm();
        assertFalse("2048 MiB is not yet reached", run.stopped());

        run.set("pref_photoSize", 0);
        run.set("pref_photoDeleteEnable", true);
        // At a limit of 0 with deleting on, the older photo is deleted and one file remains.
        run.alarm();
        assertEquals(1, run.photos().length);
        assertFalse(run.stopped());

        run.set("pref_photoDeleteEnable", false);
        run.alarm();
        assertTrue(run.stopped());
    }

    @Test
    public void timeLimitStopsAfterItsSecondsFromTheFirstPhoto() throws Exception {
        run.set("pref_timerIntervalEnable", true);
        // A one-second limit counted from the first photo; the 1100 ms sleep pushes the third
        // alarm past it.
        run.set("pref_timerInterval", 1);
        run.start();
        run.alarm();
        assertFalse(run.stopped());
        // a second start while running counts its own time
        run.service.startCommand(0, 2);
        run.alarm();
        Thread.sleep(1100);
        run.alarm();
        assertTrue(run.stopped());
    }

    @Test
    public void camerasTakeTurnsAtHalfTheIntervalAndAFailedShotMovesOn() throws Exception {
        run.set("pref_photoInterval", 10);
        run.start();
        // With both cameras on, the 10 s interval is halved to an alarm every 5000 ms, so each
        // camera still shoots every 10 s.
        assertEquals(5000, run.alarms().peekNextScheduledAlarm().interval);
        File dir = new File(CameraService.getPhotoDir());
        // Removing the run's directory makes the first alarm's save fail; the test expects that
        // turn to pass and the next alarm to use the back camera without stopping the service.
        assertTrue(dir.delete());
        run.alarm(); // the front camera's photo can't be saved
        assertTrue(dir.mkdirs());
        run.alarm();
        assertEquals(1, run.photos().length);
        assertTrue(run.photos()[0].getName().contains("_back_"));
        assertFalse(run.stopped());
    }

    @Test
    public void oneCameraKeepsTheWholeIntervalAndNoCameraStopsAtOnce() throws Exception {
        run.set("pref_photoInterval", 10);
        run.set("pref_cameraFrontEnable", false);
        run.set("pref_cameraFocusEnable", true);
        run.start();
        // With the front camera off, the single camera gets the whole 10 s interval.
        assertEquals(10000, run.alarms().peekNextScheduledAlarm().interval);
        run.alarm();
        Thread.sleep(1100); // names are to the second
        run.alarm();
        File[] files = run.photos();
        assertEquals(2, files.length);
        // With focus enabled the names end in _0f.jpg instead of _0.jpg.
        for (File file : files) assertTrue(file.getName(), file.getName().endsWith("_back_0f.jpg"));
        // The first service is destroyed so the second start builds a new one that reads both
        // cameras as disabled.
        run.service.destroy();

        run.set("pref_cameraBackEnable", false);
        run.start();
        // With no camera enabled, the service stops itself on start, before any alarm.
        assertTrue(run.stopped());
    }
}
