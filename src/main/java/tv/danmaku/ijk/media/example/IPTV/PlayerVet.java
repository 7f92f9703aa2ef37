/*
 * Plays one channel stream in a VideoView and changes channel by starting a new PlayerVet and
 * finishing the current one. The channel lists and the current index pass between instances only
 * through default SharedPreferences. onCreate may start Faqaeores (automatic time off) or
 * Faqaepare ("afati" is 2), repeats MainActivity's date check, splits the stored comma lists and
 * plays the chosen stream. Up/Down keys and the list dialog write the next index and start the new
 * instance, and Left/Right change the volume. A CountDownTimer restarts a stream that has not
 * started or has stopped advancing, and onDestroy cancels it.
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

public class PlayerVet extends Activity {
    /**
     * duration holds the playback position from the last tick; sekebllokimit holds the timer
     * second of the last restart, and it starts high so the first ticks count as just after a
     * restart.
     */
    int duration=99999,dursek=0;
    long secondsLeft,sekebllokimit=999999L;
    TextView channelLabel;
    private String urlStream;
    private URL url;
    ListView listView;
    Dialog dialogMarketList;
    View viewList;
    int numrikanalit;
    String[] emrp,urlp,emrattek,urltek;
    String emrply,emrik,urlplayerit,emratekanaleve,urlekanaleve,urlply;
    private VideoView myVideoView;
    int channelCount,sekevideos=999999;
    AudioManager myAudioManager;
    CountDownTimer c;
    /**
     * Settings.Global needs API level 17; the annotation silences lint's warning about it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playervet);
        int ora = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME,0);
        // finish() does not return from onCreate, so the code below still runs in this instance.
        if(ora==0){
            Intent intent5 = new Intent(this, Faqaeores.class);
            startActivity(intent5);
            finish();
        }
        if(PreferenceManager.getDefaultSharedPreferences(this).getFloat("afati", 0) == 2){
            Intent intent = new Intent(this, Faqaepare.class);
            startActivity(intent);
        }
        String data = PreferenceManager.getDefaultSharedPreferences(this).getString("data", "10/10/2010");
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String dt = df.format(new Date());
        Date d = null, datatash = null;
        try {
            d = df.parse(data);
            datatash = df.parse(dt);
        } catch (ParseException e) { }

        // As in MainActivity, a date that has passed only affects the "afati" check on a later
        // launch.
        if(datatash.after(d)){
            SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences3.edit();
            editor.putFloat("afati", (float) 2);
            editor.commit();
        }

        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(PlayerVet.this);
        urlplayerit = pf.getString("urljaplayerit", "");
        emratekanaleve = pf.getString("emrat", "");
        urlekanaleve = pf.getString("urlja", "");
        numrikanalit = pf.getInt("numrikanalit", 0);
        emrply = pf.getString("emrply", "");
        urlply = pf.getString("urlply", "");
        // urlp and emrp are parallel, indexed by the whole-list number; emrattek and urltek are
        // parallel, indexed by list position.
        urlp = urlply.split(",");
        emrp = emrply.split(",");
        emrattek = emratekanaleve.split(",");
        urltek = urlekanaleve.split(",");
        emrik = PreferenceManager.getDefaultSharedPreferences(this).getString("emrik", "");

        // Here numrikanalit is still the whole-list index stored by numri, which playeri also
        // reads for the label, so this call must come before the remap below.
        playeri(urlp[numrikanalit]);
        // the list and Up/Down go along the aplayer channels, whose names carry their number in the whole list
        numrikanalit = Arrays.asList(emrattek).indexOf((numrikanalit + 1) + ". " + emrp[numrikanalit]);
    }
    // the place in the whole list (urlp, emrp) of aplayer channel i
    int numri(int i) {
        // For "12. News", indexOf('.') is 2, the prefix "12" parses to 12, and the result is 11. A
        // prefix that is not a number throws NumberFormatException.
        return Integer.parseInt(emrattek[i].substring(0, emrattek[i].indexOf('.'))) - 1;
    }
    public void klikodialog(View V){
        dialog();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Enter opens the dialog and then falls through to the switch, where no case matches, so
        // super.onKeyUp also gets the key.
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            dialog();
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                AudioManager lowerAudioManager = (AudioManager)
                        getSystemService(Context.AUDIO_SERVICE);
                lowerAudioManager.adjustVolume(AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                AudioManager raiseAudioManager = (AudioManager)
                        getSystemService(Context.AUDIO_SERVICE);
                raiseAudioManager.adjustVolume(AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Wraps from the last entry to the first: with 3 entries, 2 becomes -1, and the
                // entry read is index 0.
                if(numrikanalit == emrattek.length-1){
                    numrikanalit = -1;
                }
                SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(PlayerVet.this);
                SharedPreferences.Editor editor1 = preferences1.edit();
                // Both keys are written with commit(), which is synchronous, so the new instance's
                // onCreate reads the new values.
                editor1.putString("urljaplayerit", urltek[numrikanalit+1]);
                editor1.commit();
                preferences1 = PreferenceManager.getDefaultSharedPreferences(PlayerVet.this);
                editor1 = preferences1.edit();
                editor1.putInt("numrikanalit", numri(numrikanalit+1));
                editor1.commit();
                // Finishing this instance triggers onDestroy, which cancels its restart timer so
                // two players do not run at once.
                Intent intent = new Intent(this, PlayerVet.class);
                startActivity(intent);
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Wraps from the first entry to the last: with 3 entries, 0 becomes 3, and the
                // entry read is index 2.
                if(numrikanalit == 0){
                    numrikanalit = emrattek.length;
                }
                SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(PlayerVet.this);
                SharedPreferences.Editor editor2 = preferences2.edit();
                editor2.putString("urljaplayerit", urltek[numrikanalit-1]);
                editor2.commit();
                preferences2 = PreferenceManager.getDefaultSharedPreferences(PlayerVet.this);
                editor2 = preferences2.edit();
                editor2.putInt("numrikanalit", numri(numrikanalit-1));
                editor2.commit();
                Intent intent2 = new Intent(this, PlayerVet.class);
                startActivity(intent2);
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                dialog();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    void playeri(String url) {

        myVideoView = (VideoView) findViewById(R.id.myVideoView);
        myVideoView.setVideoURI(Uri.parse(url));
        myVideoView.requestFocus();
        myVideoView.start();

        channelLabel = (TextView) findViewById(R.id.textView1);
        // The label needs numrikanalit as a whole-list index, as set before the remap in onCreate.
        channelLabel.setText(emrp[numrikanalit]);

        // The label hides after 4000 ms.
        channelLabel.postDelayed(new Runnable() {
            public void run() {
                channelLabel.setVisibility(View.INVISIBLE);
            }
        }, 4000);

        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // completion listener is not called.
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true; // This consumes the event
            }
        });

        // Restarts the stream when playback has not started or has stalled
        c = new CountDownTimer(999999000, 1000) {
            public void onTick(long millisUntilFinished) {
                secondsLeft = (millisUntilFinished/1000);
                // sekevideos is taken from the previous tick's position before duration is
                // updated, so equal whole seconds mean no progress during the last tick.
                sekevideos = duration / 1000;
                duration=myVideoView.getCurrentPosition();
                dursek = duration / 1000;
                // A restart needs the position to be 0 or unchanged, and at least 9 ticks since
                // the last restart. After a restart at 999990, ticks 999989 to 999982 are skipped
                // and 999981 may restart again. A paused stream also counts as stalled.
                if(((secondsLeft != sekebllokimit)&&(secondsLeft != sekebllokimit-1)&&(secondsLeft != sekebllokimit-2)&&(secondsLeft != sekebllokimit-3)&&(secondsLeft != sekebllokimit-4)&&(secondsLeft != sekebllokimit-5)&&(secondsLeft != sekebllokimit-6)&&(secondsLeft != sekebllokimit-7)&&(secondsLeft != sekebllokimit-8))&&((duration == 0)||(dursek == sekevideos))){
                    sekebllokimit = secondsLeft;
                    myVideoView = (VideoView) findViewById(R.id.myVideoView);
                    // url is playeri's parameter, captured by the timer, so each restart reloads
                    // the same stream.
                    myVideoView.setVideoURI(Uri.parse(url));
                    myVideoView.requestFocus();
                    myVideoView.start();
                }
            }

            public void onFinish() {

            }
        }.start();
    }

    // the stream's watch ends with the screen, as when another channel replaces it
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // c is null only if playeri was never reached.
        if (c != null) {
            c.cancel();
        }
    }

    public void klik(View v) {
        dialog();

    }
    private void dialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View convertView = (View) inflater.inflate(R.layout.dialoglayout, null);
        alertDialog.setView(convertView);
        final ListView lv = (ListView) convertView.findViewById(R.id.listView1);
        // The dialog lists emrattek, so a clicked position indexes urltek directly.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emrattek);
        lv.setAdapter(adapter);
        // The current entry is scrolled to the top, offset from the top edge by numrikanalit+7
        // pixels.
        lv.setSelectionFromTop(numrikanalit, numrikanalit+7);
        lv.setClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>arg0, // parent adapter - list view
                                    View arg1, // pressed view
                                    int position,    // pressed view position
                                    long arg3) { //  if Cursor - pressed view ID

                String urlja = (String) lv.getItemAtPosition(position);
                SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(PlayerVet.this);
                SharedPreferences.Editor editor2 = preferences2.edit();
                editor2.putString("urljaplayerit", urltek[position]);
                editor2.commit();
                preferences2 = PreferenceManager.getDefaultSharedPreferences(PlayerVet.this);
                editor2 = preferences2.edit();
                // numri turns the clicked list position into the whole-list index that the next
                // instance plays from urlp.
                editor2.putInt("numrikanalit", numri(position));
                editor2.commit();
                Intent intent = new Intent(PlayerVet.this, PlayerVet.class);
                startActivity(intent);
                finish();

            }
        });
        alertDialog.show();
    }
}
