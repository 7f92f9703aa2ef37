package tv.danmaku.ijk.media.example.IPTV;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

// Films: the player with just the extra url
public class FViewActivity extends VideoActivity {
}
