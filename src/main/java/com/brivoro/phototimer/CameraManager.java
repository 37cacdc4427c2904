package com.brivoro.phototimer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.concurrent.Semaphore;

/**
 * Opens the phone's cameras for the photos of CameraService and the previews of CameraFragment.
 * One per process. Only one camera is open at a time: a shot takes the camera from the preview,
 * and the preview is started again after the shot while needRepairPreview holds.
 */
public class CameraManager {
	static final String LOG_TAG = "CameraManagerTag";

	public enum CameraType {
		UNKNOWN, BACK, FRONT
	}

	static CameraManager instance = null;

	public static synchronized CameraManager getInstance(Context context) {
		if (instance == null)
			instance = new CameraManager(context.getApplicationContext());
		return instance;
	}

	final Context context;
	final Preferencies prefs;
	/**
	 * One shot at a time: makePhoto takes it, PhotoHandler gives it back when the picture arrives.
	 */
	final Semaphore locker = new Semaphore(1);
	private Camera camera = null;
	private CameraType cameraType = CameraType.UNKNOWN;
	private CameraType previewType = CameraType.UNKNOWN;
	private SurfaceHolder previewHolder = null;
	private Display display;
	private String photoDirName;
	private boolean needRepairPreview = true;

	private CameraManager(Context context) {
		this.context = context;
		this.prefs = new Preferencies(context);
	}

	public void setDisplay(Display display) {
		this.display = display;
	}

	public void setPhotoDirName(String photoDirName) {
		this.photoDirName = photoDirName;
	}

	public void setNeedRepairPreview(boolean needRepairPreview) {
		this.needRepairPreview = needRepairPreview;
	}

	/**
	 * Opens the camera facing the given way, closing another one first. Throws when there is
	 * none or it can't be opened.
	 */
	private Camera.CameraInfo open(CameraType type) {
		int facing = type == CameraType.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				if (camera == null || cameraType != type) {
					release();
					camera = Camera.open(id);
					cameraType = type;
				}
				return info;
			}
		}
		throw new RuntimeException("No camera " + type);
	}

	private void release() {
		if (camera != null) {
			camera.release();
			camera = null;
			cameraType = CameraType.UNKNOWN;
		}
	}

	/**
	 * Shows the preview of that camera on the holder. While a shot runs, it starts after the shot.
	 */
	public void startPreview(CameraType type, SurfaceHolder holder) {
		previewType = type;
		previewHolder = holder;
		if (locker.availablePermits() > 0)
			showPreview();
	}

	public void stopPreview(SurfaceHolder holder) {
		if (holder != previewHolder)
			return;
		previewHolder = null;
		previewType = CameraType.UNKNOWN;
		if (locker.availablePermits() > 0)
			release();
	}

	private void showPreview() {
		try {
			Camera.CameraInfo info = open(previewType);
			// Turns the preview upright for the screen's rotation, as Camera.setDisplayOrientation
			// describes.
			int degrees = display.getRotation() * 90;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
			else
				camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
		} catch (Exception e) {
			Log.d(LOG_TAG, "showPreview: " + e.getMessage());
			Toast.makeText(context, R.string.cameraOpenError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Takes one photo with that camera; PhotoHandler saves it and reports status 3. A camera that
	 * can't open or shoot reports status 8. A call while the previous shot runs is skipped.
	 */
	public void makePhoto(CameraType type, DeviceOrientation deviceOrientation) {
		if (!locker.tryAcquire()) {
			Log.d(LOG_TAG, "makePhoto: the previous photo is not taken yet");
			return;
		}
		try {
			open(type);
		} catch (RuntimeException e) {
			failed(R.string.cameraOpenError, e);
			return;
		}
		try {
			boolean isBack = type == CameraType.BACK;
			Camera.Parameters parameters = camera.getParameters();
			Point size = isBack ? prefs.cameraBackResolution() : prefs.cameraFrontResolution();
			if (size != null) {
				parameters.setPictureSize(size.x, size.y);
				camera.setParameters(parameters);
			}
			// A camera shoots only while it previews: without a shown preview it previews to
			// nowhere.
			if (previewHolder == null || previewType != type) {
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
			}
			final PhotoHandler photoHandler = new PhotoHandler(context, photoDirName, isBack, locker, deviceOrientation, prefs.cameraFocusEnable());
			if (photoHandler.isFocus) {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera focused) {
						takePicture(photoHandler);
					}
				});
			} else {
				takePicture(photoHandler);
			}
		} catch (Exception e) {
			failed(R.string.cameraMakePhotoError, e);
		}
	}

	final void takePicture(final PhotoHandler photoHandler) {
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera shot) {
					photoHandler.onPictureTaken(data, shot);
					afterShot();
				}
			});
		} catch (RuntimeException e) {
			failed(R.string.cameraMakePhotoError, e);
		}
	}

	/**
	 * The shot stopped the preview: start it again, or free the camera.
	 */
	private void afterShot() {
		if (needRepairPreview && previewHolder != null)
			showPreview();
		else
			release();
	}

	private void failed(int messageId, Exception e) {
		Log.d(LOG_TAG, context.getString(messageId) + ": " + e.getMessage());
		Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
		locker.release();
		afterShot();
		context.sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.FileSaveError));
	}
}
