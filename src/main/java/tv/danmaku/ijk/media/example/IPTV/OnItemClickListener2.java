package tv.danmaku.ijk.media.example.IPTV;

public interface OnItemClickListener2 {
}
