/*
 * Tests the settings screens and the profile files behind them under Robolectric. Helpers open
 * SettingsActivity on a single page through EXTRA_SHOW_FRAGMENT, find the PreferenceFragment it
 * shows, pick list values through the list's own change listener, and drive the profile page's
 * buttons and name dialogs. The first test walks every header and checks the camera page's
 * resolution list, its summary and the stored position. The second creates, chooses, saves,
 * deletes and restores profiles, checking the files in the internal and external profile
 * directories and the current profile after each step.
 */
package com.brivoro.phototimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.SubMenu;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        // Clears the CameraManager singleton so no camera state carries over between tests.
        CameraManager.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** The settings screen as the main menu's settings item opens it. */
    private Intent settingsIntent() {
        main = Robolectric.setupActivity(MainActivity.class);
        // Fires the options menu's settings item; the activity it asks for is read back as an
        // intent rather than launched.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_settings, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private ActivityController<SettingsActivity> page(Class<?> fragment) {
        // Opens SettingsActivity directly on the given page instead of its header list.
        Intent intent = new Intent(app, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static PreferenceFragment fragment(ActivityController<SettingsActivity> page) {
        return fragment(page.get());
    }

    private static PreferenceFragment fragment(SettingsActivity activity) {
        // Returns the first PreferenceFragment the activity holds and fails the test if none is
        // shown.
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        throw new AssertionError("no page");
    }

    private static void choose(ListPreference list, String value) {
        // Mimics a user's choice: the change listener runs first, and the value is stored only
        // when it returns true, as ListPreference does on a click.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) list.setValue(value);
    }

    @Test
    public void eachHeaderOpensItsPageAndTheCameraPageWritesTheCurrentProfile() {
        Intent settings = settingsIntent();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        List<String> pages = Arrays.asList(CameraPreferenceFragment.class.getName(), SettingsActivity.PhotoFragment.class.getName(),
                SettingsActivity.ConditionFragment.class.getName(), SettingsActivity.MainScreenFragment.class.getName(),
                SettingsActivity.CommonFragment.class.getName(), ProfilePreferenceFragment.class.getName(),
                SettingsActivity.AboutFragment.class.getName());
        // One header per page, in this order.
        assertEquals(pages.size(), activity.getListAdapter().getCount());
        for (int i = 0; i < pages.size(); i++) {
            // The looper is idled after each click so the fragment transaction commits before the
            // shown page is checked.
            activity.getListView().performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages.get(i), fragment(activity).getClass().getName());
        }

        PreferenceFragment about = fragment(page(SettingsActivity.AboutFragment.class));
        assertEquals("1.1.0", about.findPreference("pref_version").getSummary());

        PreferenceFragment camera = fragment(page(CameraPreferenceFragment.class));
        ListPreference back = (ListPreference) camera.findPreference("pref_cameraBackResolution");
        // The entries are the back camera's cached picture sizes in their cached order.
        assertEquals(Arrays.asList("320 x 240", "640 x 480", "800 x 600"), Arrays.asList(back.getEntries()));
        assertEquals("Current choice: 320 x 240", back.getSummary());
        choose(back, "1");
        assertEquals("Current choice: 640 x 480", back.getSummary());
        // The stored value is the position "1", not the size text, and it lands in the "default"
        // profile file; Preferencies maps it back to 640 x 480.
        assertEquals("1", app.getSharedPreferences("default", Context.MODE_PRIVATE).getString("pref_cameraBackResolution", null));
        assertEquals(new Point(640, 480), new Preferencies(app).cameraBackResolution());

        // an index past the cached sizes gives no size, and the camera keeps its own
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString("pref_cameraBackResolution", "3").commit();
        assertNull(new Preferencies(app).cameraBackResolution());
    }

    private static LinearLayout buttons(PreferenceFragment profiles) {
        // The profile page's view is a LinearLayout whose buttons are its last children, addressed
        // by counting from the end.
        return (LinearLayout) profiles.getView();
    }

    /**
     * fromEnd 2 presses the create button and 1 the delete button; a null name keeps the dialog's
     * suggested text. The positive button is then pressed and the looper idled so the result is
     * applied.
     */
    private static void press(PreferenceFragment profiles, int fromEnd, String name) {
        LinearLayout v = buttons(profiles);
        v.getChildAt(v.getChildCount() - fromEnd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (name != null) ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String suggested(PreferenceFragment profiles) {
        LinearLayout v = buttons(profiles);
        // Opens the create dialog only to read the name it suggests, then dismisses it without
        // creating anything.
        v.getChildAt(v.getChildCount() - 2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String name = ((EditText) shadowOf(dialog).getView()).getText().toString();
        dialog.dismiss();
        return name;
    }

    @Test
    public void profilesAreCreatedChosenDeletedAndRestoredAtStart() throws Exception {
        settingsIntent();
        ActivityController<SettingsActivity> page = page(ProfilePreferenceFragment.class);
        PreferenceFragment profiles = fragment(page);

        // The first suggestion is default.1; once default.1 is created and becomes current, the
        // next suggestion is default.2.
        assertEquals("default.1", suggested(profiles));
        press(profiles, 2, null);
        assertEquals("default.1", Global.currentPreferenceFile(app));
        assertEquals("default.2", suggested(profiles));
        // List values are positions counted from one, so an entry's value is its index among the
        // entries plus one.
        ListPreference list = (ListPreference) profiles.findPreference("pref_profilePreferences");
        assertEquals("Current choice: default.1", list.getSummary());
        // Writing default.1's file directly shows that Preferencies reads the current profile:
        // photoInterval comes back as 30.
        app.getSharedPreferences("default.1", Context.MODE_PRIVATE).edit().putString("pref_photoInterval", "30").commit();
        assertEquals(30, new Preferencies(app).photoInterval());

        // refused names: empty and existing
        press(profiles, 2, "");
        // An empty name and an existing name are both refused with a toast, and the current
        // profile stays default.1.
        assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
        press(profiles, 2, "default");
        assertEquals("A profile with this name exists", ShadowToast.getTextOfLatestToast());

        // choose "default" from the list
        choose(list, String.valueOf(Arrays.asList(list.getEntries()).indexOf("default") + 1));
        assertEquals("default", Global.currentPreferenceFile(app));
        // Back on default, photoInterval reads 10 from that file instead of default.1's 30.
        assertEquals(10, new Preferencies(app).photoInterval());

        // and "default.1" again from the main menu, which checks it
        main = Robolectric.setupActivity(MainActivity.class);
        SubMenu menu = shadowOf(main).getOptionsMenu().findItem(R.id.action_profile).getSubMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals("default.1")) main.onOptionsItemSelected(menu.getItem(i));
        assertEquals("default.1", Global.currentPreferenceFile(app));
        for (int i = 0; i < menu.size(); i++)
            assertEquals(menu.getItem(i).getTitle().toString().equals("default.1"), menu.getItem(i).isChecked());

        // leaving the settings saves the profiles to external storage
        page.pause().stop().destroy();
        // Pausing, stopping and destroying the settings page copies the profile files to the
        // external save directory.
        File saved = new File(Global.getPreferenceDirSave(app), "default.1.xml");
        assertTrue(saved.exists());

        profiles = fragment(page(ProfilePreferenceFragment.class));
        // Delete removes the current profile from both directories, toasts, and switches back to
        // default.
        press(profiles, 1, null);
        assertEquals("Profile deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
        assertFalse(new File(Global.getPreferenceDir(app), "default.1.xml").exists());
        assertEquals("default", Global.currentPreferenceFile(app));

        // "default" is never deleted
        Object lastDialog = ShadowAlertDialog.getLatestDialog();
        // Delete on default opens no dialog: the latest dialog is still the earlier one, only a
        // toast appears, and default.xml stays.
        buttons(profiles).getChildAt(buttons(profiles).getChildCount() - 1).performClick();
        assertSame(lastDialog, ShadowAlertDialog.getLatestDialog());
        assertEquals("The default profile can't be deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Global.getPreferenceDir(app), "default.xml").exists());

        // a profile saved on external storage comes back at start
        try (FileWriter night = new FileWriter(new File(Global.getPreferenceDirSave(app), "night.xml"))) {
            // A minimal shared-preferences XML file that sets photoInterval to 60.
            night.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n<string name=\"pref_photoInterval\">60</string>\n</map>\n");
        }
        // Starting MainActivity copies the saved file into the internal directory, where it reads
        // as the night profile and appears in the profile menu.
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertTrue(new File(Global.getPreferenceDir(app), "night.xml").exists());
        assertEquals("60", app.getSharedPreferences("night", Context.MODE_PRIVATE).getString("pref_photoInterval", null));
        SubMenu restored = shadowOf(restarted).getOptionsMenu().findItem(R.id.action_profile).getSubMenu();
        boolean listed = false;
        for (int i = 0; i < restored.size(); i++) listed |= restored.getItem(i).getTitle().toString().equals("night");
        assertTrue(listed);
    }
}
