/*
 * Bridges a native navigation engine to Android through static state and native methods. init
 * reads display metrics and system services, picks a device identifier, passes it to native code,
 * starts the native engine and then starts two audio worker threads. The static fields (activity,
 * screen size, GPS readings, dialog text) are shared between Java and native code, so init must
 * run before any method that uses mActivity, mVibrator or locationManager. The non-native static
 * methods are entry points for sound, dialogs, calls, SMS, CCTV and street view. Queued sound
 * requests go to bounded queues read by the worker threads, and every play method does nothing
 * while b_is_stopping is true.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.pelnevan.M7.General.Papago;
import com.pelnevan.M7.General.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class PapagoJNI
{
    public static boolean init = false;

    static Papago mActivity;

    static float xdpi;
    static float ydpi;

    public static int width;
    public static int height;
    static int pixel_format;
    static Vibrator mVibrator;
    static AssetManager asset_manager;
    public static int nJNIVersionCode = 20110523;

    static AudioPlayerCompletion audioCompletion = new AudioPlayerCompletion();
    static AudioPlayerPrepared  audioPrepared  = new AudioPlayerPrepared();
    static MediaPlayer s_mp;

    public static GPSListener gpsListener = new GPSListener();
    static GPSStatusListener statusListener = new GPSStatusListener();
    static Location     location;
    public static LocationManager locationManager;

    //=== DeviceID ===========================
    private static final int DEVICEID_TYPE_NA= 0;
    private static final int DEVICEID_TYPE_IMEI = 1;
    private static final int DEVICEID_TYPE_WIFIMACADDRESS = 2;
    private static final int DEVICEID_TYPE_SDCARDID = 3;

    public static int m_nDeviceIDType = DEVICEID_TYPE_NA;

	// GPS state: 0 = none, 1 = not fixed, 2 = fixed
	static int loc_status = 0;
	static int angle = 0;
    public static  int sensor_orientation_x = 0;
    static int latitude = 0;
    static int longitude = 0;
    static int altitude = 0;
    static int speedkm = 0;
    static int accuracy = 0;
    static long utctime = 0;
    public static String strIMEI  = "";

    /**
     * Sends updateLocationInfo a mode chosen by loc_status. The three checks exclude each other,
     * so a status outside 0, 1 and 2 sends nothing. Only the fixed state (2) also passes utctime
     * to the activity's CheckValidDate.
     */
    static void UpdateGPS()
    {
        if( loc_status == 0 )
            updateLocationInfo(0);
        if( loc_status == 1 )
    		updateLocationInfo(86);
    	if( loc_status == 2 )
        {
    		updateLocationInfo(65);
    		mActivity.CheckValidDate(utctime);
        }
    }

    /**
     * Stores the new status. On 0 it clears every cached reading and resets the shared Location
     * before forwarding, so native code does not get coordinates from a lost fix. location must
     * already be set, since reset() is called on it.
     */
    static void UpdateGPSStatus(int status)
    {
    	loc_status = status;
    	if( loc_status == 0 )
    	{
    		accuracy = 0;
    		angle = 0;
    		latitude = 0;
    		longitude = 0;
    		altitude = 0;
    		speedkm = 0;
    		location.reset();
    	}
    	UpdateGPS();
    }

	/**
	 * Refreshes only width and height, and leaves dpi and pixel format as init set them.
	 */
	public static void GetDisplayPixels(Papago activity)
	{
		DisplayMetrics dsp = new DisplayMetrics();
		WindowManager manager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dsp);
		width = dsp.widthPixels;
		height = dsp.heightPixels;
	}

    /**
     * An interruption is logged and swallowed, so the sleep may end early and the caller carries
     * on anyway.
     */
    private static void Sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists /sys/class/mmc_host/mmc1 and returns the cid file of the first entry whose name starts
     * with "mmc1:". For an entry named "mmc1:0001" it reads .../mmc1:0001/cid. A missing folder
     * returns null, and only the first match is read.
     */
    public static String GetSDCardID()
    {
        String strSDCardCid = "";
        String strSDCardFolderPath = "/sys/class/mmc_host/mmc1";
        File cSysFolderMMC0 = new File(strSDCardFolderPath);
        if(!cSysFolderMMC0.exists())
            return null;
        String strFileNameList[] = cSysFolderMMC0.list();
        for(String strFileName : strFileNameList)
        {
            if((5 <= strFileName.length()) && (strFileName.substring(0, 5).compareTo("mmc1:") == 0))
            {
                strSDCardCid = FileUtility.ReadDataFromFile(strSDCardFolderPath + "/" + strFileName + "/cid");
                // An empty cid file gives null, as does no matching entry.
                if(strSDCardCid.length() == 0)
                    return null;
                return strSDCardCid;
            }
        }
        return null;
    }

    /**
     * Can block for up to three 3-second sleeps. The first follows switching Wi-Fi on, the second
     * runs if the state is still neither ENABLED nor ENABLING, and the third runs if no MAC was
     * read. Needs mActivity, which init assigns before calling this.
     */
    private static String GetWifiMacAddress()
    {
    	WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
    	boolean WifiOriClosed = false;


    	// Maybe the wifi is disable.
        if( wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED )
        {
        	// Remember the original wifi states.
        	if( wifi.getWifiState() == WifiManager.WIFI_STATE_DISABLED )
        		WifiOriClosed = true;

        	// Open the wifi and sleep 3 seconds.
            wifi.setWifiEnabled(true);
            Sleep(3000);
        }

    	// Wait once more if wifi is still neither ENABLED nor ENABLING.
        if( wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED &&
        		wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING )
        	Sleep(3000);

        WifiInfo cWifiInfo = wifi.getConnectionInfo();
        String ReturnMacAddress = null;

        String MacAddress = cWifiInfo.getMacAddress();
        // When the MAC is null, Wi-Fi is enabled again, and the MAC is read a second time from
        // fresh connection info after a 3 s wait.
        if( MacAddress == null )
        {
        	wifi.setWifiEnabled(true);
            Sleep(3000);
            cWifiInfo = wifi.getConnectionInfo();
            MacAddress = cWifiInfo.getMacAddress();
        }

        // Separators are removed, so "00:11:22:AA:BB:CC" becomes "001122AABBCC". A value with no
        // colon is split on dots instead, and one with neither separator is returned unchanged.
        if( MacAddress != null )
        {
        	StringBuilder aa = new StringBuilder();

	    	// Strip the separators (":" or ".") from the MAC address.
	    	if( MacAddress.indexOf( ":" ) == -1 )
	    	{
	         	String sa[] = MacAddress.split("\\.");
	        	for( int i=0; i<sa.length; ++i )
	        		aa.append( sa[i] );

	        	ReturnMacAddress = aa.toString();
	    	}
	    	else
	    	{
		    	String sa[] = MacAddress.split(":");
		    	for( int i=0; i<sa.length; ++i )
		    		aa.append(sa[i]);

		    	ReturnMacAddress = aa.toString();
	    	}
        }

        // Recover orignal wifi state.
        if( WifiOriClosed )
        	wifi.setWifiEnabled(false);

        // Returns null when no MAC was read, so that the SD card ID is tried next.
        return ReturnMacAddress;
    }

    /**
     * Tries the device ID sources in order: IMEI, then Wi-Fi MAC, then SD card cid. Each later
     * source runs only when the earlier one gave null. m_nDeviceIDType becomes IMEI whenever a
     * TelephonyManager exists, and changes only when a later source succeeds.
     */
    public static boolean init(Papago activity)
	{
        DisplayMetrics dsp = new DisplayMetrics();
        WindowManager manager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dsp);
        xdpi = dsp.xdpi;
        ydpi = dsp.ydpi;

        width = dsp.widthPixels;
        height= dsp.heightPixels;
        pixel_format = manager.getDefaultDisplay().getPixelFormat();

        asset_manager = activity.getAssets();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        locationManager.addGpsStatusListener(statusListener);
		mVibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);

        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Assigned before GetWifiMacAddress runs, because that method reads mActivity.
        mActivity = activity;
		if(tm != null)
		{
			strIMEI = tm.getDeviceId();
			m_nDeviceIDType = DEVICEID_TYPE_IMEI;
		}
		else
			strIMEI = null;
		if(strIMEI == null)
		{
			strIMEI = GetWifiMacAddress();
			if(strIMEI != null)
				m_nDeviceIDType = DEVICEID_TYPE_WIFIMACADDRESS;
		}
		if(strIMEI == null)
		{
			strIMEI = GetSDCardID();
			if(strIMEI != null)
				m_nDeviceIDType = DEVICEID_TYPE_SDCARDID;
		}

		// With no identifier, init returns false before native init and before any audio thread
		// starts, so init stays false.
		if(strIMEI == null)
		{
			strIMEI = "N/A";
			return false;
		}

		jniGetImei(strIMEI);

		if(jniInit(Papago.NAVI_FOLDER,"R51_09Q204_") == false)
			return false;

		// These threads take items from soundQueue and audioTrackQueue. When the SDK string is
		// "2", PCMDummy is the reader of the PCM queue in place of PCMAudioTrack.
		new Thread(new SemaphoreAudio(soundQueue)).start();
		if( !Build.VERSION.SDK.equals("2") )
			new Thread(new PCMAudioTrack(audioTrackQueue)).start();
		else
			new Thread(new PCMDummy(audioTrackQueue)).start();

		// Set only after every earlier step has succeeded.
		init = true;

		return true;
	}

	static void PlaySound( String sndFile )
	{
		if( b_is_stopping )
			return;

		// s_mp is replaced on every call, so only the most recent player stays referenced. A player
		// that fails in setDataSource or prepareAsync is released.
		s_mp = new MediaPlayer();
		try
		{
			s_mp.setOnPreparedListener(audioPrepared);
			s_mp.setOnCompletionListener(audioCompletion);
            s_mp.setDataSource(sndFile);
            s_mp.prepareAsync();
        }
        catch( Exception e )
        {
        	s_mp.release();
        }
	}

	/**
	 * Capacity 3: a fourth pending request blocks the caller in put until a worker takes one.
	 */
	static BlockingQueue<SemaphorePlayer> soundQueue = new LinkedBlockingQueue<SemaphorePlayer>(3);
	static BlockingQueue<String> audioTrackQueue = new LinkedBlockingQueue<String>(3);

	/**
	 * Starts true, so PlaySound, PlaySoundBlock and PlayPCMBlock drop every request until
	 * something clears this flag.
	 */
	public static boolean b_is_stopping = true;

	/**
	 * sp is queued before its source is set and prepared, so the worker can take it while
	 * preparation is still running. Its semaphore starts with zero permits, so an acquire blocks
	 * until a release. If setDataSource or prepareAsync throws, the exception is ignored and sp
	 * stays queued.
	 */
	static void PlaySoundBlock( String sndFile )
	{
		if( b_is_stopping )
			return;

		SemaphorePlayer sp = new SemaphorePlayer();
		sp.sem = new Semaphore(0);

		try
		{
			// If the put is interrupted, sp is never queued, yet it is still prepared below.
			PapagoJNI.soundQueue.put(sp);
		}
		catch (InterruptedException e)
		{
		}

		try
		{
			sp.setOnPreparedListener(new SemaphoreAudioPrepared());
			sp.setOnCompletionListener(new SemaphoreAudioCompletion());
            sp.setDataSource(sndFile);
            sp.prepareAsync();
        }
        catch( Exception e )
        {
        }
	}

	/**
	 * Queues only the path string and does not wait for playback. The copy gives the queue its own
	 * String object.
	 */
	static void PlayPCMBlock( String sndFile )
	{
		if( b_is_stopping )
			return;

		String str = new String(sndFile);

		try
		{
			PapagoJNI.audioTrackQueue.put(str);
		}
		catch (InterruptedException e)
		{
		}
	}


	static void AppExit()
	{
		System.exit(0);
	}

    static boolean m_bEnableReadSatellite = false;
    /**
     * Any nonzero status turns satellite reading on. It then pushes location state again through
     * UpdateGPS.
     */
    static void EnableGpsSatellite(int nStatus)
    {
    	if( nStatus == 0 )
    		m_bEnableReadSatellite = false;
    	else
    		m_bEnableReadSatellite = true;

    	UpdateGPS();
    }

    static void SimulateButtonVibrate()
    {
    	// Android vibration patterns alternate off and on times in milliseconds: wait 1, on 1, off
    	// 40, on 41. A repeat index of -1 plays the pattern once.
    	long pattern[] = {1, 1, 40, 41};
    	mVibrator.vibrate(pattern, -1);
    }

    static void SetEditTitle(String strTitle)
    {
    	Papago.SetEditDialogTitle(strTitle);
    }

    static void EditInput(String strDefault, int nStrLen)
    {
    	Papago.ShowDialog(strDefault, nStrLen, 1);
    }

    static void EditNumber(String strDefault, int nStrLen)
    {
    	Papago.ShowDialog(strDefault, nStrLen, 2);
    }

    static void ShowInput(String strDefault, int nStrLen)
    {
    	Papago.ShowInput(strDefault, nStrLen, 1);
    }

    static void HideInput()
    {
    	Papago.ShowInput("discard", 0, 0);
    }

    static void MakeCall(String strPhoneNo)
    {
        Log.d("Papago", "MakeCall" + strPhoneNo + " ...");

    	// ACTION_CALL dials straight away without a confirmation screen, and Android requires the
    	// CALL_PHONE permission for it.
    	Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + strPhoneNo) );
        mActivity.startActivity( intent );
    }

    public static native void cbEditInput(String strInput);
    public static native void cbDownloadTMCFileHandler(int result);

    public static String mSysDialog_Title   = null;
    public static String mSysDialog_Content = null;
    public static String mSysDialog_PosBtnText = null;
    public static String mSysDialog_PNegBtnText = null;
    public static native void cbSysDialogOK();
    public static native void cbSysDialogCancel();

    /**
     * Stores the title, message and button labels in static fields, then asks for dialog mode 6.
     * Any nType other than 1 or 2 keeps the labels from the previous call.
     */
    static void SysDialog(String strTitl, String strMessage, int nType)
    {
    	mSysDialog_Title = strTitl;
    	mSysDialog_Content = strMessage;

    	switch(nType)
    	{
    	case 1:		// OK
    		mSysDialog_PosBtnText = (String) mActivity.getResources().getText(R.string.alert_dialog_ok );
    		mSysDialog_PNegBtnText = null;
    		break;

    	case 2:		// OK/Cancel
    		mSysDialog_PosBtnText = (String) mActivity.getResources().getText(R.string.alert_dialog_ok );
    		mSysDialog_PNegBtnText = (String) mActivity.getResources().getText(R.string.alert_dialog_cancel );
    		break;
    	}

    	Papago.ShowDialog(null, 0, 6);

    	mActivity.checkJob();
    }

    static void StartDownloadTMCFile(String strStoreFilePath_Folder, String strStoreFilePath_Name)
    {
    	mActivity.DownloadFile( strStoreFilePath_Folder, strStoreFilePath_Name );
    }

    static void StopDownloadTMCFile()
    {
    	mActivity.StopDownloading();
    }

    static boolean IsAPKAuthorized()
    {
    	boolean bAuthorized = false;

		return bAuthorized;
    }

    static String GetNAVIPath()
    {
    	return Papago.NAVI_FOLDER;
    }

    static String GetFileSeparator()
    {
    	return Papago.fileSeparator;
    }

    static  void SendSMS(String PhoneNum, String Messagge)
    {
    	mActivity.SendSMS(  PhoneNum, Messagge);
    }

    //pos_x , pos_y
    static void SetCCTVPos(int pos_x, int pos_y)
    {
    	mActivity.SetCCTVPos(pos_x, pos_y);
    }

    // screen_w , screen_h
    static void  SetCCTVScreen(int screen_w, int screen_h)
    {
    	mActivity.SetCCTVScreen(screen_w, screen_h);
    }

    static boolean OpenCurrentCCTV()
    {
    	return mActivity.OpenCCTV(null);
    }

	static boolean  OpenCCTV(String strURI)
    {
    	return mActivity.OpenCCTV(strURI);
    }

	static void CloseCCTV()
    {
    	mActivity.CloseCCTV();
    }

	static void SetCCTVMode(int mode)
	{
		mActivity.SetCCTVMode(mode);
	}

    /**
     * An empty string is ignored. Each non-empty string is added as a TTS item, and playback
     * starts, only when Papago.mPlayStream exists.
     */
    public static void playPrilarenTTS(String strString)
    {
    	if( strString.length() > 0 )
    	{
            Log.d("PapagoJNI",  strString);
    		if( Papago.mPlayStream != null )
    		{
                Papago.mPlayStream.addTTSAudioItem(strString, 0);
    	    	Papago.mPlayStream.play();
    		}
    	}
    }

    static String GetProductTag()
    {
    	return Papago.PRODUCT_TAG;
    }

    static String AndroidAPKVersionString()
    {
    	return Papago.APKVersionString;
    }

    static void SetScreenOrientation(int nStyle)
    {
    	mActivity.SetScreenOrientation( nStyle );
    }

    /**
     * Converts microdegrees to degrees, so lon 121500000 becomes 121.5.
     */
    static void OpenStreetView(int lon, int lat)
    {
    	double dLon = ((double) lon) / 1000000;
    	double dLat = ((double) lat) / 1000000;
    	mActivity.OpenStreetView( dLon, dLat, false );
    }

    public static native int getJniInitFailCode();
    static native void jniGetImei(String strImei);
    static native boolean jniInit(String strPath, String strPrefix);
    public static native void jniUpdateLayout();
    public static native void jniExit();
    public static native void setMouseMessage(int type, int nScrX, int nScrY);
    public static native void updateBatteryStatus(int level);
    public static native void commandxPaPaGO(int command, String strParm, int nLat, int nLon);
    static native void updateLocationInfo(int mode);
    static native void updateGpsSatellite(int index, int status,int noise, int azimuth,int elevation, int inuse) ;
    static native void updateMap();
    static native void setMouseMove(int nDirectX, int nDirectY, int nAccelerationX, int nAccelerationY);

    /**
     * A direct buffer of 4 bytes per pixel, sized from Papago.dsp when the class loads. For
     * 480×800 that is 1,536,000 bytes. Papago.dsp must hold the metrics before this class is first
     * used.
     */
    static ByteBuffer bmp_buffer = ByteBuffer.allocateDirect( Papago.dsp.widthPixels * Papago.dsp.heightPixels * 4 );

    //================== XPAPAGO Function Call =========================
    public static int F1(int pw)
    {
    	return Papago.GetRandamShift(pw);
    }

    public static int F2(int nCorrectLon)
    {
    	return Papago.CorrectLon(nCorrectLon);
    }

    public static int F3(int nCorrectLat)
    {
    	return Papago.CorrectLat(nCorrectLat);
    }

    public static int F4()
    {
    	return Papago.SetDemoMode();
    }

    public static int F5(int nRandomShift)
    {
    	return Papago.CleanGPSRandomShift(nRandomShift);
    }

    public static int F6(int Password)
    {
    	return Papago.CloseDemoTimeOut(Password);
    }
}
