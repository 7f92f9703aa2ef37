/*
 * Checks the first start with no subscription written, unlike the other suites. The carousel sends
 * the user to Faqaepare, which shows the device's ANDROID_ID. Its button sends a check request
 * that is refused, after which no activity starts, userpassdb stays empty and afati reads 2.
 */
package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContentServer;
import tv.danmaku.ijk.media.example.IPTV.Faqaepare;
import tv.danmaku.ijk.media.example.IPTV.Faqamekategori;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void servers() throws Exception {
        Screen.servers();
    }

    @Test
    public void withoutSubscriptionTheLauncherSendsToLoginWhoseButtonIsRefused() throws Exception {
        // ANDROID_ID is written before the launcher runs, so the login screen's textView2 shows
        // "pajisja42".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "pajisja42");
        Robolectric.buildActivity(Faqamekategori.class).setup();
        Intent next = Screen.nextStarted();
        assertEquals(Faqaepare.class.getName(), next.getComponent().getClassName());

        Faqaepare login = Screen.open(next);
        assertEquals("pajisja42", ((TextView) login.findViewById(R.id.textView2)).getText().toString());
        // Only requests made after the click are searched, so a check sent earlier cannot end the
        // wait.
        int asked = ContentServer.REQUESTS.size();
        login.findViewById(R.id.button1).performClick();
        Screen.await(() -> ContentServer.REQUESTS.subList(asked, ContentServer.REQUESTS.size())
                .contains("www.tvserver.example/megaiptv5/check.php"));
        // One more looper pass lets the refused reply be handled before the asserts.
        Screen.await(() -> true);
        assertNull(Screen.nextStarted());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getString("userpassdb", "").isEmpty());
        // afati reads 2, the same value ScreensTest finds after an expired date.
        assertEquals(2f, PreferenceManager.getDefaultSharedPreferences(login).getFloat("afati", 0), 0f);
    }
}
