/*
 * Behaves exactly like VideoActivity, under a separate activity class name.
 */
package tv.danmaku.ijk.media.example.activities;

public class VideoPlayerexofilma extends VideoActivity {
}
