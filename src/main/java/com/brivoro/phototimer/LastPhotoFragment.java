/*
 * Shows the most recently saved photo's name and image, and opens the photo full screen on tap.
 * The name, path and orientation are kept in static fields. They are seeded from PhotoHandler when
 * the fragment is constructed, and the names are refreshed from CameraService on resume. A
 * FileSaved broadcast received while the fragment is resumed replaces them, and every change is
 * drawn through showPhoto. The receiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
 */
package com.brivoro.phototimer;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class LastPhotoFragment extends Fragment {
	final String LOG_TAG="LastPhotoFragmentTag";
        
        /**
         * These fields are static, so every instance of the fragment reads and overwrites the same
         * last-photo values.
         */
        private static String fileName=null;
        private static String fullFileName=null;
    private static int orientation = 0;

    /**
     * Marks the file this instance has already drawn. A new fragment starts at null, so it always
     * draws at least once.
     */
    private String currentFileName = null;
        
        public LastPhotoFragment() {
            fileName=PhotoHandler.getLastFileName();
            fullFileName=PhotoHandler.getLastFullFileName();
            orientation=PhotoHandler.getLastOrientation();
        }
        
        final void showPhoto()
        {
            Log.d(LOG_TAG, "update");
            if(fileName!=null && fullFileName!=null) 
            {
                // Skips decoding when the same name arrives again, for example on a resume after a
                // broadcast has already shown that file.
                if(currentFileName!=null && fileName.equals(currentFileName)) {
                    Log.d(LOG_TAG, "update: this photo already showed");
                } else
                {
                    currentFileName=fileName;
                    
                    // Views are looked up through the activity, so this must run only while the
                    // fragment is attached and its layout is inflated.
                    TextView lastPhotoName=(TextView)getActivity().findViewById(R.id.lastPhotoName);
                    
                    lastPhotoName.setText(fileName);
                    Log.d(LOG_TAG, "update: fullFileName='"+fullFileName+"'");

                    ImageView iv = (ImageView) getActivity().findViewById(R.id.lastPhotoView);	

                    File photoFile=new File(fullFileName);
                    if(photoFile.exists())
                    {
                        Bitmap bm = BitmapFactory.decodeFile(fullFileName);

                        // 0 and 180 pass through unchanged, while 90 and 270 are shifted by 180.
                        // ImageTools.rotate therefore receives 270 and 450 for those two cases.
                        int realOrientation=orientation;
                        if(orientation==90 || orientation==270) {
                            realOrientation+=180;
                        }

                        bm = ImageTools.rotate(bm, realOrientation);
                        iv.setImageBitmap(bm);
                    } else {
                        Log.d(LOG_TAG, "update: file not exist: fullFileName='"+fullFileName+"'");
                        // A zero resource clears the previous picture, so a missing file doesn't
                        // leave an old image on screen.
                        iv.setImageResource(0);
                    }
                }
            } else {
                Log.d(LOG_TAG, "update: no photo");                
            }
        }
        
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)	{
		Log.d(LOG_TAG, "onCreateView");

		View v = inflater.inflate(R.layout.frag_last_photo, null);

		View lastPhotoView=v.findViewById(R.id.lastPhotoView);
		
		lastPhotoView.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		            Intent viewIntent = new Intent(getActivity(), PictureActivity.class);		            
		            viewIntent.setAction(Intent.ACTION_VIEW);
		            // fullFileName is read at the moment of the tap, so it points at whichever
		            // photo is current then.
		            viewIntent.setDataAndType(Uri.parse("file://" + fullFileName),"image/*");

		            startActivity(viewIntent);
		        }
		      });
	    return v;
	}
	
	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
    	//Регистрируем прием широковещательного сообщения об изменении статуса
    	getActivity().registerReceiver(br, new IntentFilter(Global.broadcastAction));
    	
    	//Получаем информацию о последней фатографии по Intent CameraService
    	Intent intent=CameraService.getLastFile(getActivity());

    	// Only the names are read from this intent. Orientation keeps the value from the
    	// constructor or the last broadcast.
    	fileName=intent.getStringExtra(Global.fileName);
        fullFileName=intent.getStringExtra(Global.fullFileName);
        
        showPhoto();
	}
	
	@Override
	public void onPause() {
		Log.d(LOG_TAG, "onPause");
		super.onPause();

		// Balances the registration in onResume. Unregistering a receiver that isn't registered
		// throws, so the two calls must stay matched.
		getActivity().unregisterReceiver(br);		
	}

	
	/**
	 * Обработчик сообщения о снятии фатографии
	 */
	final BroadcastReceiver br = new BroadcastReceiver() {
	        // действия при получении сообщений
	        public void onReceive(Context context, Intent intent) {
	        	// A missing status reads as 0. It is ignored, like every status other than
	        	// FileSaved.
	        	int status=intent.getIntExtra(Global.paramStatus, 0);

		        switch (status) {
		        	case Global.Status.FileSaved:
		        		fileName=intent.getStringExtra(Global.fileName);
		        		fullFileName=intent.getStringExtra(Global.fullFileName);
		        		// If the broadcast carries no orientation, the previous value is kept.
		        		orientation=intent.getIntExtra(Global.orientation, orientation);

	                    showPhoto();
		                break;
		                
			   }
	        }
	};

}
