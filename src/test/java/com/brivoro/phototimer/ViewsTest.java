/*
 * Robolectric tests that drive the photo timer's screens through menu taps, synthetic swipes,
 * clicks and dialog answers, then check which fragment, activity or intent results and what is on
 * disk. setUp makes a fresh AppRun for each test, and most tests start it and fire alarms to
 * produce real photos in the photo folder. The helpers item, tap and swipe turn a title or a
 * gesture into input and then call AppRun.idle, so the assertions see settled state. createSurface
 * fires the surface callbacks by hand so camera previews can attach. twoPhotos is the shared
 * fixture of two photos sorted oldest first.
 */
package com.brivoro.phototimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.brivoro.phototimer.CameraManager.CameraType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private AppRun run;

    @Before
    public void setUp() {
        run = new AppRun();
    }

    /**
     * Depth-first search by title that also enters submenus and returns the inner item itself, not
     * its parent; the first match in menu order wins and null means no item has that title.
     */
    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) return item;
            if (item.hasSubMenu() && item(item.getSubMenu(), title) != null) return item(item.getSubMenu(), title);
        }
        return null;
    }

    /** A tap on the main menu's item of that title. */
    private static void tap(MainActivity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        ((MenuBuilder) menu).performItemAction(item(menu, title), 0);
        AppRun.idle();
    }

    /**
     * Synthesizes a drag from (300,300) with four evenly spaced moves 10 ms apart and the up at 50
     * ms; for dx = -250 the x values are 237.5, 175, 112.5, 50, ending at 50, so a negative dx is
     * a leftward swipe.
     */
    private static void swipe(Activity activity, float dx, float dy) {
        // Dispatching to the decor view lets whichever gesture handler sits in the window see the
        // events, whatever fragment is showing.
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int i = 1; i <= 4; i++)
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 + dx * i / 4, 300 + dy * i / 4, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
        AppRun.idle();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentControl);
    }

    /**
     * Both camera views are CameraFragment here, told apart only by which SurfaceView id their
     * layout contains, so the type check alone is not enough.
     */
    private static boolean showsSurface(Fragment fragment, int surfaceViewId) {
        return fragment instanceof CameraFragment && fragment.getView().findViewById(surfaceViewId) != null;
    }

    @Test
    public void screenMenuAndSwipesStepThroughTheViews() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tap(activity, "Front camera");
        assertTrue(showsSurface(shown(activity), R.id.surfaceViewFront));
        // Choosing the front camera also persists the view index, 1 for the front view.
        assertEquals(1, new Preferencies(activity).currentView());
        assertTrue(item(shadowOf(activity).getOptionsMenu(), "Front camera").isChecked());

        // A leftward swipe steps forward from the front view to the back view.
        swipe(activity, -250, 0);
        assertTrue(showsSurface(shown(activity), R.id.surfaceViewBack));
        // Two rightward swipes step back from the back view past the front view to the first view,
        // which holds an EmptyFragment.
        swipe(activity, 250, 0);
        swipe(activity, 250, 0);
        assertTrue(shown(activity) instanceof EmptyFragment);
        // from the first view back to the last: Folder files, before any photo exists
        swipe(activity, 250, 0);
        assertTrue(shown(activity) instanceof PhotoFolderFragment);
        tap(activity, "Current camera");
        assertTrue(shown(activity) instanceof CurrentCameraFragment);
        tap(activity, "Last photo");
        assertTrue(shown(activity) instanceof LastPhotoFragment);
    }

    /**
     * The fake surface holder does not report creation by itself, so each registered callback is
     * told by hand; the holder is returned so tests can compare it by identity with the camera's
     * preview display.
     */
    private static SurfaceHolder createSurface(Fragment fragment, int surfaceViewId) {
        SurfaceView view = (SurfaceView) fragment.getView().findViewById(surfaceViewId);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        return holder;
    }

    private static Camera openCamera() {
        // Reads the manager's private camera field anew on each call, because the camera it holds
        // can change between calls, for example around a photo.
        return ReflectionHelpers.getField(CameraManager.instance, "camera");
    }

    @Test
    public void cameraViewsShowTheirPreviewAndCurrentCameraFollowsTheCameraInUse() throws Exception {
        run.start();
        tap(run.activity, "Back camera");
        SurfaceHolder back = createSurface(shown(run.activity), R.id.surfaceViewBack);
        assertTrue(shadowOf(openCamera()).isPreviewing());
        assertSame(back, shadowOf(openCamera()).getPreviewDisplay());
        assertEquals(90, shadowOf(openCamera()).getDisplayOrientation());

        // a photo with the front camera takes the camera; the back preview comes back after it
        run.alarm();
        assertEquals(1, run.photos().length);
        // The file name shows that the alarm photo came from the front camera while the back view
        // was on screen.
        assertTrue(run.photos()[0].getName().contains("_front_"));
        assertSame(back, shadowOf(openCamera()).getPreviewDisplay());
        assertTrue(shadowOf(openCamera()).isPreviewing());

        tap(run.activity, "Current camera");
        TextView text = (TextView) run.activity.findViewById(R.id.textCurrentCamera);
        // A NextCamera broadcast naming FRONT makes the current camera view swap in the front
        // surface and hide its text.
        run.app.sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.NextCamera).putExtra(Global.cameraType, CameraType.FRONT));
        AppRun.idle();
        Fragment current = run.activity.getFragmentManager().findFragmentById(R.id.fragmentCurrentControl);
        assertTrue(showsSurface(current, R.id.surfaceViewFront));
        assertEquals(View.INVISIBLE, text.getVisibility());
        createSurface(current, R.id.surfaceViewFront);
        // Only once the front surface exists does the manager switch to the front camera type.
        assertEquals(CameraType.FRONT, ReflectionHelpers.getField(CameraManager.instance, "cameraType"));

        run.service.destroy(); // status 4 with no camera
        // After the service stops, the inner fragment is either removed or detached; either way
        // the placeholder text shows again.
        assertFalse(current.isAdded() && !current.isDetached());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    /** Two photos made by the app, the second one newer. */
    private File[] twoPhotos() throws Exception {
        run.start();
        run.alarm();
        // A short pause between alarms so the two photos are made at different moments and the
        // sort below puts them in a stable order.
        Thread.sleep(50);
        run.alarm();
        File[] files = run.photos();
        assertEquals(2, files.length);
        // Ascending by modification time: index 0 is the older photo, index 1 the newer.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return files;
    }

    @Test
    public void lastPhotoShowsTheNewestPhotoAndOpensTheViewer() throws Exception {
        File[] files = twoPhotos();
        tap(run.activity, "Last photo");
        TextView name = (TextView) run.activity.findViewById(R.id.lastPhotoName);
        ImageView photo = (ImageView) run.activity.findViewById(R.id.lastPhotoView);
        assertEquals(files[1].getName(), name.getText().toString());
        assertNotNull(photo.getDrawable());

        // The full second before the next alarm makes the third photo clearly newer, and the Last
        // photo view must pick it up without another menu tap.
        Thread.sleep(1000);
        run.alarm();
        File newest = run.photos()[run.photos().length - 1];
        assertEquals(newest.getName(), name.getText().toString());

        // A tap on the picture opens PictureActivity with the shown file's path as its data.
        photo.performClick();
        Intent viewer = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), viewer.getData().getPath());
    }

    @Test
    public void folderFilesListsTheNewestFolderAndOpensAFile() throws Exception {
        File[] files = twoPhotos();
        tap(run.activity, "Folder files");
        String text = ((TextView) run.activity.findViewById(R.id.photoFolderName)).getText().toString();
        // The header names the folder and its photo count, here 2.
        assertTrue(text, text.contains(files[0].getParentFile().getName()) && text.contains("2"));
        ListView list = (ListView) run.activity.findViewById(R.id.photoFolderList);
        assertEquals(2, list.getAdapter().getCount());
        String first = (String) list.getAdapter().getItem(0);
        String second = (String) list.getAdapter().getItem(1);
        // Entries read like "name.jpg 12,5 kB", with a dot or comma as the decimal sign, and are
        // listed newest name first, so the first sorts after the second.
        assertTrue(first + " / " + second, first.compareTo(second) > 0 && first.matches(".*\\.jpg [\\d.,]+ kB"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        // The file to open is the folder joined with the entry text up to its first space, that
        // is, the name without the size.
        assertEquals(new File(files[0].getParentFile(), first.substring(0, first.indexOf(' '))).getAbsolutePath(), open.getData().getPath());
    }

    @Test
    public void viewerSwipesThroughTheFolderMarksAndHandsTheMarksToTheDeleteScreen() throws Exception {
        twoPhotos();
        File[] order = run.photos();
        // The viewer opens on the first file returned by photos(), and swiping steps through the
        // folder in that same order.
        Intent intent = new Intent(run.app, PictureActivity.class).setData(Uri.parse("file://" + order[0].getAbsolutePath()));
        PictureActivity viewer = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        TextView name = (TextView) viewer.findViewById(R.id.fileName);
        View mark = viewer.findViewById(R.id.favoriteIcon);
        assertEquals(order[0].getName(), name.getText().toString());
        assertNotNull(((ImageView) viewer.findViewById(R.id.pictureView)).getDrawable());

        // A rightward swipe on the first photo only shows a toast; a leftward one advances, and on
        // the last photo it shows a toast too.
        swipe(viewer, 250, 0);
        assertEquals("This is the first photo", ShadowToast.getTextOfLatestToast());
        swipe(viewer, -250, 0);
        assertEquals(order[1].getName(), name.getText().toString());
        swipe(viewer, -250, 0);
        assertEquals("This is the last photo", ShadowToast.getTextOfLatestToast());

        // Upward swipes mark the shown photo and downward ones unmark it; repeating either gives
        // an "Already marked" or "Not marked" toast and changes nothing.
        swipe(viewer, 0, -250);
        assertEquals(View.VISIBLE, mark.getVisibility());
        swipe(viewer, 0, -250);
        assertEquals("Already marked", ShadowToast.getTextOfLatestToast());
        swipe(viewer, 0, 250);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        swipe(viewer, 0, 250);
        assertEquals("Not marked", ShadowToast.getTextOfLatestToast());
        // The photo is marked again, so leaving the viewer must pass exactly that one name on.
        swipe(viewer, 0, -250);

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        Intent delete = shadowOf(viewer).getNextStartedActivity();
        assertEquals(DeleteActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals(CameraService.getPhotoDir(), delete.getStringExtra(Global.photoDir));
        assertEquals(Arrays.asList(order[1].getName()), Arrays.asList((Object[]) delete.getSerializableExtra(Global.checkedFiles)));
    }

    private DeleteActivity deleteScreen(File dir, String... marked) {
        // The cast to Object[] sends the names through the Serializable overload of putExtra
        // rather than the String[] one, so the screen reads them back with getSerializableExtra,
        // as the viewer test's delete intent does.
        Intent intent = new Intent(run.app, DeleteActivity.class).putExtra(Global.photoDir, dir.getAbsolutePath()).putExtra(Global.checkedFiles, (Object[]) marked);
        return Robolectric.buildActivity(DeleteActivity.class, intent).setup().get();
    }

    /**
     * Presses a delete button, then the chosen dialog button, and requires that the screen
     * finishes whatever the answer; each step therefore needs a fresh screen.
     */
    private static void answer(DeleteActivity screen, int buttonId, int answer) {
        screen.findViewById(buttonId).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(answer).performClick();
        AppRun.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteScreenDeletesAllMarkedOrUnmarkedPhotosAfterAYes() throws Exception {
        twoPhotos();
        Thread.sleep(1000);
        run.alarm();
        File dir = new File(CameraService.getPhotoDir());
        // Three photos in one folder, sorted by name, with the first of them marked.
        String[] names = dir.list();
        Arrays.sort(names);
        DeleteActivity screen = deleteScreen(dir, names[0]);
        assertEquals("All\n(3)", ((Button) screen.findViewById(R.id.allFiles)).getText().toString());
        assertEquals("Marked\n(1)", ((Button) screen.findViewById(R.id.checked)).getText().toString());
        assertEquals("Unmarked\n(2)", ((Button) screen.findViewById(R.id.unchecked)).getText().toString());

        // A No keeps all three files.
        answer(screen, R.id.allFiles, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, dir.list().length);
        answer(deleteScreen(dir, names[0]), R.id.checked, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Deleted 1 files", ShadowToast.getTextOfLatestToast());
        // Deleting the unmarked photos while names[1] is marked leaves only names[1] of the two
        // still there.
        answer(deleteScreen(dir, names[1]), R.id.unchecked, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(names[1]), Arrays.asList(dir.list()));

        // nothing marked: the screen closes at once
        Object lastDialog = ShadowAlertDialog.getLatestDialog();
        screen = deleteScreen(dir);
        screen.findViewById(R.id.checked).performClick();
        assertTrue(screen.isFinishing());
        // The latest dialog is unchanged, which shows that no confirmation was asked.
        assertSame(lastDialog, ShadowAlertDialog.getLatestDialog());

        // Deleting the last photo with All also removes the folder itself.
        answer(deleteScreen(dir), R.id.allFiles, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dir.exists());
    }

    @Test
    public void menuDeletesEmptyFoldersButTheOneBeingFilledAndOpensThePhotoFolder() throws Exception {
        run.start();
        run.listRunning(true);
        File photos = new File(Global.getPhotoDir(run.app));
        // Three dated folders under the photo root, and only the third one gets a file.
        File[] empty = {new File(photos, "20200101_000000"), new File(photos, "20200102_000000")};
        File full = new File(photos, "20200103_000000");
        for (File dir : new File[] {empty[0], empty[1], full}) assertTrue(dir.mkdirs());
        assertTrue(new File(full, "photo.jpg").createNewFile());

        tap(run.activity, "Delete empty folders");
        // The toast counts the two removed folders, while the folder holding a file and the
        // service's current photo folder stay.
        assertEquals("Deleted 2 files", ShadowToast.getTextOfLatestToast());
        assertFalse(empty[0].exists() || empty[1].exists());
        assertTrue(full.exists() && new File(CameraService.getPhotoDir()).exists());

        tap(run.activity, "Open photo folder");
        Intent open = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("resource/folder", open.getType());
        assertEquals(photos.getAbsolutePath(), open.getData().getPath());
        // From here on, an intent that no registered activity can handle fails, so the same menu
        // item reports that no file manager is installed.
        shadowOf(run.app).checkActivities(true);
        tap(run.activity, "Open photo folder");
        assertEquals("No file manager installed", ShadowToast.getTextOfLatestToast());
    }
}
