package tv.danmaku.ijk.media.example.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import tv.danmaku.ijk.media.example.IPTV.ImageDownloader;
import tv.danmaku.ijk.media.example.R;

// Plays as VideoActivity does and shows the radio picture that the carousel saves from the notice (pref fotoradio)
public class VideoActivityradio extends VideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view is looked up after super.onCreate, which must have set a layout containing
        // R.id.fotoradio.
        super.onCreate(savedInstanceState);
        String fotoradio = PreferenceManager.getDefaultSharedPreferences(this).getString("fotoradio", "");
        new ImageDownloader().download(fotoradio, (ImageView) findViewById(R.id.fotoradio));
    }
}
