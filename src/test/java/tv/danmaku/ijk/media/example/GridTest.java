package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tv.danmaku.ijk.media.example.IPTV.FViewActivity;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid2;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGridlist;
import tv.danmaku.ijk.media.example.IPTV.PlayerVet;
import tv.danmaku.ijk.media.example.IPTV.Webbrowserfull;
import tv.danmaku.ijk.media.example.activities.VideoActivity;
import tv.danmaku.ijk.media.example.activities.VideoActivityarhiva;
import tv.danmaku.ijk.media.example.activities.VideoActivityradio;
import tv.danmaku.ijk.media.example.activities.VideoActivitytoken;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexo;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexofilma;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexotoken;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Before
    public void servers() throws Exception {
        Screen.servers();
        Screen.subscribed(30);
    }

    /** The Shqip category, opened from the carousel as a user does. */
    private static MyActivityGrid grid() throws Exception {
        // fromCarousel(0) opens the first carousel category, and grid() waits until its 17
        // channels are listed.
        MyActivityGrid grid = Screen.fromCarousel(0);
        Screen.await(() -> channels(grid).getAdapter() != null && channels(grid).getAdapter().getCount() == 17);
        return grid;
    }

    private static GridView channels(MyActivityGrid grid) {
        return grid.findViewById(R.id.grid_products);
    }

    @Test
    public void theSubCategoriesWithTheFavoriteTileAndCategoryOneOpenAtOnce() throws Exception {
        MyActivityGrid grid = grid();
        GridView tiles = grid.findViewById(R.id.grid);
        // There are four sub-category tiles, and the favourite tile is at index 0.
        assertEquals(4, tiles.getAdapter().getCount());
        assertEquals("1. FAVORITE", tiles.getAdapter().getItem(0));
        assertEquals("2. Kombetare", tiles.getAdapter().getItem(1));
        String screen = Screen.text(grid);
        assertTrue(screen, screen.contains("1. Top Channel\n") && screen.contains("17. Ro TV\n"));
    }

    @Test
    public void eachPlyStartsItsPlayer() throws Exception {
        MyActivityGrid grid = grid();
        // players[i] is the activity that channel position i starts, for positions 0 to 10.
        Class<?>[] players = {PlayerVet.class, VideoActivity.class, VideoActivity.class, VideoActivitytoken.class,
                VideoActivitytoken.class, VideoActivityradio.class, VideoPlayerexo.class, VideoPlayerexotoken.class,
                VideoPlayerexofilma.class, FViewActivity.class, Webbrowserfull.class};
        for (int position = 0; position < players.length; position++) {
            Screen.click(channels(grid), position);
            Intent started = Screen.nextStarted();
            assertEquals(players[position].getName(), started.getComponent().getClassName());
        }
        // Radio channel 5 is tapped again to follow it into its player. The test waits for
        // fotoradio to be stored, then for the opened screen's fotoradio ImageView to get a
        // drawable.
        Screen.click(channels(grid), 5);
        Screen.await(() -> !PreferenceManager.getDefaultSharedPreferences(grid).getString("fotoradio", "").isEmpty());
        ImageView radioPicture = Screen.open(Screen.nextStarted()).findViewById(R.id.fotoradio);
        Screen.await(() -> radioPicture.getDrawable() != null);
        Screen.click(channels(grid), 3);
        Intent token = Screen.nextStarted();
        // The token player receives the stream URL and the channel number as extras, and useragent
        // now holds this channel's value.
        assertEquals("http://iptv-lists.example/live/4.m3u8", token.getStringExtra("url"));
        assertEquals("3", token.getStringExtra("numrikanalit"));
        assertEquals("MegaPlayer/1", PreferenceManager.getDefaultSharedPreferences(grid).getString("useragent", ""));

        // Positions 11 to 15 hand off outside the app's own players. 11 carries a web URL as data,
        // 12 names a package, 13 a component in another package, 14 shows a notice, and 15 asks
        // for an external player.
        Screen.click(channels(grid), 11);
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", Screen.nextStarted().getDataString());
        Screen.click(channels(grid), 12);
        assertEquals("com.google.android.youtube", Screen.nextStarted().getPackage());
        Screen.click(channels(grid), 13);
        assertEquals("org.videolan.vlc", Screen.nextStarted().getComponent().getPackageName());
        Screen.click(channels(grid), 14);
        assertEquals("Kanali rikthehet neser", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screen.click(channels(grid), 15);
        assertEquals("To watch channels please instal MXplayer from PlayStore",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once a package with this name is installed in the shadow PackageManager, the same tap
        // starts an intent whose data is the stream URL.
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(grid.getPackageManager()).installPackage(mx);
        Screen.click(channels(grid), 15);
        assertEquals("http://iptv-lists.example/live/16.m3u8", Screen.nextStarted().getDataString());
    }

    /** A text toast as the app's targetSdk 28 makes it: with a view whose message TextView the app enlarges. */
    @Implements(Toast.class)
    public static class TextViewToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The shadow builds a Toast whose view is a bare TextView with id
            // android.R.id.message, and sets the duration and text on it.
            Toast toast = new Toast(context);
            toast.setDuration(duration);
            toast.setText(text);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            toast.setView(message);
            return toast;
        }
    }

    /** A digit key, and the moment before the next one. */
    private static void digit(Activity grid, int code) {
        // Only onKeyDown is called. The main looper's clock is then advanced 300 ms, so each digit
        // is handled before the next one arrives.
        grid.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    @Config(shadows = TextViewToast.class)
    public void aNumberTypedWithTheDigitKeysOpensThatChannelAfterThreeSeconds() throws Exception {
        MyActivityGrid grid = grid();
        digit(grid, KeyEvent.KEYCODE_1);
        digit(grid, KeyEvent.KEYCODE_0);
        // 1 then 0 makes "10", shown in a toast. Three more seconds later, channel number 10
        // opens, which is position 9, FViewActivity.
        assertEquals("10", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(FViewActivity.class.getName(), Screen.nextStarted().getComponent().getClassName());

        digit(grid, KeyEvent.KEYCODE_9);
        digit(grid, KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // 99 is beyond the 17 channels, so after the wait a not-found toast appears instead of a
        // screen.
        assertEquals("Ky kanal nuk egziston", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressTogglesAFavouriteThatTheFavoriteTileLists() throws Exception {
        MyActivityGrid grid = grid();
        GridView channels = channels(grid);
        // Long-pressing position 6 (RTSH 1) saves it, and tile 0 then lists only that channel.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 6, 6);
        Screen.click(grid.findViewById(R.id.grid), 0);
        assertEquals(1, channels(grid).getAdapter().getCount());
        assertTrue(Screen.text(grid).contains("1. RTSH 1\n"));
        Screen.click(channels(grid), 0);
        Intent player = Screen.nextStarted();
        // The favourite plays in the exo player and stores that channel's user-agent.
        assertEquals(VideoPlayerexo.class.getName(), player.getComponent().getClassName());
        assertEquals("MegaPlayer/1", PreferenceManager.getDefaultSharedPreferences(grid).getString("useragent", ""));

        // Long-pressing the same entry inside the favourite list removes it, so the list empties.
        channels(grid).getOnItemLongClickListener().onItemLongClick(channels(grid), null, 0, 0);
        Screen.click(grid.findViewById(R.id.grid), 0);
        assertEquals(0, channels(grid).getAdapter().getCount());
    }

    @Test
    public void aProtectedCategoryAsksItsPasswordAndAnM3uCategoryListsItsPlaylist() throws Exception {
        MyActivityGrid grid = grid();
        // Tile 3 asks for a password. idle() runs the pending main-looper work so that the wrong
        // entry's error toast is shown, while the accepted entry loads one channel.
        Screen.click(grid.findViewById(R.id.grid), 3);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.userInput)).setText("0000");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gabim", ShadowToast.getTextOfLatestToast());
        Screen.click(grid.findViewById(R.id.grid), 3);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.userInput)).setText("1234");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.await(() -> channels(grid).getAdapter().getCount() == 1);
        assertTrue(Screen.text(grid).contains("1. Kanal privat\n"));

        // Tile 2 is built from an M3U playlist with two channels.
        Screen.click(grid.findViewById(R.id.grid), 2);
        Screen.await(() -> channels(grid).getAdapter().getCount() == 2);
        assertTrue(Screen.text(grid).contains("2.Report TV\n"));
        Screen.click(channels(grid), 1);
        Intent archive = Screen.nextStarted();
        // Its channel plays in VideoActivityarhiva with the playlist's URL, and useragent holds
        // the playlist's value.
        assertEquals(VideoActivityarhiva.class.getName(), archive.getComponent().getClassName());
        assertEquals("http://iptv-lists.example/live/report.m3u8", archive.getStringExtra("url"));
        assertEquals("MegaPlayer/2", PreferenceManager.getDefaultSharedPreferences(grid).getString("useragent", ""));
    }

    @Test
    @Config(shadows = TextViewToast.class)
    public void bothGridsWaitForAFirstCategorysPasswordAndGoByAnM3uCategorysPlaylist() throws Exception {
        // urljaplayerit points the first category at a protected URL, so both grids must wait for
        // its password before listing any channel.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("urljaplayerit", "http://media-portal.example/megaiptv5/mbrojtur.php?k=1").commit();
        for (Class<? extends Activity> screen : new Class[]{MyActivityGrid.class, MyActivityGridlist.class}) {
            // emratsaveset is cleared on each pass, so the saved string checked below starts from
            // empty for each grid class.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("emratsaveset").commit();
            ShadowToast.reset(); // the previous screen's error toast is not this one's
            Activity grid = Robolectric.buildActivity(screen).setup().get();
            GridView tiles = grid.findViewById(R.id.grid);
            GridView channels = grid.findViewById(R.id.grid_products);
            Screen.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 4);
            // After a full second, channels still has no adapter, showing nothing was listed
            // without the password.
            long shortly = System.currentTimeMillis() + 1000;
            Screen.await(() -> System.currentTimeMillis() > shortly);
            assertNull(screen.getName(), channels.getAdapter());

            Screen.click(tiles, 3);
            Screen.await(() -> "Error, Database not downloaded. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
            // The failed download must not leave a progress dialog showing.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

            Screen.click(tiles, 2);
            Screen.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 2);
            digit(grid, KeyEvent.KEYCODE_0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // Channel numbers start at 1. Typing 0, twice, each followed by a 3 s pause, opens
            // nothing, while 2 opens the playlist's second channel.
            digit(grid, KeyEvent.KEYCODE_0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertNull(Screen.nextStarted());
            digit(grid, KeyEvent.KEYCODE_2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            Intent archive = Screen.nextStarted();
            assertEquals(VideoActivityarhiva.class.getName(), archive.getComponent().getClassName());
            assertEquals("http://iptv-lists.example/live/report.m3u8", archive.getStringExtra("url"));
            // Long-pressing position 0 saves the playlist's first channel as one five-field entry.
            channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
            assertEquals("Alsat,http://iptv-lists.example/live/alsat.m3u8,MEGAIPTV,arhiva,MegaPlayer/2,",
                    PreferenceManager.getDefaultSharedPreferences(grid).getString("emratsaveset", ""));

            Screen.click(tiles, 1);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) prompt.findViewById(R.id.userInput)).setText("1234");
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Unlocking tile 1 lists its one channel. A failing tile 3 must then clear that list
            // to zero.
            Screen.await(() -> channels.getAdapter().getCount() == 1);
            // a playlist that fails leaves none of the previous category's channels to tap
            Screen.click(tiles, 3);
            Screen.await(() -> channels.getAdapter().getCount() == 0);
        }
        // MyActivityGrid2 lists 3 categories in a ListView, and like the other grids it shows no
        // channels after a second without the password.
        MyActivityGrid2 older = Robolectric.buildActivity(MyActivityGrid2.class).setup().get();
        ListView categories = older.findViewById(R.id.listView1);
        Screen.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        long shortly = System.currentTimeMillis() + 1000;
        Screen.await(() -> System.currentTimeMillis() > shortly);
        assertNull(((GridView) older.findViewById(R.id.grid_products)).getAdapter());
    }
}
