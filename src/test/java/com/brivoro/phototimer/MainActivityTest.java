/*
 * Checks MainActivity's first screen and how it handles saved profiles it cannot restore. The
 * first test sets up the activity and checks the Start and Stop buttons, the EmptyFragment in the
 * control pane, and the screen and profile submenus. The second puts a directory among the saved
 * profiles, so copying them back fails, and expects the activity to be finishing right after
 * create.
 */
package com.brivoro.phototimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.SubMenu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsStartTheSavedViewAndTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stopButton).getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentControl) instanceof EmptyFragment);

        Menu menu = shadowOf(activity).getOptionsMenu();
        SubMenu screens = menu.findItem(R.id.action_screen).getSubMenu();
        // Six screen choices; with no settings written beforehand, "Empty" comes first and is
        // checked.
        assertEquals(6, screens.size());
        assertEquals("Empty", screens.getItem(0).getTitle().toString());
        assertTrue(screens.getItem(0).isChecked());
        SubMenu profiles = menu.findItem(R.id.action_profile).getSubMenu();
        // The profile submenu starts with "default", checked as the current profile.
        assertEquals("default", profiles.getItem(0).getTitle().toString());
        assertTrue(profiles.getItem(0).isChecked());
    }

    @Test
    public void startClosesWithoutACrashWhenSavedProfilesCannotBeCopiedBack() {
        // a folder among the saved profiles can't be copied as a file
        assertTrue(new File(Global.getPreferenceDirSave(RuntimeEnvironment.getApplication()), "folder").mkdirs());
        // Only create is run, since the activity is expected to finish there; destroy then checks
        // that teardown does not crash either.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(start.get().isFinishing());
        start.destroy();
    }
}
