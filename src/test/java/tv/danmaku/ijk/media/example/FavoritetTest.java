/*
 * Tests favourites. shtokanalnefavorite toggles a channel in the emratsaveset preference, which
 * holds five comma-terminated fields per channel. The second test marks channels in the Shqip grid
 * and plays them through PlayerVet from the favourite tile of both the channel grid and the film
 * grid.
 */
package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.example.IPTV.Favoritet;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGridlist;
import tv.danmaku.ijk.media.example.IPTV.PlayerVet;

@RunWith(RobolectricTestRunner.class)
public class FavoritetTest {

    @Test
    public void aLongPressAddsTheChannelAndASecondTakesItOut() {
        Context context = RuntimeEnvironment.getApplication();
        new Favoritet().shtokanalnefavorite(context, "1.Kanali A", "http://a/1.m3u8", "http://a/a.png", "exo", "jo");
        new Favoritet().shtokanalnefavorite(context, "2.Kanali B", "http://b/2.m3u8", "http://b/b.png", "ijk", "UA");
        // The "1." and "2." number prefixes are dropped on save, and each channel's five fields
        // follow in the order they were passed.
        assertEquals("Kanali A,http://a/1.m3u8,http://a/a.png,exo,jo,Kanali B,http://b/2.m3u8,http://b/b.png,ijk,UA,",
                PreferenceManager.getDefaultSharedPreferences(context).getString("emratsaveset", ""));

        // Saving a channel that is already present removes its five fields, leaving only Kanali B.
        new Favoritet().shtokanalnefavorite(context, "1.Kanali A", "http://a/1.m3u8", "http://a/a.png", "exo", "jo");
        assertEquals("Kanali B,http://b/2.m3u8,http://b/b.png,ijk,UA,",
                PreferenceManager.getDefaultSharedPreferences(context).getString("emratsaveset", ""));

        // a favourite without a user-agent, saved last, is read back whole
        new Favoritet().shtokanalnefavorite(context, "3.Kanali C", "http://c/3.m3u8", "http://c/c.png", "ijk", "");
        new Favoritet().shtokanalnefavorite(context, "1.Kanali A", "http://a/1.m3u8", "http://a/a.png", "exo", "jo");
        // Kanali A, added again, goes to the end. Kanali C's empty user-agent shows as "ijk,,"
        // with nothing between the last two commas.
        assertEquals("Kanali B,http://b/2.m3u8,http://b/b.png,ijk,UA,Kanali C,http://c/3.m3u8,http://c/c.png,ijk,,"
                + "Kanali A,http://a/1.m3u8,http://a/a.png,exo,jo,",
                PreferenceManager.getDefaultSharedPreferences(context).getString("emratsaveset", ""));
    }

    @Test
    public void anAplayerFavouritePlaysInPlayerVetAlongTheOtherAplayerFavourites() throws Exception {
        Screen.servers();
        Screen.subscribed(30);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        MyActivityGrid grid = Screen.fromCarousel(0);
        GridView channels = grid.findViewById(R.id.grid_products);
        // The Shqip category is ready once its 17 channels are listed.
        Screen.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 17);
        for (int channel : new int[] {6, 0, 16}) {   // RTSH 1 (exo), Top Channel and Ro TV (aplayer)
            // Long-pressing positions 6, 0 and 16 saves three favourites in that order.
            channels.getOnItemLongClickListener().onItemLongClick(channels, null, channel, channel);
        }
        // Tile 0 is the favourite tile, and position 2 in it is the third one saved, Ro TV.
        Screen.click(grid.findViewById(R.id.grid), 0);
        Screen.click((GridView) grid.findViewById(R.id.grid_products), 2);
        PlayerVet roTv = PlayerVetTest.next("http://iptv-lists.example/live/17.m3u8", "Ro TV");
        // From Ro TV, DPAD_DOWN reaches Top Channel, the other aplayer favourite, and passes over
        // RTSH 1.
        PlayerVetTest.key(roTv, KeyEvent.KEYCODE_DPAD_DOWN);
        PlayerVetTest.next("http://iptv-lists.example/live/1.m3u8", "Top Channel");

        // the film grid lists the same favourites
        MyActivityGridlist films = Screen.fromCarousel(1);
        GridView filmTiles = films.findViewById(R.id.grid_products);
        // The film grid's favourite tile shows 2 entries, and position 1 there plays Top Channel.
        Screen.await(() -> filmTiles.getAdapter() != null && filmTiles.getAdapter().getCount() == 2);
        Screen.click((GridView) films.findViewById(R.id.grid), 0);
        Screen.click(filmTiles, 1);
        PlayerVetTest.next("http://iptv-lists.example/live/1.m3u8", "Top Channel");
    }
}
