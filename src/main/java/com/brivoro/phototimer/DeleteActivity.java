/*
 * Lets the user delete files from one photo directory in three ways: all, only the checked ones,
 * or only the unchecked ones. The directory path and the checked file names come in the starting
 * Intent, and onCreate appends each count to its button label. prepareDelete, the buttons' click
 * handler, asks for confirmation unless the chosen count is zero, and on confirmation calls
 * deleteFiles, which matches files by name against the checked set. Every path ends by finishing
 * the activity.
 */
package com.brivoro.phototimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DeleteActivity extends Activity {
	private static final String LOG_TAG = "DeleteActivityTag";

	private String folderPath;
	private Set<String> checkedFiles;
	private int checkedAmount;
	private int uncheckedAmount;
	private int allAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete);
		Intent intent = getIntent();
		folderPath = intent.getStringExtra(Global.photoDir);
		// The checked names arrive as a serialized Object array; copyOf with String[].class turns
		// them into strings for the set.
		Object[] files = (Object[])intent.getSerializableExtra(Global.checkedFiles);
		String[] filesString = Arrays.copyOf(files, files.length, String[].class);
		checkedFiles = new HashSet<>(Arrays.asList(filesString));
		allAmount = new File(folderPath).list().length;
		checkedAmount = files.length;
		// Derived by subtraction, e.g. 40 entries with 15 checked shows 25 unchecked.
		uncheckedAmount = allAmount - checkedAmount;

		Button allFilesButton = (Button)findViewById(R.id.allFiles);
		allFilesButton.setText(allFilesButton.getText() + "\n(" + allAmount + ")");
		Button checkedButton = (Button)findViewById(R.id.checked);
		checkedButton.setText(checkedButton.getText() + "\n(" + checkedAmount + ")");
		Button uncheckedButton = (Button)findViewById(R.id.unchecked);
		uncheckedButton.setText(uncheckedButton.getText() + "\n(" + uncheckedAmount + ")");
	}

	/**
	 * The clicked view's id picks both the count shown in the prompt and, on confirmation, the
	 * flags passed to deleteFiles.
	 */
	public void prepareDelete(final View view) {
		int countFiles = 0;
		switch (view.getId())
		{
			case R.id.allFiles:
				countFiles = allAmount;
				break;
			case R.id.checked:
				countFiles = checkedAmount;
				break;
			case R.id.unchecked:
				countFiles = uncheckedAmount;
				break;
		}
		if (countFiles == 0) {
			finish();
		} else {
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.acceptTitle))
				.setMessage(getString(R.string.questionDelete) + " " + countFiles + " " + getString(R.string.files) + "?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (view.getId())
						{
							case R.id.allFiles:
								deleteFiles(true, true);
								break;
							case R.id.checked:
								deleteFiles(true, false);
								break;
							case R.id.unchecked:
								deleteFiles(false, true);
								break;
						}
						finish();
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				})
				.show();
		}
	}

	final void deleteFiles(boolean checked, boolean unchecked) {
		int count = 0;
		File fileFolder = new File(folderPath);
		for (File file : fileFolder.listFiles()) {
			// A file goes when the flag for its group is true: names in the checked set follow
			// checked, all others follow unchecked.
			if (checkedFiles.contains(file.getName()) ? checked : unchecked) {
				if (!file.delete()) {
					Log.d(LOG_TAG, "Невозможно удалить файл '" + file.getAbsolutePath() + "'");
				} else {
					count++;
				}
			}
		}
		String message = getString(R.string.deleted) + " " + count + " " + getString(R.string.files);
		// The folder is removed only when everything was requested, and File.delete fails on a
		// non-empty directory, so any file that could not be deleted keeps the folder in place.
		if (checked && unchecked) {
			if (!fileFolder.delete()) {
				Log.d(LOG_TAG, "Невозможно удалить каталог '" + folderPath + "'");
			} else {
				message += " " + getString(R.string.andFolder) + " " + fileFolder.getName();
			}
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
