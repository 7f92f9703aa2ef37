package tv.danmaku.ijk.media.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;

import tv.danmaku.ijk.media.example.IPTV.Appat;
import tv.danmaku.ijk.media.example.IPTV.Faqamekategori;
import tv.danmaku.ijk.media.example.IPTV.Infopersonale;
import tv.danmaku.ijk.media.example.IPTV.KontaktForm;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGrid3;
import tv.danmaku.ijk.media.example.IPTV.MyActivityGridlist;
import tv.danmaku.ijk.media.example.IPTV.Webbrowser;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    @Before
    public void servers() throws Exception {
        Screen.servers();
    }

    private static Faqamekategori carousel() {
        Faqamekategori carousel = Robolectric.buildActivity(Faqamekategori.class).setup().get();
        RecyclerView items = carousel.findViewById(R.id.my_recycler_view);
        Screen.await(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 10
                && ((TextView) carousel.findViewById(R.id.textView6)).getVisibility() == View.VISIBLE);
        return carousel;
    }

    private static void key(Faqamekategori carousel, int code) {
        // Only ACTION_UP events are dispatched. The tests show the carousel moves and opens on
        // key-up alone.
        carousel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void showsTheCategoriesTheExpiryAndTheNoticeAndMovesWithTheDpad() throws Exception {
        Screen.subscribed(30);
        Faqamekategori carousel = carousel();
        String data = PreferenceManager.getDefaultSharedPreferences(carousel).getString("data", "");
        String screen = Screen.text(carousel);
        assertTrue(screen, screen.contains("1. Shqip\n") && screen.contains("ABONIMI JUAJ MBARON:" + data));
        assertEquals("Mireserdhet ne MegaIPTV", ((TextView) carousel.findViewById(R.id.textView6)).getText().toString());
        // With 30 days, textView5, which shows the reminder, stays hidden.
        assertEquals(View.GONE, carousel.findViewById(R.id.textView5).getVisibility());
        assertEquals("http://media-portal.example/megaiptv5/fotot/sfond.png",
                PreferenceManager.getDefaultSharedPreferences(carousel).getString("fotojaebackgroundit", ""));

        key(carousel, KeyEvent.KEYCODE_DPAD_LEFT);
        key(carousel, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(carousel, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The key sequence ends on a film category. ENTER opens MyActivityGridlist and stores
        // "gridfilm".
        key(carousel, KeyEvent.KEYCODE_ENTER);
        Intent opened = Screen.nextStarted();
        assertEquals(MyActivityGridlist.class.getName(), opened.getComponent().getClassName());
        assertEquals("gridfilm", PreferenceManager.getDefaultSharedPreferences(carousel).getString("gridfilm", ""));

        // the text under the carousel moves along all ten categories, from 2 to 10
        for (int i = 0; i < 8; i++) {
            carousel.klikotekst(null);
        }
        // After the eight klikotekst steps, ENTER on the tenth category reopens the carousel
        // itself, matching the last entry of opens in the next test.
        key(carousel, KeyEvent.KEYCODE_ENTER);
        assertEquals(Faqamekategori.class.getName(), Screen.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theReminderShowsInTheLastFiveDays() throws Exception {
        Screen.subscribed(3);
        Faqamekategori carousel = carousel();
        // With subscribed(3), the reminder shows and names 2 days.
        assertEquals("  Mos harro te kryeni ri-abonimin per 2 dite  ", ((TextView) carousel.findViewById(R.id.textView5)).getText().toString());
    }

    @Test
    public void eachCategoryOpensByItsKind() throws Exception {
        Screen.subscribed(30);
        Faqamekategori carousel = carousel();
        RecyclerView items = carousel.findViewById(R.id.my_recycler_view);
        // Tapping the first child takes the click path instead of kuteshkoj, and it stores the
        // first category's playlist URL in urljaplayerit.
        items.getChildAt(0).performClick();
        assertEquals(MyActivityGrid.class.getName(), Screen.nextStarted().getComponent().getClassName());
        assertEquals("http://media-portal.example/megaiptv5/shqip.php?k=1",
                PreferenceManager.getDefaultSharedPreferences(carousel).getString("urljaplayerit", ""));

        // opens[i] is the screen for position i + 1. null marks the one position that shows a
        // dialog instead of starting an activity.
        Class<?>[] opens = {MyActivityGridlist.class, MyActivityGridlist.class, MyActivityGrid3.class, null,
                Infopersonale.class, KontaktForm.class, Appat.class, Webbrowser.class, Faqamekategori.class};
        for (int position = 1; position < 10; position++) {
            carousel.kuteshkoj(position);
            Intent opened = Screen.nextStarted();
            if (opens[position - 1] == null) {
                AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Abonimi rinovohet çdo muaj", shadowOf(notice).getMessage().toString());
            } else {
                assertEquals(opens[position - 1].getName(), opened.getComponent().getClassName());
            }
        }
        assertEquals("jo", PreferenceManager.getDefaultSharedPreferences(carousel).getString("useragent", ""));
        // Position 8 opens Webbrowser, and its url extra is checked on its own.
        carousel.kuteshkoj(8);
        assertEquals("http://media-portal.example/megaiptv5/moti.html", Screen.nextStarted().getStringExtra("url"));

        // The refresh menu action starts the carousel again.
        carousel.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(Faqamekategori.class.getName(), Screen.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedCategoryDownloadIsToldAndTheKeysWaitForTheCategories() throws Exception {
        Screen.subscribed(30);
        // the network between the app and the content server answers every request with an error page
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        failing.start();
        // The previous default is saved, and the finally block restores it and stops the server,
        // so later tests connect directly even if this one fails.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(failing.getAddress()));
        try {
            Faqamekategori carousel = Robolectric.buildActivity(Faqamekategori.class).setup().get();
            Screen.await(() -> "Gabim gjate shkarkimit te kategorive kontakto adminin".equals(ShadowToast.getTextOfLatestToast()));
            // With no categories loaded, the keys that would open one start nothing.
            key(carousel, KeyEvent.KEYCODE_DPAD_RIGHT);
            key(carousel, KeyEvent.KEYCODE_ENTER);
            assertNull(Screen.nextStarted());
        } finally {
            ProxySelector.setDefault(system);
            failing.stop(0);
        }
    }
}
