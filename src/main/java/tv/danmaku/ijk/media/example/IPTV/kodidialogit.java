/*
 * Declares one class whose single method takes a Context and string list.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.content.Context;

import java.util.List;

public class kodidialogit {

    /**
     * The void return type makes this an ordinary method, not a constructor.
     */
    public void kodidialogit(Context ct, List<String> emratm3u) {
    }
}
