package tv.danmaku.ijk.media.example.IPTV;

// The same browser, declared with a full-screen theme
public class Webbrowserfull extends Webbrowser {
}
