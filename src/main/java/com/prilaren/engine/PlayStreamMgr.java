/*
 * Java side of a native text-to-speech library loaded as TTSUtil: init, process, stop, release and
 * isProcessing are native. runCallbackMethod forwards type-tagged audio data to the AudioCallback
 * given to the constructor. The STREAM_AUDIO_TYPE values tag that data, and the TTS_TYPE values
 * label kinds of text to speak.
 */
package com.prilaren.engine;

public class PlayStreamMgr {
    private AudioCallback mCallback = null;

    public PlayStreamMgr(AudioCallback cb) {
        this.mCallback = cb;
    }

    /**
     * These codes are the type argument passed through audioCallbackMethod, with -1 for an error.
     */
    public static final int STREAM_AUDIO_TYPE_TTS = 1;
    public static final int STREAM_AUDIO_TYPE_FILE = 3;
    public static final int STREAM_AUDIO_TYPE_BUFFER = 4;
    public static final int STREAM_AUDIO_TYPE_SIL = 5;
    public static final int STREAM_AUDIO_TYPE_ERROR = -1;

    /**
     * TTS_TYPE values run from 0 to 10 and name the kind of text, such as a time, date or ordinal.
     */
    public static final int TTS_TYPE_NORMAL = 0;
    public static final int TTS_TYPE_NAME = 1;
    public static final int TTS_TYPE_TIME = 2;
    public static final int TTS_TYPE_DATE = 3;
    public static final int TTS_TYPE_WEEKDAY = 4;
    public static final int TTS_TYPE_ORDINAL = 5;
    public static final int TTS_TYPE_WORD =6;
    public static final int TTS_TYPE_PROMPT = 7;    
    public static final int TTS_TYPE_NUMBER =8;
    public static final int TTS_TYPE_DIGIT =9; 
    public static final int TTS_TYPE_DIGIT2 =10;             
    
    public interface AudioCallback{        
        public int audioCallbackMethod( int type, byte[] lpVoid,int nSize );
    }
    
    private int runCallbackMethod( int type, byte[] lpVoid, int nSize ) {
        int ret = 0;
        // Without a callback the data is dropped and 0 is returned.
        if( mCallback != null ) {
            ret = mCallback.audioCallbackMethod( type, lpVoid, nSize );
        }
        return ret;
    }
    
    public native boolean init( String szConfig, String szResPath );
    public native void release();
    public native void stop();
    public native boolean process( Object[] txtQueue );    
    public native boolean isProcessing();
    
    static{
        // The library loads once when the class initializes, before any native method can run; if
        // it is missing, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary( "TTSUtil" );      
    }
}
