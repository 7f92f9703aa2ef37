/*
 * Covers the other screens reached from the carousel and the date check they share. A film
 * category opens as a grid with a FAVORITE tile, and the account screen stays empty when the
 * subscription server refuses. MainActivity and the older MyActivityGrid2 each load as separate
 * screens. Once the stored date has passed, each screen starts Faqaepare. A 30-day subscription is
 * written before each test, and the last test overrides it.
 */
package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.ContentServer;
import tv.danmaku.ijk.media.example.IPTV.Aplayer;
import tv.danmaku.ijk.media.example.IPTV.FViewActivity;
import tv.danmaku.ijk.media.example.IPTV.Faqaepare;
import tv.danmaku.ijk.media.example.IPTV.Faqamekategori;
import tv.danmaku.ijk.media.example.IPTV.Infopersonale;
import tv.danmaku.ijk.media.example.IPTV.MainActivity;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid2;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGridlist;
import tv.danmaku.ijk.media.example.IPTV.PlayerVet;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexofilma;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void servers() throws Exception {
        Screen.servers();
        Screen.subscribed(30);
    }

    @Test
    public void aFilmCategoryOpensAsAGridWithItsFavoriteTile() throws Exception {
        // Carousel position 1 opens MyActivityGridlist. Its grid fills later, so the wait is for
        // both entries.
        MyActivityGridlist films = Screen.fromCarousel(1);
        GridView channels = films.findViewById(R.id.grid_products);
        Screen.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 2);
        assertTrue(Screen.text(films).contains("1. FAVORITE\n2. Filma shqip\n"));
        // Tile 0 starts FViewActivity with the film's url, while tile 1 starts
        // VideoPlayerexofilma, so the two tiles lead to different players.
        Screen.click(channels, 0);
        Intent film = Screen.nextStarted();
        assertEquals(FViewActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("http://iptv-lists.example/film/ballade.mp4", film.getStringExtra("url"));
        Screen.click(channels, 1);
        assertEquals(VideoPlayerexofilma.class.getName(), Screen.nextStarted().getComponent().getClassName());

        // Clicking item 0 of the separate R.id.grid stores "FAVORITE" in the useragent preference.
        Screen.click((GridView) films.findViewById(R.id.grid), 0);
        assertEquals("FAVORITE", PreferenceManager.getDefaultSharedPreferences(films).getString("useragent", ""));
    }

    @Test
    public void theAccountScreenAsksTheSubscriptionServerWhichRefuses() throws Exception {
        Infopersonale account = Screen.fromCarousel(5);
        // The request is recorded when the server receives it. await(() -> true) then idles the
        // main looper once more, so the reply is handled before the screen is read.
        Screen.await(() -> ContentServer.REQUESTS.contains("tvserver.example/megaiptv5/shfaqtedhenapersonale.php"));
        Screen.await(() -> true);
        // Once the title line is removed, no visible view holds any text, so the refused reply
        // leaves every account field empty.
        assertEquals("", Screen.text(account).replace(account.getTitle() + "\n", ""));
    }

    @Test
    public void mainActivityAndTheOlderGridAreTheirOwnScreens() throws Exception {
        // loginn is written as 1 before MainActivity is built. The grid then fills with numbered
        // channels starting "1. Top Channel".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putFloat("loginn", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView1);
        Screen.await(() -> grid.getAdapter() != null);
        assertTrue(Screen.text(main).contains("1. Top Channel\n2. Klan\n"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("urljaplayerit", "http://media-portal.example/megaiptv5/shqip.php?k=1").commit();
        MyActivityGrid2 older = Robolectric.buildActivity(MyActivityGrid2.class).setup().get();
        GridView channels = older.findViewById(R.id.grid_products);
        Screen.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 17);
        // The older grid's list starts at "1. Kombetare", and its grid holds the 17 channels of
        // the urljaplayerit category.
        assertEquals("1. Kombetare", ((ListView) older.findViewById(R.id.listView1)).getAdapter().getItem(0));
    }

    @Test
    public void onceTheDateHasPassedEachScreenSendsToLogin() throws Exception {
        // A date two days in the past makes the carousel start Faqaepare and leaves afati at 2.
        Screen.subscribed(-2);
        Robolectric.buildActivity(Faqamekategori.class).setup();
        assertEquals(Faqaepare.class.getName(), Screen.nextStarted().getComponent().getClassName());
        assertEquals(2f, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getFloat("afati", 0), 0f);

        // AUTO_TIME is set to 1 so the players are not redirected to Faqaeores, which happens when
        // it is 0.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Aplayer is built with empty emrim3u1 and linkum3u1 lists, while the four screens in the
        // loop are built with no extras.
        Intent aplayer = new Intent(RuntimeEnvironment.getApplication(), Aplayer.class)
                .putStringArrayListExtra("emrim3u1", new ArrayList<String>()).putStringArrayListExtra("linkum3u1", new ArrayList<String>());
        for (Class<? extends Activity> screen : new Class[]{MyActivityGrid.class, MyActivityGridlist.class, PlayerVet.class, MainActivity.class}) {
            Robolectric.buildActivity(screen).setup();
            // The screen's class name is the assertion message, so a failure names the screen that
            // did not redirect.
            assertEquals(screen.getName(), Faqaepare.class.getName(), Screen.nextStarted().getComponent().getClassName());
        }
        Robolectric.buildActivity(Aplayer.class, aplayer).setup();
        assertEquals(Faqaepare.class.getName(), Screen.nextStarted().getComponent().getClassName());
    }
}
