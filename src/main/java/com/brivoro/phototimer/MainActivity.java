/*
 * Hosts the main screen: Start and Stop buttons for CameraService, an action-bar menu for picking
 * the settings profile and the main view, and a container showing the chosen view as a fragment.
 * onCreate runs a fixed setup chain. It finishes the activity if the settings directory can't be
 * created or the saved profiles can't be copied into shared_prefs, and onDestroy copies them back
 * out. Service broadcasts keep the buttons in step and move between views. The view index is held
 * both in preferences and in currentViewValue.
 */
package com.brivoro.phototimer;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;

public class MainActivity extends Activity {
	private final static String LOG_TAG="MainActivityTag";
	private Preferencies prefs;
	private Button startButton;
	private Button stopButton;

	private Intent cameraOperate;

	/**
	 * Index into pref_mainView_entries of the view on screen. toggleScreen moves it without
	 * saving, while setCurrentFragment() reloads it from prefs.
	 */
	private int currentViewValue; // текущее значение окна (Preferences)

	/**
	 * Kept from onCreateOptionsMenu so the update methods can re-check items. It is null until the
	 * menu is built, and the update methods do nothing until then.
	 */
	private Menu menu=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Запрещаем поворот экрана
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

	    //Создаем файл настроек по умолчанию
	    SharedPreferences defaultValuesSharedPreferences=getSharedPreferences(Global.defaultPreferenceFileName, MODE_APPEND);
	    // Opening and committing the default profile gives it a file under shared_prefs alongside
	    // the other profiles.
	    defaultValuesSharedPreferences.edit().commit();
	
