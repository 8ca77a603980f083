/*
 * Hosts a full-screen navigation screen. A BitmapView draws the map, and the logic runs in a
 * native library reached through a static bridge class. onCreate looks for a storage root that
 * holds the navigation data, then loads the audio engine and the native library; on failure it
 * shows one of several dialogs that end the process. While running, native code calls into the
 * static and instance methods here to request input boxes and alerts, and touch, key, sensor,
 * battery and GPS events flow the other way. Dialog requests are kept in shared static fields
 * (style, default text, length, pending flag) and only appear when checkJob runs, which here
 * follows each touch.
 */
package com.pelnevan.M7.General;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prilaren.engine.TTSUtil;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.EditInputView;
import com.pelnevan.M7.FileUtility;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.PlayStreamAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Papago extends Activity implements SensorListener {
	/**
	 * These dialog ids also serve as values of mUEditStyle, so one field picks the dialog and also
	 * steers checkJob and the inline text watcher.
	 */
	private static final int DIALOG_MSG_GPSSETTING 		= 4;
	private static final int DIALOG_MSG_EXITAPP 		= 5;
	private static final int DIALOG_IME_TEXT 			= 7;
	private static final int EDIT_IME_TEXT	 			= 8;
	private static final int DIALOG_IME_NUM 			= 6;
	private static final int DIALOG_DL_DEBUGMSG 		= 9;
	private static final int DIALOG_RESOLUTION_NOTSUPPORT	= 10;
	private static final int DIALOG_PRODUCT_NOTSUPPORT	= 13;
	private static final int DIALOG_MSG_OverDue			= 14;
	private static final int DIALOG_GET_MACHINECODE_FAILE	= 15;
	private static final int DIALOG_GOOGLESTREETVIEW_ALERT	= 16;
	public static final String PAPAGO_LIB = "libpapago.so";
	public static PlayStreamAudio mPlayStream = null;

    private static final int PAPAGO_NOTIFICATION = 54;
    
    // Demo mode GPS Shift
    public static int		m_nGPSRandomShift=(int)System.currentTimeMillis()%10000;
	/**
	 * Compared with the passwords in CloseDemoTimeOut and GetRandamShift and returned by
	 * CorrectLon; SetDemoMode returns its sum with m_nLatReturnPW.
	 */
	static int		m_nLonReturnPW=4047;    
    static int		m_nLatReturnPW=12890000;    
    public static int		m_nDemoMode=0;
    /**
     * Set to 1 while the time-out check in CheckValidDate is armed. CloseDemoTimeOut sets it to 0,
     * and so does CheckValidDate once it has shown the overdue dialog.
     */
    static int		m_nDemoTimeOUT=1;   // time out flag.
    // Demo mode GPS Correct
    public static int		m_nCorrectLon=8751;
    public static int		m_nCorrectLat=10123;

    // valid date
    static long		m_firstUtcTime=0;
    static boolean	m_IsGetFirstUTCTime=false;
    
    // GoogleStreeView
    static boolean  m_bIsDisplayStreetViewMessage=false;
    
    static double m_dStreetViewLat;
    static double	m_dStreetViewLon;

	public static String APKVersionString = "papago-m7-android-General";
	public static String PRODUCT_TAG = "(null)";
	
	public static  final String fileSeparator =System.getProperty("file.separator");
	public static String external_storage = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static String NaviFolderName ="Navi";
	/**
	 * Provisional value. hasSDCard overwrites it during onCreate, before anything else reads it.
	 */
	public static String NAVI_FOLDER = external_storage+fileSeparator+"sd"+fileSeparator+NaviFolderName+fileSeparator;
	/**
	 * Set in onCreate to the app's files directory, where startTServer places and runs its helper.
	 */
	static File parent_file =  null;    
	
	/**
	 * Filled with the default display's metrics in onCreate.
	 */
	public static DisplayMetrics dsp = new DisplayMetrics();
	static int px_format = 0;
    static float refresh_rate = 0;

    /**
     * True only when a data folder was found. onResume, onPause and onStop check it before
     * touching the BitmapView, sensors and GPS listener, which are not set up otherwise.
     */
    static boolean gb_systemRun = false;

    // for mStrEditDialog
	private static String mUStrEditTitle;
	private static String mUStrResult;
	/**
	 * Pending-request flag: ShowDialog sets it to 1, and checkJob shows the request and resets it
	 * to 0.
	 */
	private static int mUShowEditDialog = 0;
	/**
	 * Current request style, holding one of the DIALOG_, EDIT_ or HIDE_ ids.
	 */
	private static int mUEditStyle = 0;
	/**
	 * Maximum input length for both edit boxes; onPrepareDialog turns 0 into 15.
	 */
	private static int mUStrLen = 15;
	// due date
	public static int nDueDate_Year=2011,nDueDate_Month=1,nDueDate_Day=31;
	static int checktime=0;
	/**
	 * Inline edit box in the main layout. It is static so the static ShowDialog, ShowInput and
	 * UpdateInputView can reach it, so those methods work only after onCreate has assigned it.
	 */
	private static EditText mUserText;
	/**
	 * Edit box inside the IME dialog, reassigned each time onCreateDialog builds that dialog.
	 */
	private static EditText mUserDialogText;
	private ViewGroup mRoot;

	public static final String PAPAGO_IPC_T_SERVER="tserver";
	public static final String PAPAGO_IPC_T_TUNNEL="ttunnel";
	public static final String PAPAGO_IPC_T_DATA="CNPackage.dat";

	/**
	 * Stage marker for DownloadFile. It moves from -10 toward 0 as each step passes; the failure
	 * dialog shows it, and that dialog's OK button passes it to native code.
	 */
	private int nRetCode=-10;
	private String mStoreFilePath_Folder;
	private String mStoreFilePath_Name;

	private BitmapView bmp;
	private SensorManager mSensorManager;
	/**
	 * Order matters here. hasSDCard runs first because it fixes NAVI_FOLDER, which the TTS path
	 * below uses. The window features are requested before setContentView, as the platform
	 * requires. The native library is loaded only after PlayStreamAudio.init returns true; when it
	 * returns false, onCreate ends with the bare layout and no dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gb_systemRun=true;
		if(!hasSDCard())
		{
			 gb_systemRun=false;
		}
		

        // Posts a notification that cannot be swiped away (FLAG_NO_CLEAR) and reopens this
        // activity when tapped; onResume cancels it and onPause posts it again.
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(gb_systemRun)
        {	
            Notification notification = new Notification(R.drawable.m7, "PAPAGO! initial ...",
                    System.currentTimeMillis());
	        Intent noti_intent = new Intent(this, Papago.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, noti_intent, 0);
	        notification.flags=Notification.FLAG_NO_CLEAR;
	
	        notification.setLatestEventInfo(this, "PAPAGO!", "restore", contentIntent);
	        mNM.notify(PAPAGO_NOTIFICATION, notification);
        }
		//To disable title*
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set the window flag of full screen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set the window flag of awaken
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
														WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Display size, pixel format and refresh rate are cached in static fields.
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		w.getDefaultDisplay().getMetrics(dsp);
		px_format=w.getDefaultDisplay().getPixelFormat();
		refresh_rate=w.getDefaultDisplay().getRefreshRate();

		LayoutInflater li = LayoutInflater.from(this);
		// The inflated layout already holds the inline edit box; the BitmapView is appended to it
		// only when a data folder exists.
		mRoot = (ViewGroup) li.inflate(R.layout.edittext_ime, null);
		
		if(gb_systemRun)
		{
			bmp = new BitmapView(this);
			mRoot.addView(bmp);
		}
		
		mUserText = (EditText) mRoot.findViewById(R.id.input_edit);
		// Hides the inline box at start-up, because mUEditStyle is not EDIT_IME_TEXT unless an
		// earlier request in this process left it so.
		UpdateInputView();
		
		//	Add a listener to capture the entered text*
		mUserText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				// Forwards each edit to native code as it happens, but only in inline-edit mode
				// and while the box is visible, so text set while it is hidden is not echoed back.
				if((mUEditStyle == EDIT_IME_TEXT)
						&&(mUserText.getVisibility() == View.VISIBLE))
					PapagoJNI.cbEditInput(mUserText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		 });

		setContentView(mRoot);

		// With no data folder, the no-SD-card dialog is shown, and both confirming and cancelling
		// it end the process.
		if(!gb_systemRun )
		{
			mUEditStyle = DIALOG_MSG_EXITAPP;
			mUStrResult="test";
			mUStrLen=32;
			showDialog(mUEditStyle);
		}
		else
		{
			// The parent of a files-dir path is the files directory itself; it is created if
			// absent.
			parent_file = this.getFileStreamPath("parent").getParentFile();
			if(!parent_file.exists())
				parent_file.mkdirs();
	
	 
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			//Init Tts Util
			TTSUtil.specifyLanguage((short) 1028);
			
			mPlayStream = new PlayStreamAudio(null);
			// The engine gets the app's lib directory from getLibPath and its voice data folder
			// under NAVI_FOLDER.
			if(mPlayStream.init(getLibPath(),NAVI_FOLDER+"TTSEng"))
			{
			
				try
				{
					// Loads the native library from an absolute path. On a SecurityException the
					// notification is withdrawn and the process exits.
					System.load("/data/data/com.pelnevan.M7.General/lib/"+PAPAGO_LIB);
				}
				catch(SecurityException e )
				{
					 	mNM.cancel(PAPAGO_NOTIFICATION);
						System.exit(0);
				}
				if(PapagoJNI.init(this))
				{
					// Native init reports the render size, so the bitmap is sized from it before
					// drawing resumes.
					bmp.initBitmapBody(PapagoJNI.width,PapagoJNI.height);
					bmp.Resume();
					PapagoJNI.b_is_stopping = false;
					// A navigation target can arrive as "name", "lat" and "lon" extras. Each is
					// removed after reading so this intent cannot issue the same request again.
					// Navigation starts only when the name is present and both coordinates are
					// non-zero; lon is passed before lat, and both are narrowed from long to int.
					Bundle bd = getIntent().getExtras();
					if(bd!=null)
						{
							long NaviTo_lat=0,NaviTo_lon=0;
							String NaviTo_name=null;
							if(bd.containsKey("name"))
							{				
								NaviTo_name = getIntent().getStringExtra("name");
								getIntent().removeExtra("name");
							}
							if(bd.containsKey("lat"))
							{
								NaviTo_lat = getIntent().getLongExtra("lat", 0);
								getIntent().removeExtra("lat");
							}
							if(bd.containsKey("lon"))
							{
								NaviTo_lon = getIntent().getLongExtra("lon", 0);
								getIntent().removeExtra("lon");
							}	
							if(NaviTo_name != null &&
							NaviTo_lat != 0 && NaviTo_lon != 0)
							PapagoJNI.commandxPaPaGO(0, NaviTo_name, (int)NaviTo_lon, (int)NaviTo_lat);					
						}	
	 			
					// If the GPS provider is switched off, the settings dialog is offered.
					if(!PapagoJNI.locationManager
						.isProviderEnabled( LocationManager.GPS_PROVIDER )) 
					{
							mUEditStyle = DIALOG_MSG_GPSSETTING;
							mUStrResult="test";
							mUStrLen=32;
							showDialog(mUEditStyle);					
					}
				}
				else
				{
					// On failed init, a missing or "N/A" device id takes precedence. Otherwise
					// failure code 1 shows the resolution dialog and 2 the product dialog; any
					// other code shows nothing.
					if(PapagoJNI.strIMEI == null || PapagoJNI.strIMEI.equals("N/A"))
					{
						mUEditStyle = DIALOG_GET_MACHINECODE_FAILE;
						mUStrResult="dummy";
						mUStrLen=32;
	
						showDialog(mUEditStyle);					
					}
					else
					{
						switch(PapagoJNI.getJniInitFailCode())
						{
							case 1:
								mUEditStyle = DIALOG_RESOLUTION_NOTSUPPORT;
								mUStrResult="dummy";
								mUStrLen=32;
								showDialog(mUEditStyle);						
							break;
							case 2:
								mUEditStyle = DIALOG_PRODUCT_NOTSUPPORT;
								mUStrResult="dummy";
								mUStrLen=32;
								showDialog(mUEditStyle);						
							break;
						}					
						
					}
				}
			}
		}
	}

	/**
	 * Subtracts the argument from m_nCorrectLon and returns m_nLonReturnPW when the result is
	 * exactly zero, else 1000. Example: starting from 8751, passing 8750 leaves 1 and returns
	 * 1000; the remainder persists, so a later call with 1 reaches 0 and returns 4047.
	 */
	public static int	CorrectLon(int nCorrectLon)
	{
		int nCorrectLonCheckCode=0;
		
		m_nCorrectLon=m_nCorrectLon-nCorrectLon;

		if(m_nCorrectLon==0)
		{
			nCorrectLonCheckCode=m_nLonReturnPW;
		}
		else
		{
			nCorrectLonCheckCode=1000;
		}
		
		return nCorrectLonCheckCode;
	}

	/**
	 * Same scheme as CorrectLon, applied to m_nCorrectLat and returning m_nLatReturnPW on an exact
	 * zero.
	 */
	public static int	CorrectLat(int nCorrectLat)
	{
		int nCorrectLatCheckCode=0;		
		m_nCorrectLat=m_nCorrectLat-nCorrectLat;
		if(m_nCorrectLat==0)
		{
			nCorrectLatCheckCode=m_nLatReturnPW;
		}
		else
		{
			nCorrectLatCheckCode=1000;
		}
		
		return nCorrectLatCheckCode;
	}

	/**
	 * Turns demo mode on and returns m_nLonReturnPW + m_nLatReturnPW. With the initial values that
	 * is 4047 + 12890000 = 12894047, the same sum GetRandamShift accepts.
	 */
	public static int	SetDemoMode()
	{
		//-----------------------------------------
        int PW=0;
		m_nDemoMode=1;
		PW=m_nLonReturnPW + m_nLatReturnPW;
		//-----------------------------------------
		return PW;
	}

	/**
	 * Subtracts the argument from the stored shift, so passing the current value zeroes it; the
	 * return value is 4047 whatever the input.
	 */
	public static int	CleanGPSRandomShift(int nRandomShift)
	{
		m_nGPSRandomShift=m_nGPSRandomShift-nRandomShift;

		return 4047;
	}

	/**
	 * Only an argument equal to m_nLonReturnPW disarms the time-out; 1193 is returned either way.
	 */
	public static int	CloseDemoTimeOut(int Password)
	{
		//-----------------------------------------
		/** Password = m_nLonReturnPW : clears the demo time out flag.*/
		int PW=0;
		if(Password==m_nLonReturnPW)
		{
			m_nDemoTimeOUT=0;
		}

		PW=1193  ;
		//-----------------------------------------
		return PW;
	}

	/**
	 * With the matching sum, it draws a new clock-based shift, stores it and returns it. Otherwise
	 * it returns a fresh value of the same range without storing it.
	 */
	public static int	GetRandamShift(int pw)
	{
		//*************** pw ***************
		/** pw = m_nLonReturnPW + m_nLatReturnPW , random GPS Shift for demo. */
		int result;
		
		if(pw==m_nLonReturnPW + m_nLatReturnPW)
		{
			m_nGPSRandomShift=(int)System.currentTimeMillis()%10000; 
			result=m_nGPSRandomShift;
		}
		else
		{
			result=(int)System.currentTimeMillis()%10000;
		}

		return result;
	}
		
    /**
     * Re-arms what onPause released: GPS updates with zero minimum time and distance, the battery
     * receiver and drawing. The orientation sensor registered here is released in onStop, not
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        
    	if(gb_systemRun)
    	{
	        PapagoJNI.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, PapagoJNI.gpsListener);     
	        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        mNM.cancel(PAPAGO_NOTIFICATION);
	        bmp.Resume();
	        PapagoJNI.b_is_stopping = false;
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        registerReceiver(mBroadcastReceiver, filter);
	        mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
    	}
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if(gb_systemRun)
        {
	        mSensorManager.unregisterListener(this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Mirrors onResume: GPS updates stop, the restore notification is posted, drawing halts
        // and the native side is flagged as stopping. The receiver registered in onResume is
        // unregistered here.
        if(gb_systemRun)
        {
        	PapagoJNI.locationManager.removeUpdates(PapagoJNI.gpsListener);
        	NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        Notification notification = new Notification(R.drawable.m7, "PAPAGO! still running ...",
	                System.currentTimeMillis());
	        Intent noti_intent = new Intent(this, Papago.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, noti_intent, 0);

	        notification.flags=Notification.FLAG_NO_CLEAR;
	        notification.setLatestEventInfo(this, "PAPAGO!", "restore", contentIntent);
	        mNM.notify(PAPAGO_NOTIFICATION, notification);
	        bmp.Stop();
	        PapagoJNI.b_is_stopping = true;
	        unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Runs whether or not a data folder was found: it cancels the notification and shuts down the
     * native side.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(PAPAGO_NOTIFICATION);
    	PapagoJNI.jniExit();
    }

	/**
	 * The volume keys adjust the music stream with the volume UI and a feedback sound. Back sends
	 * the task to the background instead of finishing, so the native session stays alive.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			AudioManager am  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			AudioManager am  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			moveTaskToBack (true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		// Storing the new intent first makes getIntent return it. The extras then follow the same
		// rules as in onCreate: each is read once, and navigation starts only with a name and
		// non-zero coordinates.
		setIntent(intent);
		Bundle bd = getIntent().getExtras();
		if(bd!=null)
		{
			long NaviTo_lat=0,NaviTo_lon=0;
			String NaviTo_name=null;
			if(bd.containsKey("name"))
			{				
				NaviTo_name = getIntent().getStringExtra("name");
				getIntent().removeExtra("name");
			}
			if(bd.containsKey("lat"))
			{
				NaviTo_lat = getIntent().getLongExtra("lat", 0);
				getIntent().removeExtra("lat");
			}
			if(bd.containsKey("lon"))
			{
				NaviTo_lon = getIntent().getLongExtra("lon", 0);
				getIntent().removeExtra("lon");
			}	
			if(NaviTo_name != null && NaviTo_lat != 0 && NaviTo_lon != 0)
				PapagoJNI.commandxPaPaGO(0, NaviTo_name, (int)NaviTo_lon, (int)NaviTo_lat);
			
		}

	}
	
	/**
	 * Acts only after native init. It re-reads the display size, rebuilds the bitmap at that size,
	 * asks native code to redo its layout and reattaches the root view.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(PapagoJNI.init == true)
		{
			PapagoJNI.GetDisplayPixels(this);
			this.bmp.initBitmapBody(PapagoJNI.width,PapagoJNI.height);
			this.bmp.Resume();

			PapagoJNI.jniUpdateLayout();
			setContentView(mRoot);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back is consumed on release as well, matching onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private float initTouch_X,initTouch_Y;
	/**
	 * Forwards touches as codes 0 (down), 1 (up) and 2 (move) with raw screen coordinates; any
	 * other action goes to the default handler. After each forwarded touch, checkJob runs, which
	 * is where pending dialog requests appear.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction())
		{
			case (MotionEvent.ACTION_DOWN):				
				initTouch_X = event.getRawX();
				initTouch_Y = event.getRawY();
				PapagoJNI.setMouseMessage(0,
						(int) initTouch_X, (int) initTouch_Y);
				checkJob();
				return true;
				
			case (MotionEvent.ACTION_UP):
				initTouch_X = event.getRawX();
				initTouch_Y = event.getRawY();
				PapagoJNI.setMouseMessage(1,
						(int) initTouch_X, (int) initTouch_Y);
				checkJob();
				return true;

			case (MotionEvent.ACTION_MOVE):
				initTouch_X = event.getRawX();
				initTouch_Y = event.getRawY();
				PapagoJNI.setMouseMessage(2,
						(int) initTouch_X, (int) initTouch_Y);
				checkJob();
				return true;
			}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Returning false leaves trackball events unconsumed.
		return false;
	}

	//EditText
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		// A length filter of 0 would block all input, so 0 is replaced by the default of 15.
		if(mUStrLen==0)
			mUStrLen=15;

		// The framework calls this before every show of a cached dialog, so the title, length
		// limit and default text are refreshed from the static fields each time, with the cursor
		// at the end.
		switch(id)
		{
			case DIALOG_IME_TEXT:
			case DIALOG_IME_NUM:
				 dialog.setTitle(mUStrEditTitle);
				 mUserDialogText.setFilters(new InputFilter[] {
						 new InputFilter.LengthFilter(mUStrLen) });
				 mUserDialogText.setSingleLine();
				 mUserDialogText.setText(mUStrResult);
				 mUserDialogText.setSelection(mUserDialogText.length());
				break;
		}
		
	}
	private static final int HIDE_IME	 			= 10;
	private static final int DIALOG_MSG_FROM_NAVITE 	= 11;
	private static final int DIALOG_MSG_LICENING = 12;
	@Override
	protected Dialog onCreateDialog ( int id ) 
	{
		Dialog dialog = null;

		// Cancelling one of the fatal dialogs, for example with Back, ends the process just as its
		// OK button does.
		DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(final DialogInterface dialog) {
						dialog.dismiss();
						System.exit(0);
			}
		};
		
		switch(id)
		{
		 case (DIALOG_DL_DEBUGMSG) :
			// The message is fixed at creation, which is why DownloadFile removes this dialog
			// before showing it again; OK passes the last stage code to native code.
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.m7)
			.setTitle(R.string.app_name)
			.setMessage(mUStrResult)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							PapagoJNI.cbDownloadTMCFileHandler(nRetCode);
				}} )
			.create(); 
			break;

		case (DIALOG_MSG_EXITAPP) :
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.m7)
			.setTitle(R.string.app_name)
			.setOnCancelListener(dialogCancel)
			.setMessage(R.string.alert_dialog_nosdcard)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							System.exit(0);
				}} )
			
			.create(); 
			break;

		case (DIALOG_RESOLUTION_NOTSUPPORT) :
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.m7)
			.setOnCancelListener(dialogCancel)
			.setTitle(R.string.app_name)
			.setMessage(getResources().getString(R.string.alert_dialog_nonsupportdev1)+PapagoJNI.width+"x"+
					PapagoJNI.height+getResources().getString(R.string.alert_dialog_nonsupportdev2))
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								System.exit(0);
				}} )
			.create(); 
			break;
			
		case (DIALOG_GOOGLESTREETVIEW_ALERT):
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.m7)
			.setTitle(R.string.app_name)
			.setMessage(R.string.alert_dialog_streetviewMessage)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
							OpenStreetView(m_dStreetViewLon,m_dStreetViewLat,false);
							dialog.dismiss();
				}} )
			.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									}		} )

			.create(); 
			break;
			
		case (DIALOG_GET_MACHINECODE_FAILE) :
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.m7)
			.setOnCancelListener(dialogCancel)
			.setTitle(R.string.app_name)
			.setMessage(getResources().getString(R.string.alert_dialog_nonsupportdev3))
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
								dialog.dismiss();
								System.exit(0);
				}} )

			.create(); 
			break;
			
			
		// Text and numeric requests build the same dialog; per-request data comes from
		// onPrepareDialog. OK sends the typed text, Cancel sends the literal "**1**", and both
		// clear the pending flag.
		case (DIALOG_IME_TEXT) :
			case (DIALOG_IME_NUM) :

			// Inflate the text box layout
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory
					.inflate(R.layout.alert_dialog_ime_text, null);
			
			mUserDialogText = (EditText) textEntryView.findViewById(R.id.username_edit);
			
			// Build the dialog
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.edit_icon)
			.setTitle(R.string.alert_dialog_ime_text)
			.setView(textEntryView)

			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {

				public void onClick(
						DialogInterface dialog,
						int whichButton) {
					
					PapagoJNI.cbEditInput(mUserDialogText.getText().toString());
					dialog.dismiss();					
					mUShowEditDialog = 0;
				}
			}).setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							mUShowEditDialog = 0;
							PapagoJNI.cbEditInput("**1**");
							dialog.dismiss();
						}
					}).create();

			break;
			
		// OK opens the location settings through cmdOpenSetting; both buttons clear the pending
		// flag.
		case (DIALOG_MSG_GPSSETTING) :
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.m7)
			.setTitle(R.string.app_name)
			.setMessage(R.string.alert_dialog_gpssetting)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
							cmdOpenSetting();
                            mUShowEditDialog = 0;
							dialog.dismiss();
				}} )
			
			.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
									mUShowEditDialog = 0;
									dialog.dismiss();
                        }
                    }
            
            )
			
			.create(); 
			break;
		// Has no icon. Confirming or cancelling it ends the process.
		case (DIALOG_MSG_OverDue):
            dialog  = new AlertDialog.Builder(this)
			.setTitle(R.string.alert_dialog_OverDueTilte)
			.setMessage(R.string.alert_dialog_OverDueContext)
			.setOnCancelListener(dialogCancel)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which ) {
								dialog.dismiss();
								System.exit(0);
				}} )
			
			.create(); 
            break;
            
		
		// Built from the bridge's fields at creation time, so checkJob removes it before each
		// show. An empty title falls back to the app name, and the contents "NATIVE001" and
		// "NATIVE002" map to string resources while any other text is shown as is. A negative
		// button is added only when its label is non-null.
		case DIALOG_MSG_FROM_NAVITE:
			{
				AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
				dialog_builder.setIcon(R.drawable.m7);
				if (PapagoJNI.mSysDialog_Title.length() > 0)
					dialog_builder.setTitle(PapagoJNI.mSysDialog_Title);
				else
					dialog_builder.setTitle(R.string.app_name);
					
				if (PapagoJNI.mSysDialog_Content.equals("NATIVE001"))
					dialog_builder.setMessage(R.string.alert_dialog_nativemsg001);
				else if (PapagoJNI.mSysDialog_Content.equals("NATIVE002"))
					dialog_builder.setMessage(R.string.alert_dialog_nativemsg002);
				else
					dialog_builder.setMessage(PapagoJNI.mSysDialog_Content);
					
				dialog_builder.setPositiveButton(PapagoJNI.mSysDialog_PosBtnText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						PapagoJNI.cbSysDialogOK();
	                    mUShowEditDialog = 0;
						dialog.dismiss();
					}});
				if (PapagoJNI.mSysDialog_PNegBtnText != null)
					dialog_builder.setNegativeButton(PapagoJNI.mSysDialog_PNegBtnText,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
									PapagoJNI.cbSysDialogCancel();
                                    mUShowEditDialog = 0;
									dialog.dismiss();
                        }
                    });

				dialog = dialog_builder.create(); 
				break;
			}
		case(DIALOG_PRODUCT_NOTSUPPORT):
			dialog  = new AlertDialog.Builder(this)
			.setIcon(R.drawable.m7)

			.setTitle(R.string.app_name)
			.setOnCancelListener(dialogCancel)
			.setMessage(getResources().getString(R.string.alert_dialog_nonsupportproduct))
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							System.exit(0);
				}} )	
			.create(); 
			break;
		}

		return dialog;
	}
	
	/**
	 * The inline box is shown and focused only in EDIT_IME_TEXT style; every other style clears
	 * its focus and hides it.
	 */
	public static void UpdateInputView()
	{
		switch(mUEditStyle)
		{
		case EDIT_IME_TEXT:
			mUserText.setVisibility(View.VISIBLE);
			mUserText.requestFocus();
			break;
		default:
			mUserText.clearFocus();
			mUserText.setVisibility(View.GONE);
		}
	}

	public static void SetEditDialogTitle(String strTitle)
	{
		mUStrEditTitle = strTitle;
	}
	
	/**
	 * 0 requests landscape, 1 portrait, and 4 or any other value the sensor orientation. The
	 * current request is compared first, so an unchanged orientation is not requested again.
	 */
	public void SetScreenOrientation(int nType)
	{
		switch ( nType ) {
		case 0 :  if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  	   		      break;
	    case 1 :  if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
	    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  	   		      break;
		case 4 :  if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR )
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  	   		      break;
		default : if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR )
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
	}
	
	/**
	 * Records a request for checkJob and raises the pending flag. Styles 1 and 2 select the text
	 * and numeric dialogs, 3 sets up the inline box at once, 5 hides it and 6 selects the native
	 * message dialog. Any other nStyle leaves mUEditStyle unchanged, so checkJob acts on the
	 * previous style.
	 */
	public static void ShowDialog(String strDefault, int nStrLen, int nStyle)
	{
		mUShowEditDialog = 1;
		
		switch(nStyle)
		{
		case 1:
			// for IME_Text
			mUEditStyle = DIALOG_IME_TEXT;
			mUStrResult = strDefault;
			mUStrLen = nStrLen;
			break;
		case 2:
			// for IME_Num
			mUEditStyle = DIALOG_IME_NUM;
			mUStrResult = strDefault;
			mUStrLen = nStrLen;
			break;
		case 3:
			// for EDIT_IME_Text
			mUEditStyle = EDIT_IME_TEXT;
			mUStrResult = strDefault;
			mUStrLen = nStrLen;
			mUserText.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(mUStrLen) });		
			mUserText.setSingleLine();
			mUserText.setText(mUStrResult);
			mUserText.setVisibility(View.VISIBLE);
			break;
		case 5:
			mUEditStyle = HIDE_IME;
			mUserText.setVisibility(View.GONE);
			break;
        case 6:
            mUEditStyle = DIALOG_MSG_FROM_NAVITE;
            break;
		}
        
		
	}
	/**
	 * Applies at once without raising the pending flag. Style 0 hides the box (UpdateInputView
	 * clears focus). Style 1 fills it and sets the filter and single-line mode only if it was
	 * hidden. Because the style is set before setText, a box that is already visible echoes the
	 * default text to native code through the watcher; a hidden one does not.
	 */
	public static void ShowInput(String strDefault, int nStrLen, int nStyle)
	{
		switch(nStyle)
		{
			case 0: //GONE
				mUEditStyle = HIDE_IME;
				mUserText.requestFocus();
				break;
			case 1: //TEXT
				mUEditStyle = EDIT_IME_TEXT;
				mUStrResult = strDefault;
				mUStrLen = nStrLen;
				if(mUserText.getVisibility()!=View.VISIBLE) {
                    mUserText.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(mUStrLen) });
                    mUserText.setSingleLine();
                }
                mUserText.setText(mUStrResult);
                mUserText.setSelection(mUserText.length());
				break;
	
		}
		UpdateInputView();
	}
	/**
	 * Reduces battery state to one code. Dead or over-voltage gives 0. Good health gives 0 below
	 * level 20, 1 below 50, else 2. Any other health gives 4. Charging from AC or USB overrides
	 * all of these with 3. Example: good health, level 35, on USB gives 1, then 3.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                	int status = intent.getIntExtra("status", 0);
                    int health = intent.getIntExtra("health", 0);
                    int level = intent.getIntExtra("level", 0);
                    int plugged = intent.getIntExtra("plugged", 0);
                    int nCode = 4;
                    switch (health) {
                        case BatteryManager.BATTERY_HEALTH_DEAD:
                        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                            nCode = 0;
                            break;
                        case BatteryManager.BATTERY_HEALTH_GOOD:
                            if (level < 20)
                            	nCode = 0;
                            else if (level < 50)
                            	nCode = 1;
                            else
                            	nCode = 2;
                            break;
                        default:
	                    	nCode = 4;
                            break;
                    }
                    switch (plugged) {
                    	case BatteryManager.BATTERY_PLUGGED_AC:
                    	case BatteryManager.BATTERY_PLUGGED_USB:
                    		nCode = 3;
                    		break;
                    }
                    PapagoJNI.updateBatteryStatus(nCode);
                }
            }
        };
	
	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// Only the orientation sensor is used. Its first value is truncated to int and stored for
		// native code once init has finished.
		synchronized (this) {
			if(sensor == SensorManager.SENSOR_ORIENTATION)
			{
				if(PapagoJNI.init)
					PapagoJNI.sensor_orientation_x =(int) values[SensorManager.DATA_X];
			}
		}
	}

	/**
	 * The IME, debug and native-message dialogs are removed before showing so onCreateDialog
	 * rebuilds them. EDIT_IME_TEXT starts EditInputView, HIDE_IME does nothing, and any other
	 * style shows its cached dialog. The flag is reset in every case, so each request fires at
	 * most once.
	 */
	public void checkJob() {
		if (mUShowEditDialog == 1) {
			switch (mUEditStyle) {
			case DIALOG_IME_TEXT:
			case DIALOG_IME_NUM:
			case DIALOG_DL_DEBUGMSG:
				removeDialog(mUEditStyle);
				showDialog(mUEditStyle);
				break;
			case EDIT_IME_TEXT:
				Intent intent = new Intent();
				intent.setClass(this, EditInputView.class);
				startActivity(intent);
				break;
			case DIALOG_MSG_FROM_NAVITE:
				removeDialog(mUEditStyle);
				showDialog(mUEditStyle);		
				break;
			case HIDE_IME:
				break;
			default:
				showDialog(mUEditStyle);
				break;
			}
		}
		mUShowEditDialog = 0;
	}
	
	/**
	 * Keeps a helper executable in the app's private directory. If that copy is not valid and the
	 * one under NAVI_FOLDER is, FileUtility.copy is called with both names. If valid after
	 * readInfo, the helper is made executable with chmod 555. It is then started with the private
	 * directory, the tunnel name and the data file path as arguments; errors are ignored and it is
	 * not waited on.
	 */
	public static void startTServer() {
		FileUtility host_ipc = new FileUtility(parent_file.getAbsolutePath()+fileSeparator+PAPAGO_IPC_T_SERVER);
		if(!host_ipc.is_valid){
			FileUtility sd_ipc = new FileUtility(NAVI_FOLDER+PAPAGO_IPC_T_SERVER);
			if(sd_ipc.is_valid )
			FileUtility.copy(host_ipc.fileName,sd_ipc.fileName);
		}
		host_ipc.readInfo();
		if (host_ipc.is_valid) {
			String str_cmd = "chmod 555 "+host_ipc.fileName;
			try {
				Process process = Runtime.getRuntime().exec(str_cmd);
				process.waitFor();
			} catch (Exception e) {
			}

			ProcessBuilder pb = new ProcessBuilder(host_ipc.fileName
					,parent_file.getAbsolutePath(),PAPAGO_IPC_T_TUNNEL,NAVI_FOLDER+PAPAGO_IPC_T_DATA);
			pb.directory(parent_file);
			try {
				pb.start();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Example: the first call with utctime 0 records 0. The time-out dialog appears on the first
	 * call after the tenth whose utctime exceeds 0 by more than 1000*60*30 = 1,800,000, which is
	 * thirty minutes if utctime is in milliseconds. It then deletes the saved POI file and disarms
	 * itself, so it fires only once.
	 */
	public void CheckValidDate(long utctime){
			if(!m_IsGetFirstUTCTime)	{
				m_firstUtcTime=utctime;
				m_IsGetFirstUTCTime=true;
			}
				checktime++;
		//----------------------
			if(m_nDemoTimeOUT==1)
			{
				if((checktime>10))
				if((utctime-m_firstUtcTime)>(1000*60*30))
				{
		            showDialog(DIALOG_MSG_OverDue);
		            DeleteMyPOI();
		             m_nDemoTimeOUT=0;
				}
			}
	}
	public void DeleteMyPOI()
	{
		// The saved-POI file sits under Save in NAVI_FOLDER and is deleted only if it exists.
		String mStoreFilePath_Folder=NAVI_FOLDER+"Save/"+"PPGPOIX7.DAT";
		File file = new File(mStoreFilePath_Folder);
		if ( file.exists() ){
		  if (file.canWrite()){
		    file.isDirectory();
		  }
		  file.delete();
		}
	}
	/**
	 * Tries each candidate root in order, assigning NAVI_FOLDER as it goes. On success NAVI_FOLDER
	 * points at the first root with a Navi/Organic folder. On failure it is left at the last
	 * candidate. An exception is printed and yields false.
	 */
	public static boolean hasSDCard() {
		try {
			String[] aSDRootPath = {
				external_storage,external_storage+fileSeparator+"sd",
				external_storage+fileSeparator+"external_sd",fileSeparator+"sdcard",
				fileSeparator+"sdcard2",fileSeparator+"mnt"+fileSeparator+"external_sd",
				external_storage+fileSeparator+"ext_sd",
				fileSeparator+"Removable"+fileSeparator+"MicroSD",
				fileSeparator+"extsd"
			};
			int nSdPathArrayCnt = aSDRootPath.length;
			for (int i=0;i<nSdPathArrayCnt;i++)
			{
				NAVI_FOLDER = aSDRootPath[i]+fileSeparator+NaviFolderName+fileSeparator;
				String Organic_FOLDER = NAVI_FOLDER + "Organic" +fileSeparator;
				File file =new File(Organic_FOLDER);
				if(file.exists())
				{
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		return false;
	}	
	
	/**
	 * Opens the location settings by action string.
	 */
	public void cmdOpenSetting(){
		Intent intent= new Intent(); 
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS"); 
		startActivity(intent);
	}

	/**
	 * Copies the download into the given folder and name. Each step raises nRetCode, so a failure
	 * reports how far it got: if openConnection throws an IOException, the dialog shows the
	 * failure text followed by -9. A non-200 response only sets -4, with no dialog and no
	 * callback.
	 */
	public void DownloadFile(String strStoreFilePath_Folder, String strStoreFilePath_Name)
	{
		mStoreFilePath_Folder = strStoreFilePath_Folder;
		mStoreFilePath_Name = strStoreFilePath_Name;

		nRetCode=-10;
		try
		{
			URL url = new URL("http://downloads.example/PRS_MTMC8A.bin");

			nRetCode=-9;
			// Open a connection to that URL.
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			nRetCode=-8;
			connection.setDoInput(true);
			nRetCode=-7;
			connection.setDoOutput(false);
			nRetCode=-6;

			// set the request method type to HTTP GET. i.e.downLoad
			connection.setRequestMethod("GET");
			nRetCode=-5;

			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
			{
				InputStream is = connection.getInputStream();
				nRetCode=-3;

				File storeFile;
				storeFile = new File(mStoreFilePath_Folder , mStoreFilePath_Name);

				nRetCode=-2;
				OutputStream os = new FileOutputStream(storeFile);
				nRetCode=-1;

				int len=-1;
				// read from the input stream and then write to the file
				byte[] buffer = new byte[1024];
				// Copies 1024-byte chunks until read reports end of stream.
				while( (len = is.read(buffer)) > 0 ) {
					os.write(buffer, 0, len);
				}
				is.close();
				os.close();
				nRetCode=0;
				PapagoJNI.cbDownloadTMCFileHandler(nRetCode);
			}
			else
			{
				nRetCode=-4;
			}

		} catch (MalformedURLException e) {
			// removeDialog is needed because this dialog's message is fixed when it is built;
			// without it, a cached copy would show an older code.
			mUEditStyle = DIALOG_DL_DEBUGMSG;//nRetCode
			mUStrResult = getResources().getString(R.string.alert_dialog_tmcdlfailed)+nRetCode;
			mUStrLen=32;
			removeDialog(mUEditStyle);
			showDialog(mUEditStyle);
		} catch (IOException e) {
			mUEditStyle = DIALOG_DL_DEBUGMSG;//nRetCode
			mUStrResult = getResources().getString(R.string.alert_dialog_tmcdlfailed)+nRetCode;
			mUStrLen=32;
			removeDialog(mUEditStyle);
			showDialog(mUEditStyle);
		}	
	}


	public void StopDownloading()
	{
		
	}
	
	
	/**
	 * The CCTV methods pass straight through to the BitmapView.
	 */
	public void SetCCTVPos(int pos_x,int pos_y)
	{
		bmp.SetCCTVPos(pos_x,pos_y);		
	}

	public void SetCCTVScreen(int screen_w,int screen_h)
	{
		bmp.SetCCTVScreen(screen_w,screen_h);		
	}

    public void SendSMS(String PhoneNum,String Messagge)
    {
		// Shows a short toast with the number and message.
		Toast.makeText(getBaseContext(), 
                "SendSMS To:"+PhoneNum+"\n"+Messagge, 
                Toast.LENGTH_SHORT).show();
    }

      
	public boolean OpenCCTV(String strURI)
	{
		return bmp.OpenCCTV(strURI);
	}
	
	public void CloseCCTV()
	{
		bmp.CloseCCTV();
	}
	
    public void SetCCTVMode(int mode)
    {
		bmp.SetCCTVMode(mode);
    }
	
	
	/**
	 * Takes the files directory and swaps its last segment for "lib", so /data/data/<pkg>/files
	 * becomes /data/data/<pkg>/lib. A path without '/' is returned unchanged.
	 */
	public String getLibPath(){
		String sPath = getFilesDir().getAbsolutePath();
		int index = sPath.lastIndexOf('/');
		if(index>=0){
			sPath = sPath.substring(0, index+1);
			sPath = sPath+"lib";
		}
		return sPath;
	}
	
	public void OpenStreetView(double lon,double lat,boolean bDisplayDialog)
	{
		// The first call, or any call with bDisplayDialog true, shows the notice and stores the
		// coordinates. Its OK button calls back with false, and the flag is set by then, so the
		// viewer launches. If no app handles the street-view URI, the exception is ignored.
		if(!bDisplayDialog && m_bIsDisplayStreetViewMessage)
		{
            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll="+lat+","+lon+"&cbp=1,180,,0,1.0"));
            try
            {
                startActivity(intent);
            }
            catch (Exception e)
            {
            }
		}
		else
		{
			//Display Dialog first.
			m_bIsDisplayStreetViewMessage=true;
			mUEditStyle = DIALOG_GOOGLESTREETVIEW_ALERT;
			showDialog(mUEditStyle);
			// The dialog's button reads these fields when clicked, so storing them after
			// showDialog is still in time.
			m_dStreetViewLon=lon;
			m_dStreetViewLat=lat;
		}
	}
}
