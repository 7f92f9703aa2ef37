package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.example.IPTV.Favoritet;

@RunWith(RobolectricTestRunner.class)
public class FavoritetTest {

    @Test
    public void aLongPressAddsTheChannelAndASecondTakesItOut() {
        Context context = RuntimeEnvironment.getApplication();
        new Favoritet().shtokanalnefavorite(context, "1.Kanali A", "http://a/1.m3u8", "http://a/a.png", "exo", "jo");
        new Favoritet().shtokanalnefavorite(context, "2.Kanali B", "http://b/2.m3u8", "http://b/b.png", "ijk", "UA");
        assertEquals("Kanali A,http://a/1.m3u8,http://a/a.png,exo,jo,Kanali B,http://b/2.m3u8,http://b/b.png,ijk,UA,",
                PreferenceManager.getDefaultSharedPreferences(context).getString("emratsaveset", ""));

        new Favoritet().shtokanalnefavorite(context, "1.Kanali A", "http://a/1.m3u8", "http://a/a.png", "exo", "jo");
        assertEquals("Kanali B,http://b/2.m3u8,http://b/b.png,ijk,UA,",
                PreferenceManager.getDefaultSharedPreferences(context).getString("emratsaveset", ""));
    }
}
