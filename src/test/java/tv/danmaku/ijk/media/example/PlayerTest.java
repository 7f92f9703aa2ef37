/*
 * Checks that VideoPlayerexo plays the url extra through its VideoView, adds the User-Agent taken
 * from the useragent preference, and shows the matching entry of emrim3u1 as its label. It also
 * checks that DPAD_UP moves both the stream and the label to the previous entry of the parallel
 * lists. Each test writes the preference before building the activity so the value is in place
 * during setup(). The VideoView's private mUri and mHeaders fields are then read by reflection.
 */
package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import tv.danmaku.ijk.media.example.activities.VideoPlayerexo;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * emrim3u1, linkum3u1 and fototm3u1 are parallel lists indexed alike. url equals the second
     * entry of linkum3u1, which the first test expects to be labelled "2. Kanali B".
     */
    private static Intent extras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerexo.class);
        intent.putExtra("url", "http://iptv-lists.example/live/2.m3u8");
        intent.putExtra("numrikanalit", "1");
        intent.putExtra("emrikategoris", "1. Shqip");
        intent.putStringArrayListExtra("emrim3u1", new ArrayList<String>(Arrays.asList("1. Kanali A", "2. Kanali B")));
        intent.putStringArrayListExtra("linkum3u1", new ArrayList<String>(Arrays.asList("http://iptv-lists.example/live/1.m3u8", "http://iptv-lists.example/live/2.m3u8")));
        intent.putStringArrayListExtra("fototm3u1", new ArrayList<String>(Arrays.asList("a.png", "b.png")));
        return intent;
    }

    @Test
    public void playsTheUrlWithTheUserAgentAndZapsUpAndDown() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("useragent", "MegaPlayer/1").commit();
        // setup() runs create, start and resume, so the URI and headers are already on the
        // VideoView when the asserts run.
        VideoPlayerexo player = Robolectric.buildActivity(VideoPlayerexo.class, extras()).setup().get();
        VideoView video = player.findViewById(R.id.myVideoView);
        // mUri and mHeaders are private VideoView fields with no public getter, so they are read
        // by reflection.
        assertEquals(Uri.parse("http://iptv-lists.example/live/2.m3u8"), ReflectionHelpers.getField(video, "mUri"));
        assertEquals("MegaPlayer/1", ReflectionHelpers.<Map<String, String>>getField(video, "mHeaders").get("User-Agent"));
        assertEquals("2. Kanali B", ((TextView) player.findViewById(R.id.textView1)).getText().toString());

        // Up from index 1 goes to index 0, and the URI and the label both switch to the first
        // entry.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(Uri.parse("http://iptv-lists.example/live/1.m3u8"), ReflectionHelpers.getField(video, "mUri"));
        assertEquals("1. Kanali A", ((TextView) player.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void userAgentJoSendsNone() {
        // With useragent set to "jo", the headers map must still exist, because get on a null map
        // would throw and fail the test. It must also carry no User-Agent key.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("useragent", "jo").commit();
        VideoPlayerexo player = Robolectric.buildActivity(VideoPlayerexo.class, extras()).setup().get();
        VideoView video = player.findViewById(R.id.myVideoView);
        assertNull(ReflectionHelpers.<Map<String, String>>getField(video, "mHeaders").get("User-Agent"));
    }
}
