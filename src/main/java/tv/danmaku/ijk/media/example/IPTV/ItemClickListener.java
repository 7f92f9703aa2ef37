/*
 * A click callback that carries the clicked view and its position.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.view.View;

public interface ItemClickListener {

	public void onClick(View view ,  int position);

}