	    //Создаем директорию для сохранения настроек, в случае ошибки выходим
	    if(!SettingsActivity.createPreferencesDirectory(this)) 
	    {
	    	// finish() doesn't return from onCreate. The else branch is what stops the rest of the
	    	// setup from running.
	    	this.finish();
	    } else
	    {
	    	//получаем текущие настройки
			prefs = new Preferencies(this);
	
			//Кэшируем размеры камер 
			CameraPreferenceFragment.cacheResolutionsData(this);
		        
			/**
			 * восстанавливаем настройки
			 */
			String sourceFolder = 	   	Global.getPreferenceDirSave(this);
			
			// Copies the saved profiles from external storage into the app's shared_prefs;
			// onDestroy copies in the opposite direction.
			String destinationFolder = Global.getPreferenceDir(this);

		    if(!SettingsActivity.copyPreferences(this, sourceFolder, destinationFolder)) 
		    {
		    	this.finish();
		    } else
		    {
				//показываем меню в Action Bar
				showMenuButton();
				
	            // The default display is handed to CameraManager before any camera fragment is
	            // created further down.
	            CameraManager.getInstance(this).setDisplay(getWindowManager().getDefaultDisplay());			
	            
				//Создаем сервис для операций с камерами
				cameraOperate=new Intent(this, CameraService.class);
		
		        //Кнопка Старт
				startButton=(Button)findViewById(R.id.startButton);
				
		        startButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) { // Start pressed
		                // The same intent object is used for both start and stop, so stopService
		                // targets the service started here.
		                startService(cameraOperate); // Запускаем фоновый сервис
		            }
		        });
		
		        stopButton=(Button)findViewById(R.id.stopButton);
		        stopButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) { // Stop pressed
		                stopService(cameraOperate); // Тормозим обработку
		            }
		        });
		        
		    	//регистрируем обработчки сообщения от сервиса
            	br = new BroadcastReceiver() {
				        // Start and Finish only refresh which button is shown, and NextView and
				        // PrevView step through the views. Any other status, such as FileSaved, is
				        // ignored here.
				        public void onReceive(Context context, Intent intent) {
            			// Получаем статус
					int status=intent.getIntExtra(Global.paramStatus, 0);

					switch (status) {
						case Global.Status.Finish:
						case Global.Status.Start:
		        			switchButtonStartStop();
		        			break;
		                case Global.Status.NextView:
		                	//Переключаем окно
		                	toggleScreen(1);
		                	break;
		                case Global.Status.PrevView:
		                	//Переключаем окно
		                	toggleScreen(-1);
		                	break;
					}
            	};
            };
            
            //регистрируем обработчик
  	        registerReceiver(br, new IntentFilter(Global.broadcastAction));
            // Swipes on the main screen arrive as statuses 6 and 7
            getWindow().getDecorView().getRootView().setOnTouchListener(new SwipeListener(this));
            
            //Обновляем надпись на кнопках
	        switchButtonStartStop();
	        
	        // Shows the stored view straight away. onResume runs next and replaces this fragment
	        // with a fresh one.
	        setCurrentFragment();
	    }
	    }
	}
	
	@Override
	protected void onDestroy()
	{
		//Снимаем  регистрацию обработчика
		// br is null when onCreate closed early, before the saved profiles were all restored, so
		// they are not overwritten with the local files here.
		if (br != null) {
			unregisterReceiver(br);
		
			/**
			 * Сохраняем настройки
			 */
			String sourceFolder = 	   	Global.getPreferenceDir(this);
			// Reverses the restore done in onCreate: the local shared_prefs go back to the
			// external folder that is read at the next start.
			String destinationFolder = Global.getPreferenceDirSave(this);
		    SettingsActivity.copyPreferences(this, sourceFolder, destinationFolder);
		}

		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume()");
		super.onResume();
		// Reapplies the stored view and the menu checks every time the activity returns to the
		// front.
		setCurrentFragment();
		updateMenu();
	}
	
	/**
	 * Показываем Кнопку Меню в Action Bar
	 */
	private void showMenuButton()
	{
	    try {
		    ViewConfiguration config = ViewConfiguration.get(this);
		    // Uses reflection to clear the framework's private sHasPermanentMenuKey flag, so the
		    // action bar shows an overflow button. Any failure, such as a missing field, is
		    // swallowed and the platform default stays.
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
	    }
	    catch (Exception ex) {}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		this.menu=menu;

		//Создание и заполнение меню выбора файла с сохраненными профилями
		MenuItem item=menu.findItem(R.id.action_profile);
		SubMenu profileMenu=item.getSubMenu();
		CharSequence[] entryValue=ProfilePreferenceFragment.filePreferences(this);
		
		if(entryValue.length>0)
		{
			String currentFileName=Global.currentPreferenceFile(this);
			// Falls back to the first profile when the current file name isn't among the entries.
			int selectedIndex=0;

			for(int i=0; i<entryValue.length; i++) {
				// The item ID and the order are both the list index, so selectedIndex also works
				// as a position for getItem.
				profileMenu.add(Global.MenuGroup.ProfileGroup, i, i, entryValue[i]);
				if(entryValue[i].equals(currentFileName)) selectedIndex=i;
			}
			
			// The group is exclusive, so checking one item unchecks the others, and
			// updateProfileMenu relies on that.
			profileMenu.setGroupCheckable(Global.MenuGroup.ProfileGroup, true, true);
			
			MenuItem checkedItem=profileMenu.getItem(selectedIndex);

			checkedItem.setChecked(true);
		}
		
		//Создание и заполнение выбора окна
		MenuItem screen=menu.findItem(R.id.action_screen);
		SubMenu screenMenu=screen.getSubMenu();
		String[] entries=this.getResources().getStringArray(R.array.pref_mainView_entries);
		
		for(int i=0; i<entries.length; i++) {
			// IDs equal the indices into pref_mainView_entries, which are the same numbers
			// prefs.currentView() stores. findItem below and getItem in updateScreenMenu therefore
			// reach the same item.
			screenMenu.add(Global.MenuGroup.ScreenGroup, i, i, entries[i]);
		}

		screenMenu.setGroupCheckable(Global.MenuGroup.ScreenGroup, true, true);
		
		MenuItem checkedItem=screenMenu.findItem(prefs.currentView());
		checkedItem.setChecked(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getGroupId()) {
			case Global.MenuGroup.ScreenGroup:
				// The item ID is the entry index set when the menu was built, and it is stored
				// directly as the current view.
				int itemId = item.getItemId();
				
				prefs.setCurrentView(itemId);
				setCurrentFragment();
				updateScreenMenu();
				break;
				
			case Global.MenuGroup.ProfileGroup:
					// Profile items are identified by their title, which is the profile file name.
					String title=item.getTitle().toString();
					SettingsActivity.setCurrentPreferenceFile(this, title);
					setCurrentFragment();
					updateMenu();
		}
		
		// Every item is reported as handled, including items outside both groups.
		return true;
	}

	public void openPhotoFolder(MenuItem item) {
		Uri uri = Uri.fromFile(new File(Global.getPhotoDir(this)));
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    // If no installed app accepts this intent, the user sees a toast instead of the activity
	    // crashing.
	    intent.setDataAndType(uri, "resource/folder"); 
	    
	    try
	    {
	    	startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    	Toast.makeText(this, R.string.noFilemanagerInstalled, Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Синхронизирует выбор просматриваемого окна в настройках и главном меню
	 */
	final void updateScreenMenu()
	{
		if(menu!=null) {
			int currentView=prefs.currentView();
			
			SubMenu screenMenu=menu.findItem(R.id.action_screen).getSubMenu();
			// The item is found by position, which matches the view index because the screen items
			// were added in index order.
			MenuItem currentItem=screenMenu.getItem(currentView);
			
			currentItem.setChecked(true);			
		}
	}

	/**
	 * Синхронизирует выбор текущего файла настроек в главном меню
	 */
	final void updateProfileMenu()
	{
		if(menu!=null) {
			String currentProfile=Global.currentPreferenceFile(this);
			
			SubMenu profileMenu=menu.findItem(R.id.action_profile).getSubMenu();
			int menuSize=profileMenu.size();
			
			for (int i=0; i<menuSize; i++) {
				MenuItem item=profileMenu.getItem(i);
				
				// Matched by title. If no title matches, the existing check is left as it is.
				if(item.getTitle().equals(currentProfile))
				{
					item.setChecked(true);
					break;
				}
			}
		}
	}

	/**
	 * Синхронизирует меню с текущими параметрами
	 */
	final void updateMenu()
	{
		updateScreenMenu();
		updateProfileMenu();
	}
	
	/**
	 * Прием сообщений из сервиса по фоновой обработке 
	 */
	private BroadcastReceiver br;

	/**
	 * Переключение Старт/Стоп кнопок
	 */
	private void switchButtonStartStop() {
	    //Включаем или Отключаем кнопки
	    if(CameraService.isRunning(this)) {
	    	// INVISIBLE rather than GONE keeps both buttons' space in the layout, so the screen
	    	// doesn't shift when they swap.
	    	startButton.setVisibility(View.INVISIBLE);
	    	stopButton.setVisibility(View.VISIBLE);
	    } else {
	    	startButton.setVisibility(View.VISIBLE);
	    	stopButton.setVisibility(View.INVISIBLE);
	    }
	}
	
	private void setCurrentFragment() {
        currentViewValue=prefs.currentView();
        // The stored index selects an entry name, and the fragment is then chosen by comparing
        // that name with string resources.
        String currentViewName=(this.getResources().getStringArray(R.array.pref_mainView_entries))[currentViewValue];

        setCurrentFragment(currentViewName);
	}
	
	/**
	 * Переключение между окнами
	 * @param pDirection +1 - вперед, -1 назад
	 */
	public void toggleScreen(int pDirection)
	{
		Log.d(LOG_TAG, "currentViewValue before="+currentViewValue+" direction="+pDirection);
		// Any direction that isn't positive, including 0, counts as a step back.
		currentViewValue+=pDirection>0?1:(-1);
        Log.d(LOG_TAG, "currentViewValue current="+currentViewValue+" direction="+pDirection);
		
        String[] arr=getResources().getStringArray(R.array.pref_mainView_entries);

        // Wraps around at both ends: with 3 entries, index 2 plus 1 becomes 0 and index 0 minus 1
        // becomes 2.
        if(currentViewValue>=arr.length) currentViewValue=0;
        else if(currentViewValue<0) currentViewValue=arr.length-1;
        
        Log.d(LOG_TAG, "currentViewValue after="+currentViewValue+" direction="+pDirection);
        
        String currentViewName=arr[currentViewValue];
        
        // The new index isn't saved to preferences, so onResume brings back the stored view.
        setCurrentFragment(currentViewName);
    }
	
    private void setCurrentFragment(String pCurrentViewName)  {
    	// Entry names must match these strings exactly. A name with no match leaves the current
    	// fragment in place.
    	Fragment fragment=null;
    	
    	if(pCurrentViewName.equals(getString(R.string.emptyScreen))) {
    		fragment=new EmptyFragment(); 
    	} else if(pCurrentViewName.equals(getString(R.string.cameraFront))) {
    		// Both camera views use CameraFragment and differ only in their layout and surface
    		// view ids.
    		fragment=new CameraFragment();
    		((CameraFragment)fragment).setViewIds(R.layout.frag_camera_front, R.id.surfaceViewFront);
    	} else  if(pCurrentViewName.equals(getString(R.string.cameraBack))) {
    		fragment=new CameraFragment();
    		((CameraFragment)fragment).setViewIds(R.layout.frag_camera_back, R.id.surfaceViewBack);
    	} else  if(pCurrentViewName.equals(getString(R.string.currentCamera))) {
    		fragment=new CurrentCameraFragment();
    	} else  if(pCurrentViewName.equals(getString(R.string.lastPhoto))) {
    		fragment=new LastPhotoFragment();
    	} else  if(pCurrentViewName.equals(getString(R.string.folderFiles))) {
    		fragment=new PhotoFolderFragment();
    	} 
		
		if(fragment!=null)
		{
	    	// replace drops whatever fragment fragmentControl held before.
	    	getFragmentManager().beginTransaction().replace(R.id.fragmentControl, fragment).commit();
		}
				
    }

	
	/**
	 * Показывает экран настроек
	 */
    public void showPreferences(MenuItem item) {
    	Intent intent = new Intent(this, SettingsActivity.class);
    	startActivity(intent);
    }

    /**
     * Удаляет пустые директории
     * @param item нажатие на меню
     */
    public void deleteEmptyFolders(MenuItem item) {
    	//Получаем текущий каталог, чтобы не удалить его
    	String currentFile=null;
    	// The folder the running service is writing to is kept, even if it is still empty.
    	if(CameraService.isRunning(this)) currentFile=CameraService.getPhotoDir();
    	
    	//Получаем папку, в которой хранятся все фотографии
    	String photoDir=Global.getPhotoDir(this);
    	
    	File folder=new File(photoDir);  
    	
    	//Проходим по всем подкаталогам единственный вложенного каталога
    	File[] files=folder.listFiles();
    	
    	// listFiles returns null if the path is missing or isn't a directory. Both that case and
    	// an empty folder only log.
    	if(files!=null && files.length!=0)
    	{
        	int count=0;

    		for(File file:files)
    		{
    			// Only direct subfolders of the photo folder are checked. File.delete removes a
    			// directory only if it is empty, and failures are logged but not counted.
    			if(file.isDirectory() && (file.list().length==0) && (currentFile==null || !currentFile.equals(file.getAbsolutePath())))
    			{
    				if(!file.delete()) {
    					Log.d(LOG_TAG, "Невозможно удалить каталог '"+file.getAbsolutePath()+"'");
    				} else
    				{
    					count++;
    				}
    			}
    		}

    		//Сообщаем пользователю количество удаленных каталогов
    		Toast.makeText(this, getString(R.string.deleted)+" "+count+" "+getString(R.string.files), Toast.LENGTH_SHORT).show();
    	} else
    	{
    		Log.d(LOG_TAG, "Нечего удалять");
    	}
   }
}
