// Stand-in for the unserved YouTube Android Player API: the intents that open a video or a playlist in the YouTube app.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        return view(Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)))
                .putExtra("force_fullscreen", fullscreen)
                .putExtra("finish_on_ended", finishOnEnd);
    }

    public static Intent createPlayPlaylistIntent(Context context, String playlistId) {
        return view(Uri.parse("https://www.youtube.com/playlist?list=" + Uri.encode(playlistId)));
    }

    private static Intent view(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(YOUTUBE_PACKAGE);
    }
}
