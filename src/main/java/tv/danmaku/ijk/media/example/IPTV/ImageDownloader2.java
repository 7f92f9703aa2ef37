package tv.danmaku.ijk.media.example.IPTV;

public class ImageDownloader2 extends ImageDownloader1 {
}
