/*
 * Tests the M3U category, MyActivityGrid3, opened from carousel position 3. The group list fills,
 * the first group's channels appear at once, and a channel click plays it in Aplayer, whose own
 * list switches channel. Typed digits open a channel of the current group by number, and a long
 * press saves a favourite under emratsave1. Each test first starts the servers and writes a 30-day
 * subscription.
 */
package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import tv.danmaku.ijk.media.example.IPTV.Aplayer;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid3;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Before
    public void servers() throws Exception {
        Screen.servers();
        Screen.subscribed(30);
    }

    /** The M3U category, opened from the carousel as a user does. */
    private static MyActivityGrid3 playlist() throws Exception {
        // Only the adapter's existence is awaited, because the first group opens without a click.
        MyActivityGrid3 playlist = Screen.fromCarousel(3);
        Screen.await(() -> channels(playlist).getAdapter() != null);
        return playlist;
    }

    private static GridView channels(MyActivityGrid3 playlist) {
        return playlist.findViewById(R.id.grid_products);
    }

    @Test
    public void groupsComeFromGroupTitleAndTheFirstGroupOpensAtOnce() throws Exception {
        MyActivityGrid3 playlist = playlist();
        ListView groups = playlist.findViewById(R.id.listView1);
        // The four groups are labelled with their 1-based position before the name, e.g. item 1 is
        // "2.Lajme" and item 3 is "4.Te tjera".
        assertEquals(4, groups.getAdapter().getCount());
        assertEquals("2.Lajme", groups.getAdapter().getItem(1));
        assertEquals("4.Te tjera", groups.getAdapter().getItem(3));
        // The grid starts on the first group's two channels, numbered from 1 within the group, as
        // Screen.text shows one item per line.
        assertEquals(2, channels(playlist).getAdapter().getCount());
        assertTrue(Screen.text(playlist).contains("1.News 24\n2.A2 CNN\n"));

        // Clicking the fourth group replaces the grid with its single channel, again numbered from
        // 1.
        Screen.click(groups, 3);
        assertEquals(1, channels(playlist).getAdapter().getCount());
        assertTrue(Screen.text(playlist).contains("1.Muzika\n"));
    }

    @Test
    public void aChannelPlaysInAplayerWhoseListSwitchesChannel() throws Exception {
        MyActivityGrid3 playlist = playlist();
        // Position 1 is "2.A2 CNN". Its intent names Aplayer and carries that channel's link, and
        // the label keeps the numbered form.
        Screen.click(channels(playlist), 1);
        Intent started = Screen.nextStarted();
        assertEquals(Aplayer.class.getName(), started.getComponent().getClassName());

        ActivityController<Aplayer> controller = Robolectric.buildActivity(Aplayer.class, started).setup();
        Aplayer player = controller.get();
        VideoView video = player.findViewById(R.id.myVideoView);
        assertEquals("http://iptv-lists.example/live/a2.m3u8", shadowOf(video).getVideoURIString());
        assertEquals("2.A2 CNN", ((TextView) player.findViewById(R.id.textView1)).getText().toString());

        // DPAD_CENTER on key-up opens the channel list dialog, which holds the same group in the
        // same numbered form, so item 0 is "1.News 24".
        player.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView channels = list.findViewById(R.id.listView1);
        assertEquals("1.News 24", channels.getAdapter().getItem(0));
        // Choosing News 24 queues a new Aplayer. The old one is then destroyed and its view
        // stopped, and after 20 seconds of looper time it must still be STOP.
        Screen.click(channels, 0);
        // the channel that was left no longer restarts its stream
        controller.pause().stop().destroy();
        video.stopPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        // The queued intent yields an Aplayer that plays the chosen link and shows "1.News 24".
        Aplayer next = Robolectric.buildActivity(Aplayer.class, Screen.nextStarted()).setup().get();
        assertEquals("http://iptv-lists.example/live/news24.m3u8", shadowOf((VideoView) next.findViewById(R.id.myVideoView)).getVideoURIString());
        assertEquals("1.News 24", ((TextView) next.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    @Config(shadows = GridTest.TextViewToast.class)
    public void aTypedNumberOpensThatChannelOfTheGroupAndZeroNone() throws Exception {
        MyActivityGrid3 playlist = playlist();
        // Each of the keys 0, 0 and 2 is followed by 3100 ms of looper time. Exactly one intent
        // results, for the group's second channel (a2), and the second nextStarted is null, so the
        // zeros start nothing.
        for (int code : new int[] {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2}) {
            playlist.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        }
        Intent started = Screen.nextStarted();
        assertEquals("http://iptv-lists.example/live/a2.m3u8", started.getStringExtra("url"));
        assertNull(Screen.nextStarted());
    }

    @Test
    public void itKeepsItsOwnFavourites() throws Exception {
        MyActivityGrid3 playlist = playlist();
        // The long-press listener is called directly for position 1. It stores "A2 CNN," with a
        // trailing comma under emratsave1.
        channels(playlist).getOnItemLongClickListener().onItemLongClick(channels(playlist), null, 1, 1);
        assertEquals("A2 CNN,", PreferenceManager.getDefaultSharedPreferences(playlist).getString("emratsave1", ""));
        // After the long press, the first entry of the group list shows A2 CNN as its channel 1.
        Screen.click((ListView) playlist.findViewById(R.id.listView1), 0);
        assertTrue(Screen.text(playlist).contains("1.A2 CNN\n"));
        // Nothing is written under emratsaveset, so the favourite lands only under emratsave1.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(playlist).getString("emratsaveset", ""));
    }
}
