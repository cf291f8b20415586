/*
 * Robolectric test of NordeZoUtil.getRunningHideAppType. ShadowAudioParameters supplies the audio
 * manager's record and playback client strings. The running list is written straight into the
 * static runningHideAppList as "package,uid;" entries.
 */
package nordezo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The running-list rules the launcher's kill prompt rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioParameters.class)
public class NordeZoUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void runningTypeRanksRecordingThenPlaybackThenNormal() {
        NordeZoUtil.runningHideAppList = "";
        assertEquals("nothing running", "", NordeZoUtil.getRunningHideAppType(context));

        // Both the recording app (uid 10200) and the playing app (uid 10300) match their list
        // entries; recording ranks above playback.
        NordeZoUtil.runningHideAppList = "com.example.rec,10200;com.example.music,10300;com.example.idle,10400;";
        ShadowAudioParameters.set("GetRecordInfo", "ClientName:com.example.rec;ClientUid:10200;");
        ShadowAudioParameters.set("GetPlayTrackInfo", "ClientName:com.example.music;ClientUid:10300;");
        assertEquals("microphone", NordeZoUtil.getRunningHideAppType(context));

        ShadowAudioParameters.set("GetRecordInfo", "ClientName:com.example.rec;ClientUid:10201;");
        assertEquals("the uid must match too", "audio", NordeZoUtil.getRunningHideAppType(context));

        ShadowAudioParameters.set("GetPlayTrackInfo", "ClientName:com.example.music;ClientUid:1000;");
        // A uid of 1000 matches the list entry too, yet the expected type is still normal.
        NordeZoUtil.runningHideAppList = "com.example.music,1000;";
        assertEquals("system uids are no app clients", "normal", NordeZoUtil.getRunningHideAppType(context));
    }
}
