// Stand-in for the speech engine's native library (libTTSUtil): keeps the language it is given.
package standin;

import com.prilaren.engine.TTSUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TTSUtil.class)
public class ShadowTTSUtil {
    public static short language = 0;

    @Implementation
    protected static void specifyLanguage(short nLanguageID) {
        language = nLanguageID;
    }
}
