package com.brivoro.phototimer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.brivoro.phototimer.CameraManager.CameraType;

/**
 * Shows the preview of one camera on the SurfaceView of its layout: surfaceViewBack for the back
 * camera, surfaceViewFront for the front one.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {
	/**
	 * Kept in the arguments, so the fragment can be rebuilt by the system.
	 */
	public void setViewIds(int layoutId, int surfaceViewId) {
		Bundle args = new Bundle();
		args.putInt("layoutId", layoutId);
		args.putInt("surfaceViewId", surfaceViewId);
		setArguments(args);
	}

	final int surfaceViewId() {
		return getArguments().getInt("surfaceViewId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getArguments().getInt("layoutId"), null);
		((SurfaceView)v.findViewById(surfaceViewId())).getHolder().addCallback(this);
		return v;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CameraType cameraType = surfaceViewId() == R.id.surfaceViewBack ? CameraType.BACK : CameraType.FRONT;
		CameraManager.getInstance(getActivity()).startPreview(cameraType, holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraManager.getInstance(getActivity()).stopPreview(holder);
	}
}
