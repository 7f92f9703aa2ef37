package tv.danmaku.ijk.media.example.activities;

public class VideoActivityradio extends VideoActivity {
}
