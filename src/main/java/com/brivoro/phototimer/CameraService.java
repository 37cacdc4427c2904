/*
 * Runs a foreground service that takes photos on a repeating alarm, alternating between the back
 * and front cameras when both are enabled. onStartCommand calls prepare, which makes a new session
 * directory, builds the stop constraints and picks the first camera; enableTimer then schedules
 * the alarm. Each alarm arrives as a broadcast on Global.broadcastAction, acquires a partial wake
 * lock and asks CameraManager for a photo. A save result checks the constraints and then either
 * stops the service or switches camera and releases the wake lock. The held wake lock serves as a
 * busy flag, so an alarm that finds it held is skipped, and logcat output goes to a file while the
 * service lives.
 */
package com.brivoro.phototimer;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.brivoro.phototimer.CameraManager.CameraType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CameraService extends Service {
	static final String LOG_TAG = "CameraServiceTag";
	static final int foregroundId = 31051976;

	/**
	 * Handles the alarm and the save results (FileSaved, FileSaveError) on the service's own
	 * broadcast action. Other statuses are ignored.
	 */
	final private class CameraBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra(Global.paramStatus, 0);
			if (status == Global.Status.FileSaved || status == Global.Status.FileSaveError) {
				String statusName = status == Global.Status.FileSaved ? "FileSaved" : "FileSaveError";
				Log.d(LOG_TAG, "onReceive: " + statusName);
				// Any one constraint asking to stop ends the service. isStop has side effects: the
				// size and amount checks may delete the oldest file, and the timer check may start
				// its countdown.
				for (Constraint constraint: constraints) {
					if (constraint.isStop()) {
						stopSelf();
						return;
					}
				}
				// With both cameras enabled FRONT becomes BACK and anything else becomes FRONT; if
				// both preferences were switched off meanwhile, UNKNOWN stops the service.
				currentCamera = nextCamera(currentCamera);
				if (currentCamera == CameraType.UNKNOWN) {
					stopSelf();
				} else {
					// Listeners such as CurrentCameraFragment switch their preview when they
					// receive NextCamera.
					sendBroadcast(new Intent(Global.broadcastAction)
							.putExtra(Global.paramStatus, Global.Status.NextCamera)
							.putExtra(Global.cameraType, currentCamera));
					// Releasing the lock here lets the next alarm proceed; while it stays held,
					// startWakeLock returns false and every alarm is skipped.
					stopWakeLock();
				}
			} else if (status == Global.Status.Alarm) {
				Log.d(LOG_TAG, "onReceive: Alarm");
				// A held lock means a shot is still in progress, so an alarm arriving before its
				// save result is dropped, not queued.
				if (!startWakeLock()) {
					Log.d(LOG_TAG, "Невозможно установить wakeLock: возможно прошлая фотка еще не готова. Пропуск.");
					return;
				}
				// Preferences can change while running, so the interval is recomputed on each
				// alarm. The alarm is rescheduled only on a change, e.g. raising 10 s to 20 s with
				// two cameras moves the period from 5000 to 10000 ms.
				long newSleepTime = calculatePhotoInterval();
				if (newSleepTime != sleepTime) {
					sleepTime = newSleepTime;
					disableTimers();
					enableTimer();
				}
				CameraManager.getInstance(CameraService.this).makePhoto(currentCamera, deviceOrientation);
			}
		}
	}

	/**
	 * Static so other components can read the current session directory; it is null before prepare
	 * runs and after a failed directory creation.
	 */
	static private String photoDir = null;
	static public String getPhotoDir() {
		return photoDir;
	}

	private Preferencies prefs;
	/**
	 * Starting at UNKNOWN makes the first nextCamera call pick FRONT when both cameras are
	 * enabled.
	 */
	private CameraType currentCamera = CameraType.UNKNOWN;
	/**
	 * Alarm period in milliseconds, as returned by calculatePhotoInterval.
	 */
	private long sleepTime;
	private ArrayList<Constraint> constraints;
	private DeviceOrientation deviceOrientation;
	private Process logProcess;
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		// Logging starts first so the log file also captures the rest of creation.
		startLogging();
		Log.d(LOG_TAG, "onCreate");
		prefs = new Preferencies(this);
		deviceOrientation = new DeviceOrientation(this);
		deviceOrientation.register();

		// The alarm uses the same action the receiver listens for, so alarms arrive through
		// CameraBroadcastReceiver as status Alarm.
		Intent in = new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.Alarm);
		// The same request code and action yield the same PendingIntent, which lets disableTimers
		// cancel the alarm that enableTimer set.
		alarmPendingIntent = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

		br = new CameraBroadcastReceiver();
		wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Global.wakeLock);

		// Sent before the receiver is registered, so only other listeners get Start.
		sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.Start));
		startForegroundCompat();
		// Registered last, once the pending intent and wake lock it relies on exist.
		registerReceiver(br, new IntentFilter(Global.broadcastAction));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
		// Unregistering first keeps the broadcasts sent below from reaching this service's own
		// receiver.
		unregisterReceiver(br);
		deviceOrientation.unregister();
		stopForegroundCompat();
		disableTimers();
		// Cancelling the timer keeps a pending TimerConstraint countdown from firing after the
		// service is gone.
		if (timer != null)
			timer.cancel();
		sendBroadcast(new Intent(Global.broadcastAction).putExtra(Global.paramStatus, Global.Status.Finish));
		// Status NextCamera with UNKNOWN tells listeners that no camera is active any more.
		sendBroadcast(new Intent(Global.broadcastAction)
				.putExtra(Global.paramStatus, Global.Status.NextCamera)
				.putExtra(Global.cameraType, CameraType.UNKNOWN));
		// Releases the lock if a shot was still in progress when the service stopped.
		stopWakeLock();
		stopLogging();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOG_TAG, "onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOG_TAG, "onStartCommand startId=" + startId); //NON-NLS
		// Each start command rebuilds the session: a new directory, fresh constraints and a new
		// alarm. With no directory or no enabled camera the service stops itself.
		if (prepare()) {
			enableTimer();
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	final void disableTimers() {
		Log.d(LOG_TAG, "Canceling Alarms");
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(alarmPendingIntent);
	}

	private PendingIntent alarmPendingIntent;
	final void enableTimer() {
		Log.d(LOG_TAG, "Enabling Alarm");
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME alarms do not wake the device, so with timerWakeup off, shots wait
		// until it wakes for another reason. The first alarm fires one full sleepTime from now.
		alarmManager.setRepeating(prefs.timerWakeup() ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + sleepTime, sleepTime, alarmPendingIntent);
	}

	private volatile PowerManager.WakeLock wakeLock;
	/**
	 * Returns true only when this call acquired the lock, which the receiver uses to decide
	 * whether to skip the alarm.
	 */
	final boolean startWakeLock() {
		Log.d(LOG_TAG, "startWakeLock: test");
		boolean result = false;
        if (!wakeLock.isHeld()) {
        	Log.d(LOG_TAG, "startWakeLock: acquire");
			wakeLock.acquire();
			result = true;
        } else {
			Log.d(LOG_TAG, "startWakeLock: failed");
        }
		return result;
	}

	/**
	 * When the lock is not held it only logs, so onDestroy may call it after the receiver has
	 * already released it.
	 */
	final void stopWakeLock() {
		Log.d(LOG_TAG, "stopWakeLock: test");
		if (wakeLock.isHeld()) {
			Log.d(LOG_TAG, "stopWakeLock: release");
			wakeLock.release();
		} else {
			Log.d(LOG_TAG, "stopWakeLock: failed");
		}
	}

	private CameraBroadcastReceiver br;
	final void startForegroundCompat() {
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(getString(R.string.serviceIsRunning));
		builder.setContentIntent(pi);
		builder.setOngoing(true);
		builder.setOnlyAlertOnce(true);
		builder.setContentInfo(getString(R.string.serviceName));
		builder.setContentTitle(getString(R.string.makePhotos));
		builder.setContentText(getString(R.string.smiles));
		Notification notification = builder.build();
		// FLAG_NO_CLEAR, together with setOngoing, keeps the notification from being dismissed
		// while the service runs.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(foregroundId, notification);
	}

	final void stopForegroundCompat() {
		stopForeground(true);
	}


	/**
	 * The preference is in seconds. With both cameras enabled the period is halved so each camera
	 * is still shot once per interval, e.g. 30 gives an alarm every 15000 ms.
	 */
	final long calculatePhotoInterval() {
		int ms = prefs.photoInterval() * 1000;
		return prefs.cameraBackEnable() && prefs.cameraFrontEnable() ? ms / 2 : ms;
	}

	/**
	 * Decides from the current preferences; lastCamera matters only when both cameras are enabled.
	 */
	final CameraType nextCamera(CameraType lastCamera) {
		CameraType result;
		if (prefs.cameraBackEnable() && prefs.cameraFrontEnable()) {
			result = lastCamera == CameraType.FRONT ? CameraType.BACK : CameraType.FRONT;
		} else if (prefs.cameraBackEnable()) {
			result = CameraType.BACK;
		} else if (prefs.cameraFrontEnable()) {
			result = CameraType.FRONT;
		} else {
			result = CameraType.UNKNOWN;
		}
		return result;
	}

	/**
	 * The directory name is the current local time to the second, so two sessions started in the
	 * same second share one directory. Returns null and shows a toast when the directory cannot be
	 * created.
	 */
	final String createPhotoDir() {
		String path = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String newDirName = dateFormat.format(new Date());
		File pictureFileDir = new File(Global.getPhotoDir(this) + File.separator + newDirName);
		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
			String message = "Can't create directory '" + pictureFileDir.getAbsolutePath() + "' to save image.";
			Log.d(LOG_TAG, message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		} else {
			path = pictureFileDir.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Finds the newest photo: the most recently modified session directory under the photo root,
	 * then the most recently modified file inside it. The returned Intent only carries extras, and
	 * it has none when either level is empty or cannot be listed.
	 */
	static Intent getLastFile(Context context) {
		Intent intent = new Intent();
		String photoDir = Global.getPhotoDir(context);
		File[] files = new File(photoDir).listFiles();
		if (files == null || files.length == 0) {
			Log.d(LOG_TAG, "Нет директорий с фотографиями");
		} else {
			Comparator<File> fileComparator = new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Ascending by modification time, so after sorting the last element is the
                    // newest.
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                }
            };
			Arrays.sort(files, fileComparator);
			File lastDir = files[files.length - 1].getAbsoluteFile();
			files = lastDir.listFiles();
			if (files == null || files.length == 0) {
				Log.d(LOG_TAG, "Нет фотографий в последней директории");
			} else {
				Arrays.sort(files, fileComparator);
				intent.putExtra(Global.fullFileName, files[files.length - 1].getAbsolutePath());
				intent.putExtra(Global.photoDir, lastDir.getAbsolutePath());
				intent.putExtra(Global.fileName, files[files.length - 1].getName());
			}
		}
		return intent;
	}

	final boolean prepare() {
		boolean result = false;
		Log.d(LOG_TAG, "prepare");
		// A new directory per session means the size and amount limits count only this session's
		// files.
		photoDir = createPhotoDir();
		if (photoDir != null) {
			CameraManager.getInstance(this).setPhotoDirName(photoDir);
			constraints = new ArrayList<>();
			// The new TimerConstraint starts its own countdown only when no timer is left.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			constraints.add(new TimerConstraint());
			constraints.add(new FilesAmountConstraint(photoDir));
			constraints.add(new FilesSizeConstraint(photoDir));
			// A start command that arrives while the service is running continues the alternation
			// from the camera used last.
			currentCamera = nextCamera(currentCamera);
			if (currentCamera != CameraType.UNKNOWN) {
				sleepTime = calculatePhotoInterval();
				result = true;
			}
		}
		return result;
	}


	/**
	 * Empties the log file and the logcat buffer, then runs a logcat process that writes
	 * timestamped output to the file until stopLogging destroys it.
	 */
	final void startLogging() {
		File logDir = new File(Global.getLogDir(this));
		if (!logDir.exists() && !logDir.mkdirs()) {
			String message = "Can't create directory '" + logDir.getAbsolutePath() + "' to logging messages.";
			Log.d(LOG_TAG, message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		} else {
			String LOG_FILE_FORMAT = ".log";
			String projectName = Global.getProjectName(this);
			String fileName = logDir + File.separator + projectName + LOG_FILE_FORMAT;
			try {
				File log = new File(fileName);
				new FileOutputStream(log).getChannel().truncate(0).close();
				Runtime.getRuntime().exec("logcat -c");
				logProcess = Runtime.getRuntime().exec("logcat -v time -f " + log.getAbsolutePath());
			 } catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	final void stopLogging() {
		if (logProcess != null) {
			logProcess.destroy();
			logProcess = null;
		}
	}

	/**
	 * Compares the class name of each running service with this class; Integer.MAX_VALUE asks for
	 * the whole list.
	 */
	public static boolean isRunning(Context context) {
		String serviceName = CameraService.class.getName();
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean result = false;
		for (ActivityManager.RunningServiceInfo service :
				manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(serviceName)) {
				result = true;
				break;
			}
		}
		Log.d(LOG_TAG, "isRunning=" + result);
		return result;
	}

	/**
	 * Checked after each saved or failed shot; returning true ends the service.
	 */
	private interface Constraint  {
		public boolean isStop();
	}

	/**
	 * Shared base for the amount and size limits. When deletion is enabled in preferences, it
	 * removes the single oldest entry in the session directory.
	 */
	private class RemoveOld {
		final String photoDir;
		private RemoveOld(String photoDir) {
			this.photoDir = photoDir;
		}
		protected String getPhotoDir() {
			return photoDir;
		}
		/**
		 * Returns false when deletion is disabled or the delete fails; the callers then stop the
		 * service.
		 */
		protected boolean removeOldFile() {
			boolean result = false;
			if (prefs.photoDeleteEnable()) {
				File dir = new File(photoDir);
				long min = 0;
				File oldestFile = null;
				for (File file: dir.listFiles()) {
					long lastModified = file.lastModified();
					// The null check seeds min with the first file's time, so its starting value
					// of 0 never wins.
					if (oldestFile == null || min > lastModified) {
						oldestFile = file;
						min = lastModified;
					}
				}
				if (oldestFile != null && oldestFile.delete()) {
					Log.d(LOG_TAG, "removeOldFile(): file '" + oldestFile.getAbsolutePath() + "' is removed");
					result = true;
				}
			}
			return result;
		}
	}

	final class FilesSizeConstraint extends RemoveOld implements Constraint {

		FilesSizeConstraint(String photoDir) {
			super(photoDir);
		}

		@Override
		public boolean isStop() {
			boolean stop = false;
			if (prefs.photoSizeEnable()) {
				long size = 0;
				File dir = new File(getPhotoDir());
				for (File file: dir.listFiles()) {
					size += file.length();
				}
				// photoSize is in megabytes, e.g. 50 gives 52428800 bytes; the long factor keeps
				// the product in long arithmetic.
				long maxSize = prefs.photoSize() * 1024L * 1024;
				if (size >= maxSize) {
					Log.d(LOG_TAG, "FilesSizeConstraint: sizeFiles=" + size + " maxSize=" + maxSize); //NON-NLS
					// Only one file goes per check, so the total can stay above the limit for
					// several shots.
					if (!removeOldFile()) {
						stop = true;
					}
				}
			}
			return stop;
		}
	}

	final class FilesAmountConstraint extends RemoveOld implements Constraint {

		FilesAmountConstraint(String photoDir) {
			super(photoDir);
		}

		@Override
		public boolean isStop() {
			boolean stop = false;
			if (prefs.photoAmountEnable()) {
				File dir = new File(getPhotoDir());
				// Counts every entry in the session directory, not only photos.
				int amount = dir.listFiles().length;
				int maxAmount = prefs.photoAmount();
				// With a limit of 100 and 100 files, the oldest is removed, and the next shot
				// brings the count back to 100.
				if (amount >= maxAmount) {
					Log.d(LOG_TAG, "FilesAmountConstraint: amountFiles=" + amount + " maxAmount=" + maxAmount); //NON-NLS
					if (!removeOldFile()) {
						stop = true;
					}
				}
			}
			return stop;
		}
	}

	/**
	 * Stops the session after timerInterval seconds. The countdown starts on the first isStop
	 * call, which comes after the first save result, not at service start.
	 */
	final class TimerConstraint implements Constraint {
		private boolean stop = false;
		private void startTimer() {
			final long interval = prefs.timerInterval();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d(LOG_TAG, "TimerConstraint: stoped process after " + interval + " second");
					// Runs on the Timer's own thread; the next isStop call after a save result
					// picks up the flag.
					stop = true;
				}
			}, interval * 1000);
		}

		@Override
		public boolean isStop() {
			// Turning the preference off mid-session cancels the countdown; turning it back on
			// restarts it from zero because the timer field was cleared.
			if (prefs.timerIntervalEnable()) {
				if (timer == null) {
					startTimer();
				}
			} else {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			return stop;
		}
	}
}
