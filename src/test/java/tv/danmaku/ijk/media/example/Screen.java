package tv.danmaku.ijk.media.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;
import tv.danmaku.ijk.media.example.IPTV.Faqamekategori;

/** What the tests and the start share: the stand-in servers, waiting, the login a real server writes, and reading a screen. */
public final class Screen {
    private Screen() {
    }

    public static void servers() throws Exception {
        ContentServer.start();
    }

    /** Runs the main looper until the condition holds; background tasks and the stand-ins run meanwhile. */
    public static void await(BooleanSupplier condition) {
        // The limit is 15 s of wall-clock time. idle runs the posted main-looper work, and the
        // sleep lets background threads progress meanwhile.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs what the satisfying work posted, so await(() -> true) amounts to a
        // single idle that flushes pending replies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preferences that a real login writes: afati 0, data in dd/MM/yyyy, userpassdb. */
    public static void subscribed(long daysLeft) {
        // This multiplies in long: 30 days is 2,592,000,000 ms, past the int range. A negative
        // count gives a past date, as ScreensTest uses with -2.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + daysLeft * 86400000L));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("afati", 0).putString("data", data).putString("userpassdb", "pajisja1").commit();
    }

    /** Opens a category of the carousel as a user does, once the carousel has its categories. */
    public static <T extends Activity> T fromCarousel(int position) throws ClassNotFoundException {
        Faqamekategori carousel = Robolectric.buildActivity(Faqamekategori.class).setup().get();
        await(() -> {
            try {
                // A RuntimeException from kuteshkoj counts as not ready, and the call is tried
                // again on the next pass until the 15 s limit.
                carousel.kuteshkoj(position);
                return true;
            } catch (RuntimeException notLoadedYet) {
                return false;
            }
        });
        return open(nextStarted());
    }

    public static Intent nextStarted() {
        // Each call takes one started intent off the queue and gives null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the Activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a caller expecting another type fails with ClassCastException
        // only where the result is assigned.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A click on an item of a list or grid. */
    public static void click(AdapterView<?> view, int position) {
        // The adapter builds the view fresh, and the id passed is the position.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** The texts, list and grid items that the screen shows, one a line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        text(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void text(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // An AdapterView is read through its adapter, every item, and its own child views are not
        // walked.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                text(adapter.getView(i, null, (ViewGroup) view), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
