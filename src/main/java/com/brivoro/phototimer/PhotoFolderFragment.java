/*
 * Shows a summary of the folder holding the latest saved photo (file count and total size) and
 * lists its files, newest name first; tapping a row opens that photo in an external viewer. The
 * folder and file name live in static fields, which are filled from PhotoHandler at construction,
 * from CameraService.getLastFile in onResume and from the save broadcast, and each of these paths
 * ends in update. The receiver is registered in onResume and unregistered in onPause, so save
 * updates arrive only while the fragment is resumed.
 */
package com.brivoro.phototimer;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoFolderFragment extends Fragment {
    final String LOG_TAG = "PhotoFolderFragmentTag";
    /**
     * Static, so all instances share these values; the receiver and onResume overwrite them before
     * calling update.
     */
    private static String fullFolderName = null;
    private static String folderName = null;
    private static String fileName = null;
    /**
     * Per-instance name of the photo last rendered; update skips rebuilding while the shared
     * fileName still equals it.
     */
    private String currentFileName = null;

    public PhotoFolderFragment() {
        // Seeds the shared fields from PhotoHandler's last save; folderName keeps its previous
        // value when there is no directory yet.
        fullFolderName=PhotoHandler.getLastPhotoDirName();
        if (fullFolderName!=null)
            folderName = new File(fullFolderName).getName();
        fileName=PhotoHandler.getLastFileName();
    }

    /**
     * Обновление данных о текушей папке с фото
     */
    final void update() {
        Log.d(LOG_TAG, "update");
        if (fileName == null)
            Log.d(LOG_TAG, "update: no photo");
        else if (currentFileName != null && fileName.equals(currentFileName))
            Log.d(LOG_TAG, "update: this photo already showed");
        else {
            // Set before the listing, so a failed directory read still counts as shown and the
            // same name won't trigger another try.
            currentFileName = fileName;
            long size = 0;
            int amount = 0;
            // Starts as the error text and is replaced only after listing and sorting succeed. Any
            // exception, including a null fullFolderName or listFiles returning null, leaves this
            // text and an empty list.
            String text = "Ошибка открытия каталога '" + folderName + "'";
            List<String> listData = new ArrayList<>();
            try {
                File dir = new File(fullFolderName);
                for (File f : dir.listFiles()) {
                    amount++;
                    size+= f.length();
                    // Each row is the name, a space and the readable size, for example "a.jpg 1.5
                    // MB"; onItemClick relies on the name coming first.
                    listData.add(f.getName() + " " + readableFileSize(f.length()));
                }
                Collections.sort(listData, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Negating the natural order sorts rows descending, so names that start
                        // with a yyyyMMdd_HHmmss stamp list the newest first.
                        return -lhs.compareTo(rhs);
                    }
                });
                text = "Каталог: " + folderName + "\nФайлов: " + amount + "\nОбщий объем: " + readableFileSize(size);
                Log.d(LOG_TAG, "update: " + text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Views are looked up on the host activity, so update needs the fragment attached and
            // the layout inflated.
            TextView photoFolderName = ((TextView) getActivity().findViewById(R.id.photoFolderName));
            photoFolderName.setText(text);
            ListView lv = (ListView) getActivity().findViewById(R.id.photoFolderList);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, listData);
            lv.setAdapter(adapter);
        }
    }

    /**
     * Размер файла в читаемом формате
     */
    final String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // The unit index is the integer part of log base 1024 of the size. 500 gives 0 and "500
        // B"; 1536 gives 1 and 1536 / 1024 = "1.5 kB"; 3145728 gives 2 and "3 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_photo_folder, null);
        ListView photoFolderList = ((ListView) v.findViewById(R.id.photoFolderList));
        photoFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // Rebuilds the path from the row text: everything up to and including ".jpg" is
                // the name, so "a.jpg 1.5 MB" yields "a.jpg". That name is joined to the shared
                // folder path and sent as a file URI to any image viewer.
                String fullItemClickedText = (String) ((TextView) itemClicked).getText();
                int extensionPos = fullItemClickedText.indexOf(".jpg");
                String fileName = fullItemClickedText.substring(0, extensionPos + 4);
                String fullFileName = fullFolderName + File.separator + fileName;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + fullFileName), "image/*");
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * BroadcastReceiver
     * Слушает события о сохранении фото: изменение параметров папки с файлами
     */
    final BroadcastReceiver br = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(Global.paramStatus, 0);
            // Only status FileSaved is handled: PhotoHandler sends it after a successful save.
            // Status FileSaveError is ignored.
            if (status == Global.Status.FileSaved) {
                // A new save carries a new name, so update passes its already-shown check and
                // rebuilds the list.
                fileName = intent.getStringExtra(Global.fileName);
                fullFolderName = intent.getStringExtra(Global.photoDir);
                folderName = new File(fullFolderName).getName();
                update();
            }
        }
    };

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();
        // Registered before reading the last file, so a save that completes after this point still
        // reaches the fragment.
        getActivity().registerReceiver(br, new IntentFilter(Global.broadcastAction));
        Intent i = CameraService.getLastFile(getActivity());
        // Re-read on every resume, replacing what the constructor or receiver stored.
        fileName = i.getStringExtra(Global.fileName);
        fullFolderName = i.getStringExtra(Global.photoDir);
        if (fullFolderName != null)
            folderName = new File(fullFolderName).getName();
        update();
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause");
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(br);
    }
}
