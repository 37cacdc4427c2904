/*
 * Full-screen viewer for the photos in one folder, opened with a file URI. Swipes move between
 * files in name order and mark or unmark the shown photo as a favorite. The shared state is the
 * current name plus the folder path: nextFile and prevFile change currentFileName, then showPhoto
 * and updateFavorite redraw from it. Leaving with Back opens DeleteActivity with the folder and
 * the marked names, provided the folder still has files.
 */
package com.brivoro.phototimer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PictureActivity extends Activity {
    private static final String LOG_TAG = "PictureActivityTag";
    /**
     * Holds bare file names, not paths. A mark stays in the set after moving to other photos,
     * until a downward swipe on that photo removes it.
     */
    private final Set<String> checkedFiles = new HashSet<>(); //выделенные галочкой фотки
    private String currentFileName; //текущая фотка
    private String folderPath; //путь к папке с фотками

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        Intent intent = getIntent();
        Uri uriData = intent.getData();
        // Only the path part of the URI is used; an empty path closes the activity with a message.
        String fullFileName = uriData.getPath();

        if (fullFileName.isEmpty()) {
            Toast.makeText(this, getString(R.string.emptyFolder), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        File f = new File(fullFileName);
        currentFileName = f.getName();
        // Folder and name are kept apart so navigation can relist the folder and swap only the
        // name.
        folderPath = f.getParent();

        if (!new File(folderPath).exists()) {
            Toast.makeText(this, getString(R.string.folderNotExist) + " '" + folderPath + "'", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The photo is shown before swipes are enabled; onCreate doesn't call updateFavorite, so
        // the icon is first set by a swipe.
        showPhoto();
        setSwipeListener();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first; DeleteActivity is then started
        // only if the folder still lists entries.
        super.onBackPressed();
        String[] filesInFolder = new File(folderPath).list();
        if (filesInFolder != null && filesInFolder.length != 0) //есть файлы в папке
            startActivity(new Intent(this, DeleteActivity.class)
                .putExtra(Global.photoDir, folderPath)
                .putExtra(Global.checkedFiles, checkedFiles.toArray())
        );
    }

    final void setSwipeListener() {
        // The listener sits on the window's root view, so swipes anywhere on the screen are
        // caught.
        View rootLayout = getWindow().getDecorView().getRootView();
        rootLayout.setOnTouchListener(new OnSwipeTouchListener(PictureActivity.this) {
            public void onSwipeLeft() {
                // Left goes to the next name and right to the previous one; at either end the
                // photo stays and a brief message appears.
                if (nextFile()) {
                    showPhoto();
                    updateFavorite();
                }
                else showToastShort(R.string.lastFile);
            }
            public void onSwipeRight() {
                if (prevFile()) {
                    showPhoto();
                    updateFavorite();
                }
                else showToastShort(R.string.firstFile);
            }
            public void onSwipeTop() {
                // Up adds the shown name and down removes it; the icon is refreshed only when the
                // set actually changes.
                if (checkedFiles.contains(currentFileName))
                    showToastShort(R.string.alreadyFavorite);
                else {
                    checkedFiles.add(currentFileName);
                    updateFavorite();
                }
            }
            public void onSwipeBottom() {
                if (!checkedFiles.contains(currentFileName))
                    showToastShort(R.string.noFavote);
                else {
                    checkedFiles.remove(currentFileName);
                    updateFavorite();
                }
            }
        });
    }

    /**
     * Выводит короткое системное сообщение (скрывается через 0,5 сек)
     */
    final void showToastShort(int message) {
        // LENGTH_SHORT is cut to about half a second: each call starts a new Timer that cancels
        // this toast after 500 ms.
        final Toast toast = Toast.makeText(PictureActivity.this, getString(message), Toast.LENGTH_SHORT);
        toast.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                toast.cancel();
            }
        }, 500);
    }

    /**
     * Выставляет/убирает метку избранного
     */
    final void updateFavorite() {
        findViewById(R.id.favoriteIcon).setVisibility(checkedFiles.contains(currentFileName) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Перейти к следующей фотке
     */
    final boolean nextFile() {
        // Follows name order, which is time order for the time-stamped names. It returns the
        // entry after the current one, or false if the current one is last. If the current name
        // is absent, it jumps to the last entry.
        File folderDir = new File(folderPath);
        File[] listFiles = folderDir.listFiles();
        if (listFiles!=null && listFiles.length > 0) {
            // File compares by path, and all entries share one folder, so this is name order. For
            // a, b and c, being on b moves to c, while being on c returns false.
            Arrays.sort(listFiles);
            boolean isFind = false;
            for (File f : listFiles)
                if (currentFileName.equals(f.getName()))
                    isFind = true;
                else if (isFind) {
                    currentFileName = f.getName();
                    return true;
                }
            if (!isFind) {
                currentFileName = listFiles[listFiles.length - 1].getName();
                return true;
            }
        }
        return false;
    }

    /**
     * Перейти к предыдущей фотке
     */
    final boolean prevFile() {
        File folderDir = new File(folderPath);
        File[] listFiles = folderDir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            // For a, b and c, being on b moves to a, while being on a returns false. A current
            // name missing from the listing falls through to the first entry, the opposite end
            // from nextFile's fallback; an empty or unreadable folder returns false.
            Arrays.sort(listFiles);
            String prevFileName = null;
            for (File f : listFiles)
                if (currentFileName.equals(f.getName()))
                    if (prevFileName != null) {
                        currentFileName = prevFileName;
                        return true;
                    }
                    else
                        return false;
                else prevFileName = f.getName();
            currentFileName = listFiles[0].getName();
            return true;
        }
        else return false;
    }

    /**
     * Полный путь+имя к файлу из имени
     */
    final String getFullFileName() {
        return folderPath + File.separator + currentFileName;
    }

    /**
     * Показ текущей фотки
     */
    final void showPhoto() {
        Log.d(LOG_TAG, "showPhoto");
        if (currentFileName==null) {
            Log.d(LOG_TAG, "showPhoto: no photo");
            return;
        }
        if (!new File(getFullFileName()).exists()) { //файл не существует
            Log.d(LOG_TAG,"showPhoto: file "+currentFileName+" not exist");
            // The missing name is not in the listing, so nextFile jumps to the last entry. It
            // returns false only for an empty or unreadable folder, and then the previous image
            // stays on screen.
            if (nextFile())
                Log.d(LOG_TAG,"showPhoto: change current file to last file: "+currentFileName);
            else return;
        }
        ((TextView)findViewById(R.id.fileName)).setText(currentFileName);
        // Decodes the whole file at full size, with no sampling options.
        Bitmap bm = BitmapFactory.decodeFile(getFullFileName());//загружаем файл
        ImageView imageView = (ImageView)findViewById(R.id.pictureView);
        imageView.setImageBitmap(bm);
    }
}
