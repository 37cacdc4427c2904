/*
 * Lets the user choose, copy and delete named preference profiles kept as .xml files in the folder
 * given by Global.getPreferenceDir. onCreate loads pref_profile and fills a ListPreference whose
 * entries are file names and whose values are their 1-based positions. Picking an entry makes that
 * file current through SettingsActivity.setCurrentPreferenceFile. onCreateView adds two buttons
 * below the list, one to copy the current profile under a new name and one to delete it. After
 * each successful change, fillPreferencesList rebuilds the entries from the folder and reselects
 * the current file.
 */
package com.brivoro.phototimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfilePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_profile);

        // Entries must exist before the listener and the default check below, since both read
        // getEntries.
        fillPreferencesList();

        final ListPreference listPreference = (ListPreference) findPreference("pref_profilePreferences");

        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The new value is a position string, so value "2" gives index 1 through
                // findIndexOfValue, and the entry at that index is the file name.
                String currentEntry = listPreference.getEntries()[listPreference.findIndexOfValue(o.toString())].toString();

                listPreference.setSummary(SettingsActivity.summaryChoose(listPreference.getContext(), currentEntry));
                // Exceptions from switching files are swallowed, and the change is still accepted
                // below.
                try {
                    SettingsActivity.setCurrentPreferenceFile(getActivity(), currentEntry);
                } catch (Exception ignore) {
                }

                // Returning true lets the ListPreference store the chosen position.
                return true;
            }
        });

        // getEntry is null when the stored value matches no entry value, for example before
        // anything was chosen.
        if (listPreference.getEntry() == null) {
            // Entry values are positions from 1, so "default" is chosen by its position.
            listPreference.setValue(String.valueOf(Arrays.asList(listPreference.getEntries()).indexOf(Global.defaultPreferenceFileName) + 1));
        }
    }

    /**
     * Lists the folder and drops the last four characters of each name, so "night.xml" becomes
     * "night". Names containing the package name are left out. A missing folder, or a path that is
     * not a directory, gives an empty array. The order is whatever File.list returns.
     */
    static CharSequence[] filePreferences(Context context) {
        String[] filePreferences;

        File folderPreferences = new File(Global.getPreferenceDir(context));

        if (folderPreferences.exists() && folderPreferences.isDirectory()) {
            filePreferences = folderPreferences.list();
            List<String> fileNames = new ArrayList<String>();

            for (String filePreference : filePreferences) {
                if (!filePreference.contains(context.getPackageName())) {
                    fileNames.add(filePreference.substring(0, filePreference.length() - 4));
                }
            }

            filePreferences = fileNames.toArray(new String[fileNames.size()]);
        } else {
            filePreferences = new String[0];
        }

        return filePreferences;
    }

    /**
     * Suggests a name for a copy by bumping a numeric suffix after the last dot: "night" gives
     * "night.1", "night.1" gives "night.2", and "night.a" gives "night.a.1".
     */
    private String newFileName(String fileName) {
        String newName = fileName;
        int dotPosition = fileName.lastIndexOf(".");

        // A dot at position 0 does not count as a suffix, so ".x" gives ".x.1".
        if (dotPosition > 0) {
            try {
                // parseInt accepts a sign, so "a.-1" gives "a.0".
                Integer number = Integer.parseInt(fileName.substring(dotPosition + 1));

                number++;

                newName = fileName.substring(0, dotPosition) + "." + number;
            } catch (NumberFormatException ignore) {
                // не число
                newName += ".1";
            }
        } else {
            newName += ".1";
        }

        return newName;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is cast to LinearLayout so the two buttons can be appended under the
        // preference list.
        LinearLayout v = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // setMargins takes pixels, so these margins are 10 pixels on every screen density. The
        // same params object is shared by both buttons.
        params.setMargins(10, 10, 10, 10);

        Button newBtn = new Button(getActivity().getApplicationContext());

        newBtn.setText(getString(R.string.createNewPreferences));
        newBtn.setLayoutParams(params);
        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The cast expects SettingsActivity as the host. Any exception while preparing
                    // the dialog is reported with the "(2)" tag.
                    final SettingsActivity settingsActivity = (SettingsActivity) getActivity();

                    final String currentFileName = Global.currentPreferenceFile(settingsActivity);

                    final String folderPath = Global.getPreferenceDir(getActivity());

                    // The source file is resolved when the button is pressed, not when the dialog
                    // is confirmed.
                    final File currentFile = new File(folderPath, currentFileName + ".xml");

                    final EditText input = new EditText(getActivity());

                    // The field is prefilled with the suggested name and fully selected, so typing
                    // replaces it.
                    input.setText(newFileName(currentFileName));
                    input.selectAll();

                    AlertDialog newFileDlg = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.newPreferences))
                            .setMessage(getString(R.string.inputNewFileNamePreferences))
                            .setView(input)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String newFileName = input.getText().toString();

                                    // An empty name only shows a message. The dialog is closed
                                    // anyway by its positive button.
                                    if (newFileName.isEmpty()) {
                                        Toast.makeText(getActivity(),
                                                getString(R.string.messageEmptyFilePreferences),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            File newFile = new File(folderPath, newFileName + ".xml");

                                            // An existing profile is never overwritten; the user
                                            // gets a message instead.
                                            if (newFile.exists()) {
                                                Toast.makeText(getActivity(),
                                                        getString(R.string.messageEqualFilePreferences),
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The new file is made current before the list is
                                                // refilled, so fillPreferencesList selects the new
                                                // entry.
                                                SettingsActivity.copyFile(currentFile, newFile);

                                                SettingsActivity.setCurrentPreferenceFile(settingsActivity, newFileName);

                                                fillPreferencesList();

                                                Toast.makeText(getActivity(),
                                                        getString(R.string.messageCreateFilePreferences),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            // The "(1)" tag marks failures during the copy or
                                            // switch, as opposed to "(2)" for failures while
                                            // building the dialog.
                                            Toast.makeText(getActivity(),
                                                    getString(R.string.messageErrorCreateFilePreferences) + " (1): " + e.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                    // Opens the soft keyboard together with the dialog so the name can be typed at
                    // once.
                    newFileDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            getString(R.string.messageErrorCreateFilePreferences) + " (2): " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button deleteBtn = new Button(getActivity().getApplicationContext());

        deleteBtn.setText(getString(R.string.removeCurrentPreferences));
        deleteBtn.setLayoutParams(params);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final SettingsActivity settingsActivity = (SettingsActivity) getActivity();

                    final String currentFileName = Global.currentPreferenceFile(settingsActivity);

                    // The default profile cannot be deleted. It is also the file that the current
                    // profile falls back to after a delete.
                    if (currentFileName.equals(Global.defaultPreferenceFileName)) {
                        Toast.makeText(getActivity(),
                                getString(R.string.messageDeleteDefaultFilePreferences),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String folderPath = Global.getPreferenceDir(getActivity());

                        final File currentFile = new File(folderPath, currentFileName + ".xml");
                        // The profile also has a counterpart with the same name in the folder from
                        // Global.getPreferenceDirSave, and that file is deleted too.
                        final File copyFile = new File(Global.getPreferenceDirSave(getActivity()), currentFileName + ".xml");

                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.deleteCurrentPreferences))
                                .setMessage(getString(R.string.questionDeleteCurrentPreferences) + " '" + currentFileName + "'?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Because && short-circuits, the counterpart is deleted
                                        // only if the main file was. The switch to default happens
                                        // only when both deletes return true.
                                        if (currentFile.delete() && copyFile.delete()) {

                                            // Switching before the refill lets fillPreferencesList
                                            // select the default entry.
                                            SettingsActivity.setCurrentPreferenceFile(settingsActivity, Global.defaultPreferenceFileName);

                                            fillPreferencesList();

                                            Toast.makeText(getActivity(),
                                                    getString(R.string.messageDeleteFilePreferences),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(),
                                                    getString(R.string.messageErrorDeleteFilePreferences),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), null).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            getString(R.string.messageErrorDeleteFilePreferences) + ": " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        assert v != null;
        v.addView(newBtn);
        v.addView(deleteBtn);

        return v;
    }

    /**
     * Rebuilds the list from the folder. For files ["default", "night"] the entries are those
     * names and the values are ["1", "2"]. Then it selects the entry equal to the current file and
     * sets the summary.
     */
    private void fillPreferencesList() {
        ListPreference listPreference = (ListPreference) findPreference("pref_profilePreferences");

        CharSequence[] fileNames = filePreferences(getActivity());

        CharSequence[] fileNumbers = new CharSequence[fileNames.length];

        for (int i = 0; i < fileNumbers.length; i++) {
            fileNumbers[i] = String.valueOf(i + 1);
        }

        listPreference.setEntries(fileNames);
        listPreference.setEntryValues(fileNumbers);

        String currentFile = Global.currentPreferenceFile(getActivity());

        // setValueIndex stores the position of the first name matching the current file. If
        // nothing matches, the stored value is left unchanged.
        for (int i = 0; i < fileNames.length; i++) {
            if (fileNames[i].equals(currentFile)) {
                listPreference.setValueIndex(i);
                break;
            }
        }

        // No summary is set when the folder is empty or the stored value matches no entry.
        if (listPreference.getEntries().length > 0 && listPreference.getEntry() != null) {
            listPreference.setSummary(SettingsActivity.summaryChoose(listPreference.getContext(), listPreference.getEntry().toString()));
        }
    }
}
