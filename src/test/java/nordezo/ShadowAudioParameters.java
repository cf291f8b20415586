package nordezo;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Host side of the device's audio HAL parameters: the vendor keys (GetPlayTrackInfo,
 * GetRecordInfo, audiofeature:getFocusList) answer what the test sets, every other key "" as the
 * HAL answers an unknown key (Robolectric's own shadow answers null for every key).
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    private static final Map<String, String> VALUES = new HashMap<>();

    public static void set(String key, String value) {
        VALUES.put(key, value);
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        String value = VALUES.get(keys);
        return value == null ? "" : value;
    }
}
