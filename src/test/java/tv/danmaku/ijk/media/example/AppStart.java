/*
 * Launches the app's first screen and walks forward through at most five screens. For each screen
 * it prints the class, title and text, then follows the intent Screen.nextStarted returns. It
 * stops early when a screen starts nothing, and it asserts nothing.
 */
package tv.danmaku.ijk.media.example;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.example.IPTV.Faqamekategori;

/** The start (README): the launcher in Robolectric, on the stand-ins of stubs/, printing each screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screen.servers();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity screen = Robolectric.buildActivity(Faqamekategori.class).setup().get();
        Screen.await(() -> true);
        // The limit of five hops keeps the walk finite even if screens start each other in a
        // cycle.
        for (int i = 0; i < 5; i++) {
            System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
            System.out.print(Screen.text(screen));
            Intent next = Screen.nextStarted();
            if (next == null) {
                break;
            }
            System.out.println("-> starts " + next.getComponent().getClassName());
            screen = Screen.open(next);
            Screen.await(() -> true);
        }
    }
}
