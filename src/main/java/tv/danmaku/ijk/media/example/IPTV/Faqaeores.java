/*
 * Shows the activity_faqaeores layout and does nothing else when the activity is created.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.app.Activity;
import android.os.Bundle;

import tv.danmaku.ijk.media.example.R;

public class Faqaeores extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqaeores);

			
	}

}
