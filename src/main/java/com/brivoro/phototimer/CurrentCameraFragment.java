/*
 * Shows a preview for whichever camera the service currently uses. A receiver, registered only
 * while the fragment is resumed, listens for NextCamera broadcasts and calls switchFragment when
 * the camera changes. switchFragment either puts a CameraFragment set up for the back or front
 * layout in the control area and hides the placeholder text, or detaches the last preview and
 * shows the text when the camera is UNKNOWN. onResume and onPause also toggle CameraManager's
 * setNeedRepairPreview flag.
 */
package com.brivoro.phototimer;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivoro.phototimer.CameraManager.CameraType;

public class CurrentCameraFragment extends Fragment {
	/**
	 * Starting at UNKNOWN means a first broadcast carrying UNKNOWN causes no switch.
	 */
	private CameraType currentCamera = CameraType.UNKNOWN;

	final Preferencies prefs = new Preferencies(getActivity());

	final void switchFragment() {
		if (currentCamera == CameraType.UNKNOWN) {
			if (lastFragment != null) {
				getFragmentManager().beginTransaction().detach(lastFragment).commit();
				TextView textView = (TextView)getActivity().findViewById(R.id.textCurrentCamera);
				if (textView != null)
					textView.setVisibility(View.VISIBLE);
			}
		} else {
			lastFragment = new CameraFragment();
			switch (currentCamera) {
				case BACK:
					((CameraFragment)lastFragment).setViewIds(R.layout.frag_camera_back, R.id.surfaceViewBack);
					break;
				case FRONT:
					((CameraFragment)lastFragment).setViewIds(R.layout.frag_camera_front, R.id.surfaceViewFront);
					break;
			}
			TextView textView = (TextView)getActivity().findViewById(R.id.textCurrentCamera);
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
			getFragmentManager().beginTransaction()
				.replace(R.id.fragmentCurrentControl, lastFragment).commit();
		}
	}

	final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra(Global.paramStatus, 0);
			switch (status) {
			// camera switched
			case Global.Status.NextCamera:
				CameraType nextCamera = (CameraType)intent.getSerializableExtra(Global.cameraType);
				// Comparing with the stored camera keeps repeated broadcasts for the same camera
				// from rebuilding the preview.
				if (nextCamera != currentCamera) {
					currentCamera = nextCamera;
					switchFragment();
				}

				break;
			}
		}
	};

	private Fragment lastFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_camera_current, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(br, new IntentFilter(Global.broadcastAction));
		CameraManager.getInstance(getActivity()).setNeedRepairPreview(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(br);
		CameraManager.getInstance(getActivity()).setNeedRepairPreview(true);
	}
}
