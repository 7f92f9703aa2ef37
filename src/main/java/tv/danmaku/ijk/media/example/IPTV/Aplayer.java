/*
 * Plays one IPTV stream in a full-screen VideoView and lets the remote switch channels or change
 * the volume. onCreate reads the current channel's name and URL from default SharedPreferences and
 * the full channel list from the intent extras, then hands the URL to playeri. playeri starts
 * playback and a one-second CountDownTimer that reloads the stream when its position stops moving.
 * Choosing a channel in the list dialog saves it to the same preferences and starts a fresh
 * Aplayer with the same extras, so each channel change goes through onCreate again.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import tv.danmaku.ijk.media.example.R;

public class Aplayer extends Activity {
	String emrikanalit;
	private VideoView myVideoView;
	String urlekanalit;
	int numrikanalit;
	private URL url;
	private String urlStream;
	String[] urltek;
	String[] emrp;
	int kn;
	AudioManager myAudioManager;
	String[] urlp;
	String[] emrattek;
	Dialog dialogMarketList;
	ListView listView;
	View viewList;
	/**
	 * Watchdog state, all updated in onTick: secondsLeft is the tick count, duration and dursek
	 * are the current position in ms and whole seconds, sekevideos is the previous tick's position
	 * in seconds.
	 */
	long secondsLeft;
	int duration = 99999;
	TextView tx;
	int dursek = 0;
	int sekevideos = 999999;
	/**
	 * secondsLeft value at the last forced restart; starting at 999999, next to the timer's first
	 * tick value, it keeps the first ticks from restarting.
	 */
	long sekebllokimit = 999999;
	CountDownTimer mCountDownTimer;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playervet);
		

			Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
	        
	        
	        // afati holds 2 once the stored date has passed; Faqaepare is then started, but this
	        // onCreate still goes on to set up playback.
	        float bb = PreferenceManager.getDefaultSharedPreferences(this).getFloat( "afati", 0 );
	    	 final float loginedit = bb;
	    	if (loginedit==2) {
	    		Intent intent = new Intent(Aplayer.this, Faqaepare.class);
	   			startActivity(intent);	            
	    	}
	        String data = PreferenceManager.getDefaultSharedPreferences(this).getString( "data", "10/10/2010" );
	        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	        String dt = df.format(new Date());
	        Date d = null;
	        Date datatash=null;
	        try {
				 d = df.parse(data);
				 datatash = df.parse(dt);
	        } catch (ParseException e) {
	        }

	        // Both dates pass through dd/MM/yyyy, so only the day counts; the afati flag written
	        // here is seen by the check above only on a later onCreate.
	        if (datatash.after(d)) {
				SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(Aplayer.this);
				SharedPreferences.Editor editor = preferences3.edit();
				editor.putFloat("afati", 2);
				editor.commit();
	        } 
	        
	        
				SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
				 emrikanalit = pf.getString("emri", "");
				 urlekanalit = pf.getString("urlja", "");
				 // Names and URLs arrive as parallel lists, so one index picks a channel's name
				 // and its URL.
				 emrattek = getIntent().getStringArrayListExtra("emrim3u1").toArray(new String[0]);
				 urltek = getIntent().getStringArrayListExtra("linkum3u1").toArray(new String[0]);
				 // Stays -1 when the saved name is not in the list.
				 numrikanalit = Arrays.asList(emrattek).indexOf(emrikanalit);

				playeri(urlekanalit);
				
				
	}

	
	

	@Override 
	public boolean onKeyUp( int keyCode, KeyEvent event ) 
	{ 
	 


		// ENTER opens the list and then still falls to the switch's default, which passes the key
		// on to super.
		if (keyCode==KeyEvent.KEYCODE_ENTER) {
		dialog();	    		    	
		}
	 
	    switch(keyCode) 
	    { 
	        // UP is consumed without any action.
	        case KeyEvent.KEYCODE_DPAD_UP: 
	        	
	         return true; 

	        // LEFT and RIGHT step the stream volume down and up by one unit, showing the system
	        // volume bar.
	        case KeyEvent.KEYCODE_DPAD_LEFT: 
	            
	            AudioManager audioManager = (AudioManager) getSystemService(
	                	Context.AUDIO_SERVICE);
	            audioManager.adjustVolume(
	                	AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);    

	         return true; 

	        case KeyEvent.KEYCODE_DPAD_RIGHT: 
	        	AudioManager myAudioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        	myAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);    

	         return true; 
	        	
	        case KeyEvent.KEYCODE_DPAD_CENTER: 

	    	    dialog();

	          return true; 


	    default: 
	          return super.onKeyUp(keyCode, event); 
	    } 
	 

	 } 


	void playeri(final String url) {


			final VideoView myVideoView = (VideoView) findViewById(R.id.myVideoView);  
			
			myVideoView.setVideoURI(Uri.parse(url));
			myVideoView.requestFocus();
			myVideoView.start();
			
			tx = (TextView) findViewById(R.id.textView1);
			tx.setText(emrikanalit);
			tx.postDelayed(new Runnable() {
			    @Override
			    public void run() {
					tx.setVisibility(View.INVISIBLE);

			    }
			}, 4000);	
			// Returning true marks each error as handled, so VideoView shows no error dialog;
			// recovery is left to the watchdog timer below.
			myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }                 
            });
			
			
		    // Restarts the stream when the playback position stops advancing
		    mCountDownTimer = new CountDownTimer(999999000, 1000 ) {

		        

				@Override
		        public void onTick(long millisUntilFinished) {
					// sekevideos gets the position from the previous tick before duration is
					// overwritten, so dursek==sekevideos means the position stayed in the same
					// second across one tick.
					secondsLeft = millisUntilFinished / 1000;
		        	 sekevideos=(duration/1000);
		        	    duration=myVideoView.getCurrentPosition();//get video current time

		        	    dursek=(duration/1000);
		        	     
							// A restart needs the position stuck or zero and at least nine ticks
							// since the last restart; e.g. after a restart at secondsLeft 500, the
							// values 500 down to 492 are blocked and 491 is the first allowed.
							if (secondsLeft!=sekebllokimit && secondsLeft!=sekebllokimit-1 && secondsLeft!=sekebllokimit-2&& secondsLeft!=sekebllokimit-3 && secondsLeft!=sekebllokimit-4 && secondsLeft!=sekebllokimit-5&& secondsLeft!=sekebllokimit-6&& secondsLeft!=sekebllokimit-7&& secondsLeft!=sekebllokimit-8&&   (duration == 0 || dursek==sekevideos )) {
							sekebllokimit=secondsLeft;
							
			        		// The same URL passed to playeri is reloaded, so a stall always
			        		// reopens the current channel.
			        		VideoView myVideoView1 = (VideoView) findViewById(R.id.myVideoView);  
			    			myVideoView1.setVideoURI(Uri.parse(url));
			    			myVideoView1.requestFocus();
			    			myVideoView1.start();
							
							}
		        
		        }

		        @Override
		        public void onFinish() {

		        }
		    };
		    mCountDownTimer.start(); 
			
          

	}

	// the stream's watch ends with the screen, as when another channel replaces it
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	private void dialog(){
		
		
         		AlertDialog.Builder alertDialog =
         	                new AlertDialog.Builder(this);
         			
         			LayoutInflater inflater = getLayoutInflater();
         			View convertView = (View) inflater.inflate(R.layout.dialoglayout, null);
         			alertDialog.setView(convertView);
    				
         			final ListView lv = (ListView) convertView.findViewById(R.id.listView1);
         			ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, emrattek);

         			lv.setAdapter(adapter);
         			// Scrolls the list to the current channel, placed the index plus 7 pixels
         			// below the list top.
         			lv.setSelectionFromTop(numrikanalit, numrikanalit+7);
                    lv.setClickable(true);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
         	        	@Override
         				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
         	        		lv.getItemAtPosition(position);
         	        	
         	        		SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(Aplayer.this);
         	       	     	SharedPreferences.Editor edit2 = sp2.edit();
        	       	     	// The URL and name saved here are what the next onCreate reads to
        	       	     	// start playback.
        	       	     	edit2.putString("urlja", urltek[position]).putString("emri", emrattek[position]);  
        	       	     	edit2.commit();
						
    	       	     	SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(Aplayer.this);
    	       	     	SharedPreferences.Editor edit3 = sp3.edit();
        	       	 	edit3.putInt("numrikanalit", position);  
        	       	 	edit3.commit();
         	        		
         	        		
        					// Passing the current extras on keeps the channel lists for the new
        					// instance; finish() drops this one, whose onDestroy stops its timer.
        					Intent intent = new Intent(Aplayer.this, Aplayer.class);
        					intent.putExtras(getIntent());
        					
        			        startActivity(intent);
        			        finish();
         	       		}
             	}); 
         			alertDialog.show();
         		}


}
