package tv.danmaku.ijk.media.example.IPTV;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stateless, so a new instance per call costs only the object.
 */
public class ImageDownloader {

    // Glide fetches and decodes the picture off the main thread, then sets it on the view
    public void download(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
