/*
 * Inflates frag_empty with no parent, giving the activity's control pane a fragment that shows
 * nothing.
 */
package com.brivoro.phototimer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main view that shows nothing.
 */
public class EmptyFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_empty, null);
	}
}
