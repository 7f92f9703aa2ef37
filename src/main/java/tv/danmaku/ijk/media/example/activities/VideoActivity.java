/*
 * Intent extras give the first URL, the channel name and link lists, and the starting index as a
 * string. luaj plays a URL and shows the name at the current index. onKeyDown moves that index and
 * plays the link there.
 */
package tv.danmaku.ijk.media.example.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.example.R;

// Plays the extra url with the User-Agent of the pref useragent ("jo": none); up/down zap along linkum3u1
public class VideoActivity extends Activity {
    VideoView videoView;
    TextView emriKanalit;
    ArrayList<String> emrim3u;
    ArrayList<String> linkum3u;
    int numriKanalit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playervet);
        videoView = (VideoView) findViewById(R.id.myVideoView);
        emriKanalit = (TextView) findViewById(R.id.textView1);
        emrim3u = getIntent().getStringArrayListExtra("emrim3u1");
        linkum3u = getIntent().getStringArrayListExtra("linkum3u1");
        String numri = getIntent().getStringExtra("numrikanalit");
        // A missing index extra means channel 0; a non-numeric one throws.
        numriKanalit = numri == null ? 0 : Integer.parseInt(numri);
        // The first stream is the url extra itself, not the linkum3u entry at the index.
        luaj(getIntent().getStringExtra("url"));
    }

    void luaj(String url) {
        String useragent = PreferenceManager.getDefaultSharedPreferences(this).getString("useragent", "jo");
        Map<String, String> headers = new HashMap<String, String>();
        if (!useragent.equals("jo")) {
            headers.put("User-Agent", useragent);
        }
        videoView.setVideoURI(Uri.parse(url), headers);
        videoView.start();
        // An out-of-range index leaves the previous name showing.
        if (emrim3u != null && numriKanalit < emrim3u.size()) {
            emriKanalit.setText(emrim3u.get(numriKanalit));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (linkum3u != null && !linkum3u.isEmpty()
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            int hapi = keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1;
            // Wraps in both directions: with 5 links, up from 4 gives (4+1+5)%5 = 0 and down from
            // 0 gives (0-1+5)%5 = 4.
            numriKanalit = (numriKanalit + hapi + linkum3u.size()) % linkum3u.size();
            luaj(linkum3u.get(numriKanalit));
            return true;
        }
        // Other keys, and any key when there is no link list, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
