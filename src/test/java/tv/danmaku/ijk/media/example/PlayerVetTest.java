/*
 * Drives PlayerVet, the player opened from the category grids, the way a user reaches it. Before
 * each test, the servers start and a 30-day subscription and automatic time are written. A channel
 * is then opened by clicking a grid tile, and the intents each screen starts are read back one at
 * a time from the application's started-activity queue. The tests cover the timed name label, the
 * channel list dialog, Up/Down zapping, the stream staying stopped after a player is destroyed,
 * the older grid, and the redirect when automatic time is off.
 */
package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import tv.danmaku.ijk.media.example.IPTV.Faqaeores;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid2;
import tv.danmaku.ijk.media.example.IPTV.PlayerVet;

@RunWith(RobolectricTestRunner.class)
public class PlayerVetTest {

    /**
     * AUTO_TIME is 1 by default here. withoutAutomaticTimeItAsksForIt overrides it to 0 before
     * building the player.
     */
    @Before
    public void servers() throws Exception {
        Screen.servers();
        Screen.subscribed(30);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /** The aplayer channel of the Shqip category, started from its grid as a user does. */
    private static Intent aplayerChannel() throws Exception {
        // Carousel position 0 opens a MyActivityGrid whose adapter is filled later. The click
        // therefore waits until the adapter is set.
        MyActivityGrid grid = Screen.fromCarousel(0);
        Screen.await(() -> ((GridView) grid.findViewById(R.id.grid_products)).getAdapter() != null);
        GridView channels = grid.findViewById(R.id.grid_products);
        // Clicking the first tile only queues the player's intent, so the caller builds PlayerVet
        // from it.
        Screen.click(channels, 0);
        return Screen.nextStarted();
    }

    /**
     * Only a key-up event is sent, because the tests drive PlayerVet through onKeyUp; no matching
     * key-down is delivered.
     */
    static void key(PlayerVet player, int code) {
        player.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The PlayerVet that the last player or grid started, and what it plays and names. */
    static PlayerVet next(String url, String name) throws Exception {
        // Each zap starts a fresh PlayerVet through an intent rather than changing the current
        // one. The next player is opened from the queue, and its URI and label are checked.
        PlayerVet player = Screen.open(Screen.nextStarted());
        assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.myVideoView)).getVideoURIString());
        assertEquals(name, ((TextView) player.findViewById(R.id.textView1)).getText().toString());
        return player;
    }

    @Test
    public void playsShowsTheNameForFourSecondsAndTakesTheRemote() throws Exception {
        ActivityController<PlayerVet> controller = Robolectric.buildActivity(PlayerVet.class, aplayerChannel()).setup();
        PlayerVet player = controller.get();
        assertEquals("http://iptv-lists.example/live/1.m3u8", shadowOf((VideoView) player.findViewById(R.id.myVideoView)).getVideoURIString());
        TextView name = player.findViewById(R.id.textView1);
        assertEquals("Top Channel", name.getText().toString());
        // Advancing the main looper 4000 ms runs the delayed work that hides the label. The label
        // ends INVISIBLE, not GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.INVISIBLE, name.getVisibility());

        // the list and Up/Down go along the category's two aplayer channels, 1 and 17, among its others
        key(player, KeyEvent.KEYCODE_ENTER);
        // ENTER opens an AlertDialog listing only the category's aplayer channels. Item 1 is
        // therefore channel 17, although the grid holds other channels between 1 and 17.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView channels = list.findViewById(R.id.listView1);
        assertEquals("17. Ro TV", channels.getAdapter().getItem(1));
        Screen.click(channels, 1);
        next("http://iptv-lists.example/live/17.m3u8", "Ro TV");
        // With two aplayer channels, Up from channel 1 wraps to 17, and Down from 17 wraps back to
        // 1.
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        PlayerVet roTv = next("http://iptv-lists.example/live/17.m3u8", "Ro TV");
        key(roTv, KeyEvent.KEYCODE_DPAD_DOWN);
        next("http://iptv-lists.example/live/1.m3u8", "Top Channel");

        // the channel that was left no longer restarts its stream
        controller.pause().stop().destroy();
        VideoView left = player.findViewById(R.id.myVideoView);
        left.stopPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(ShadowVideoView.STOP, shadowOf(left).getCurrentVideoState());
    }

    @Test
    public void theOlderGridStartsItOnTheSameChannels() throws Exception {
        // MyActivityGrid2 loads the category named by urljaplayerit, so the preference is written
        // before the grid is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("urljaplayerit", "http://media-portal.example/megaiptv5/shqip.php?k=1").commit();
        MyActivityGrid2 older = Robolectric.buildActivity(MyActivityGrid2.class).setup().get();
        GridView channels = older.findViewById(R.id.grid_products);
        // The wait covers all 17 entries. Position 16 is channel 17, and Down from it reaches
        // channel 1, the same pair the newer grid zaps between.
        Screen.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 17);
        Screen.click(channels, 16);
        PlayerVet roTv = next("http://iptv-lists.example/live/17.m3u8", "Ro TV");
        key(roTv, KeyEvent.KEYCODE_DPAD_DOWN);
        next("http://iptv-lists.example/live/1.m3u8", "Top Channel");
    }

    @Test
    public void withoutAutomaticTimeItAsksForIt() throws Exception {
        // With AUTO_TIME at 0, building the player starts Faqaeores as the next activity.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Robolectric.buildActivity(PlayerVet.class, aplayerChannel()).setup();
        assertEquals(Faqaeores.class.getName(), Screen.nextStarted().getComponent().getClassName());
    }
}
