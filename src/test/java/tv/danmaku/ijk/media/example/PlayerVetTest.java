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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import tv.danmaku.ijk.media.example.IPTV.Faqaeores;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid;
import tv.danmaku.ijk.media.example.IPTV.PlayerVet;

@RunWith(RobolectricTestRunner.class)
public class PlayerVetTest {

    @Before
    public void servers() throws Exception {
        Screen.servers();
        Screen.subscribed(30);
    }

    /** The aplayer channel of the Shqip category, started from its grid as a user does. */
    private static Intent aplayerChannel() throws Exception {
        MyActivityGrid grid = Screen.fromCarousel(0);
        Screen.await(() -> ((GridView) grid.findViewById(R.id.grid_products)).getAdapter() != null);
        GridView channels = grid.findViewById(R.id.grid_products);
        Screen.click(channels, 0);
        return Screen.nextStarted();
    }

    private static void key(PlayerVet player, int code) {
        player.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void playsShowsTheNameForFourSecondsAndTakesTheRemote() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        PlayerVet player = Robolectric.buildActivity(PlayerVet.class, aplayerChannel()).setup().get();
        assertEquals("http://iptv-lists.example/live/1.m3u8", shadowOf((VideoView) player.findViewById(R.id.myVideoView)).getVideoURIString());
        TextView name = player.findViewById(R.id.textView1);
        assertEquals("Top Channel", name.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.INVISIBLE, name.getVisibility());

        key(player, KeyEvent.KEYCODE_ENTER);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView channels = list.findViewById(R.id.listView1);
        assertEquals("1. Top Channel", channels.getAdapter().getItem(0));

        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(PlayerVet.class.getName(), Screen.nextStarted().getComponent().getClassName());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(player).getInt("numrikanalit", -1));
    }

    @Test
    public void withoutAutomaticTimeItAsksForIt() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Robolectric.buildActivity(PlayerVet.class, aplayerChannel()).setup();
        assertEquals(Faqaeores.class.getName(), Screen.nextStarted().getComponent().getClassName());
    }
}
