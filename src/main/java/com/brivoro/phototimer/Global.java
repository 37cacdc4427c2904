package com.brivoro.phototimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Shared constants and path helpers used by the activity, the fragments and CameraService.
 */
public class Global {
	/**
	 * Key in the default SharedPreferences under which the active profile name is stored.
	 */
	public static final String currentPreferenceFileTag="currentPreferenceFile";
	public static final String defaultPreferenceFileName="default";
	public static final String broadcastAction="com.brivoro.phototimer.Broadcast";
	
	//Параметры передаваемые между CameraService и Activity из Broadcast
	public static final String paramStatus="status";

	/**
	 * Дополнительные параметры для сообщения об излении статуса
	 */
	public static final String fileName="fileName";
	public static final String fullFileName="fullFileName";
	public static final String orientation="orientation";
	public static final String photoDir="photoDir";
	public static final String dirName="dirName";
	public static final String checkedFiles="checkedFiles";
	public static final String cameraType="cameraType";
	public static final String cameraFrontResolutions="cameraFrontResolutions";
	public static final String cameraBackResolutions="cameraBackResolutions";
	/**
	 * Separator between the two numbers of a resolution string, e.g. "640 x 480".
	 */
	public static final String cameraResolutionDelimiter=" x ";

	//Параметры статуса передается между CameraService и Activity из Broadcast
	public static class Status {
		public static final int Start=1;
		public static final int Finish=2;
		public static final int FileSaved=3;
		public static final int NextCamera=4;
		public static final int Alarm=5;
		public static final int NextView=6;
		public static final int PrevView=7;
		public static final int FileSaveError=8;
	}
	
	public static class MenuGroup {
		public static final int ScreenGroup=1;
		public static final int ProfileGroup=2;
	};
	
	/**
	 * Возвращает имя выбранного файла с настройками параметров
	 * @param pContext
	 * @return имя текущего файла с настройками
	 */
	public static String currentPreferenceFile(Context pContext) {
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(pContext);
		// Falls back to "default", the profile file MainActivity creates at startup.
		return sp.getString(Global.currentPreferenceFileTag, Global.defaultPreferenceFileName);
	}
	
	/**
	 * Возвращает имя проекта
	 * @param pContext
	 * @return имя проекта
	 */
	public static String getProjectName(Context pContext)
	{
		return (String)pContext.getPackageManager().getApplicationLabel(pContext.getApplicationInfo());
	}
	
	public static final String wakeLock="photoTimerWakeLock";
	
	/**
	 * Возвращает путь к фатографиям
	 * @param pContext
	 * @return путь к фатографиям
	 */
	public static String getPhotoDir(Context pContext) {
		// Photos go to <public Pictures>/<app label>, so changing the app label changes the
		// folder.
		File sdDir=Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES); 
		return sdDir.getAbsolutePath()+File.separator+Global.getProjectName(pContext);
	}
	
	/**
	 * Возвращает путь к файлам проекта на внешнем носителе
	 * @param pContext
	 * @return путь к файлам проекта на внешнем носителе
	 */
	public static String getExternalDataDir(Context pContext) {
		File sdDir=Environment.getExternalStorageDirectory(); 
		return sdDir.getAbsolutePath()+File.separator+"data"+File.separator+Global.getProjectName(pContext);
	}
	
	/**
	 * Возвращает путь к настройкам
	 * @param pContext
	 * @return путь к настройкам
	 */
	public static String getPreferenceDir(Context pContext)
	{
		// Directory where Android keeps the XML files of SharedPreferences. MainActivity copies it
		// to and from getPreferenceDirSave.
		return pContext.getApplicationInfo().dataDir + File.separator+"shared_prefs";
	}
	
	/**
	 * Возвращаем путь к файлам сохранения настроек
	 * @param pContext
	 * @return путь к файлам сохранения настроек
	 */
	public static String getPreferenceDirSave(Context pContext)
	{
		return Global.getExternalDataDir(pContext)+File.separator+"preferences";
	}
	
	/**
	 * Возвращает путь к логу
	 * @param pContext
	 * @return путь к файла логу
	 */
	public static String getLogDir(Context pContext) {
		return Global.getExternalDataDir(pContext)+File.separator+"log";
	}
}
