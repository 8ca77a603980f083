package com.prilaren.engine;

public class TTSUtil {
    /**
     * Chooses the language the speech engine speaks; call it before the engine starts.
     */
    public static native void specifyLanguage( short nLanguageID );

    static{
        // Loads the native library when the class is first used, before specifyLanguage can run.
        System.loadLibrary( "TTSUtil" );
    }
}
