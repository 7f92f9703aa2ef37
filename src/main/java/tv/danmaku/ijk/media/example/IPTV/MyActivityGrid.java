/*
 * Shows a grid of categories and, below it, a grid of channels for the chosen category, and hands
 * a tapped channel to an in-app or external player. DownloadXML1 fetches the category list, and
 * kateogorit binds it to the upper grid. A category tap loads its channels through DownloadXML for
 * XML lists or LongOperation for M3U playlists, or reads saved favorites for the first tile, and
 * fills emrim3u, linkum3u and fototm3u. kanaletmefoto or kanaletmefoto1 then builds the lower
 * grid. All steps share these activity fields, so a category tap clears them before each load, and
 * kerkociliplayer reads them by the clicked position.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.youtube.player.YouTubeIntents;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tv.danmaku.ijk.media.example.R;
import tv.danmaku.ijk.media.example.activities.VideoActivity;
import tv.danmaku.ijk.media.example.activities.VideoActivityarhiva;
import tv.danmaku.ijk.media.example.activities.VideoActivityradio;
import tv.danmaku.ijk.media.example.activities.VideoActivitytoken;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexo;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexoarhiva;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexofilma;
import tv.danmaku.ijk.media.example.activities.VideoPlayerexotoken;

/**
 * Activity holding both grids; it also implements the scroll listener so scroll state can be
 * reported through isLvBusy, and it handles remote digit keys for jumping to a channel number.
 */
public class MyActivityGrid extends Activity implements AbsListView.OnScrollListener {


   GridView grid;
  /**
   * Comma-joined names of the current category's channels; reset to empty on each category tap and
   * split into emrattek after an XML load.
   */
  String emrat = "",udb,pdb,emrikategoris, passi, m3uplayer;
    /**
     * Player tag per channel, index-aligned with emrattek, urltek and fototek; kerkociliplayer
     * branches on it.
     */
    String mxy[];
  /**
   * Comma-joined channel links for the current category, kept alongside emrat so both split to
   * arrays of the same length.
   */
  String url = "";
  /**
   * Starts with a FAVORITE entry so that, after splitting, index 0 of the category arrays is
   * always the favorites tile and server categories begin at index 1.
   */
  String katee = "FAVORITE,";
  /**
   * Comma-joined category links, seeded like katee so kategoriaurl[i] matches kategoriaemrat[i].
   */
  String kateurl = "FAVORITE,";
  /**
   * Comma-joined player tags from each channel's ply element, split into mxy.
   */
  String mxyou = "";
  /**
   * Comma-joined per-category values split on '-' in the category tap; three parts mean the third
   * is that category's password.
   */
  String radhitja = "FAVORITE,";
  /**
   * Comma-joined per-category type strings; split on '-' into m3upo, where part 0 picks M3U or XML
   * loading, part 1 the player and part 2 the user agent.
   */
  String m3u = "FAVORITE,";
  String fotot = "";
  ListView listView;
  /**
   * nrkanalit collects digits typed on the remote until the countdown in
   * numrikanalitmerngatelekomanda ends.
   */
  String kateemri,nrkanalit = "" ;
  /**
   * Parallel arrays filled by the XML or favorites paths; emrattek, urltek, fototek and mxy share
   * one index per channel.
   */
  String[] k,emrattek,m3upo,m3utek,radhitja1,radhitja2,urltek,fototek,s;
  /**
   * Content receives the raw playlist text downloaded by LongOperation, and str holds it for
   * parsing.
   */
  String Content, Content1, str, stringuperm3u;
  char[] arr;

  String[] kategoriaurl;
  /**
   * nodelist holds the parsed channel elements and nodelist1 the parsed category elements; both
   * are written on a background thread and read in onPostExecute.
   */
  NodeList nodelist,nodelist1;

  /**
   * Per-category user agents, seeded with one FAVORITE entry so index 0 lines up with the
   * favorites tile.
   */
  ArrayList<String> useragentat = new ArrayList<String>();
  /**
   * Per-channel user agents, index-aligned with emrim3u; "jo" marks a channel without one.
   */
  ArrayList<String> tekua = new ArrayList<String>();
  /**
   * Numbered names of channels tagged aplayer, comma-joined, handed to the aplayer path through
   * preferences.
   */
  String emratperteplayeri = "";
  /**
   * Links of channels tagged aplayer, in the same order as emratperteplayeri.
   */
  String urlperteplayeri = "";
  /**
   * The three lists that define the lower grid: name, link and logo per channel, always kept at
   * equal length and in the same order.
   */
  ArrayList<String> emrim3u = new ArrayList<String>();
  ArrayList<String> linkum3u = new ArrayList<String>();
  ArrayList<String> fototm3u = new ArrayList<String>();
  /**
   * Suffix placed between a link and a user agent when an M3U channel goes to the external player,
   * giving "link|user-agent=value".
   */
  String usg = "|user-agent=";
  /**
   * True while the channel grid is being touch-scrolled or flung, false once it settles; read
   * through isLvBusy.
   */
  private boolean lvBusy = false;
    String  kategorit[],kategoriaemrat[];
ProgressDialog pDialog,pDialog1;
String urlplayerit;
  /**
   * Category logos, seeded with the favorites logo so index 0 is the favorites tile and each
   * downloaded category adds one entry.
   */
  ArrayList<String> katefotot = new ArrayList<String>();
  List products;
  GridView gvProducts = null;
  ProductListAdapterWithCache adapterProducts;
    /**
     * Category position remembered for the password dialog, whose click callback runs after the
     * tap handler has returned.
     */
    int klposition;
    /**
     * fotojaekategoris is the logo of the chosen category, reused as every M3U channel's logo;
     * passink is that category's password or "pass" when none is set.
     */
    String fotojaekategoris,passink;
    private LinearLayout relativeLayout;
    TextView textview,tx;
  /**
   * Hides the action bar, seeds index 0 of the category lists with the favorites entry, then loads
   * categories either directly or after a password prompt, depending on the stored value "passi".
   * It then runs the same date check as afatikohor and sets the saved background image.
   */
  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_ACTION_BAR);
      getActionBar().hide();

      setContentView(R.layout.main_gridlist);

      // These two seed entries must come before DownloadXML1 runs, because its onPostExecute
      // appends after them and the grids index the lists by position.
      katefotot.add("http://logo-host.example/logo5/FAVORIT.png");
      useragentat.add("FAVORITE");
      SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
      final String fototb = pf.getString("fototb", "");
        relativeLayout = (LinearLayout)findViewById(R.id.bg1);
      try {
          android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0);
          urlplayerit = pf.getString("urljaplayerit", "");
          passi = pf.getString("passi", "pa");
          kateemri = pf.getString("emrikate", "");
          udb = pf.getString("userpassdb", "");
          pdb = pf.getString("puserpassdb", "");
          setTitle(kateemri);
          // The default "pa" means no password is stored, so categories load at once; any other
          // value must be typed exactly before loading.
          if (passi.equals("pa")){

              // Category list URL with the udb query suffix appended by buffering.
              new DownloadXML1().execute(urlplayerit+buffering());
          } else {


              // get prompt.xml view
              LayoutInflater li = LayoutInflater.from(this);
              View promptsView = li.inflate(R.layout.prompt, null);

              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                      this);

              // set prompt.xml to alertdialog builder
              alertDialogBuilder.setView(promptsView);

              final EditText userInput = (EditText) promptsView
                      .findViewById(R.id.userInput);

              // set dialog message
              alertDialogBuilder
                      .setCancelable(false)
                      .setPositiveButton("OK",
                              new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int id) {
                                      // A match starts the category download; a mismatch closes
                                      // the activity, so no category is ever shown without the
                                      // password.
                                      if (passi.equals(userInput.getText().toString())) {
                                          Toast.makeText(getApplicationContext(), "Sakte", Toast.LENGTH_LONG).show();
                                          new DownloadXML1().execute(urlplayerit+buffering());
                                      } else {
                                          Toast.makeText(getApplicationContext(), "Gabim", Toast.LENGTH_LONG).show();
                                          finish();
                                      }

                                  }
                              })
                      .setNegativeButton("Mbyll",
                              new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog,
                                                      int id) {
                                      dialog.cancel();
                                      finish();
                                  }
                              });

              // create alert dialog
              AlertDialog alertD = alertDialogBuilder.create();

              // show it
              alertD.show();
          }




          SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(this);
          final float af = preferences2.getFloat("afati", 0);
          // A stored 2 means the date check below already fired on an earlier run, so the
          // Faqaepare screen is opened on top of this one.
          if (af == 2) {

                  Intent a1 = new Intent(MyActivityGrid.this, Faqaepare.class);
                  startActivity(a1);

          }


          final SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
          // Date string in dd/MM/yyyy form; when none is saved, a fixed default in the past is
          // used, so the check below sets the flag.
          String data = preferences1.getString("data", "10/10/2010");

          @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
          // Formatting today and parsing it back with the same pattern drops the time of day, so
          // the comparison below is by calendar day: a stored day equal to today is not after it
          // and changes nothing, while any later day writes afati = 2.
          String dt = df.format(new Date());
          Date d = null;
          Date datatash = null;

          try {
              d = df.parse(data);
              datatash = df.parse(dt);
          } catch (ParseException e) {
          }
          if (datatash.after(d)) {
              SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
              SharedPreferences.Editor editor = preferences3.edit();
              editor.putFloat("afati", 2);
              editor.commit();

          }

      }catch(Exception e){

          Toast.makeText(this, "Gabim gjate shkarkimit te kategorive kontakto adminin", Toast.LENGTH_LONG).show();
          Log.e("Error", e.getMessage());
          e.printStackTrace();
      }
      // Loads the image whose address is saved under "fototb" and sets it as the root layout's
      // background once ready; setBackground exists only from API 16, so older devices keep the
      // layout default.
      Glide.with(this)
              .load(fototb)
              .into(new SimpleTarget<Drawable>() {
                  @Override
                  public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                          relativeLayout.setBackground(resource);

                      }                  }
              });

  }




/**
 * Binds the numbered category names and logos to the upper grid and installs its tap handler. A
 * tap clears every channel field left from the previous category, stores that category's user
 * agent, then fills the channel grid from saved favorites (position 0) or starts the matching
 * download for the category.
 */
public void kateogorit(){

	  try{
          // kategoriaemrat must already be filled by DownloadXML1; Arrays.asList wraps the array,
          // so the adapter sees the numbered names.
          List<String> al = Arrays.asList(kategoriaemrat);
      perkategorit adapter = new perkategorit(MyActivityGrid.this,al,katefotot);
      grid=(GridView)findViewById(R.id.grid);
      grid.setAdapter(adapter);
      grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Kept in a field because the password dialog's OK callback needs this position later.
            klposition = position;
            emrikategoris = kategoriaemrat[position];
            tekua.clear();
            emrim3u.clear();
            linkum3u.clear();
            fototm3u.clear();
            try {
                fotojaekategoris = katefotot.get(position);
            } catch (Exception ex) {
            }
            // A value with exactly three dash-separated parts carries a password in its third
            // part; for example "a-b-c" gives passink "c", while "a-b" or the favorites entry
            // gives "pass", meaning no prompt.
            radhitja2 = radhitja1[position].split("-");
            if(radhitja2.length == 3) {
                passink = radhitja2[2];
            } else{
                passink = "pass";
            }
            emrim3u.clear();
            linkum3u.clear();
            fototm3u.clear();
            // All comma-joined strings are emptied so the next load does not append to the
            // previous category's channels.
            url = "";
            emrat = "";
            katee = "";
            fotot = "";
            kateurl = "";
            mxyou = "";
            urlperteplayeri = "";
            emratperteplayeri = "";
              SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
              SharedPreferences.Editor edit1 = sp1.edit();
              edit1.putString("urlperteplayeri", "");
              // The category's user agent is stored under "useragent" for the players; the
              // favorites tile stores its seed value.
              edit1.putString("useragent",useragentat.get(position));
              edit1.commit();
              SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
              SharedPreferences.Editor edit = sp.edit();
              edit.putString("emriperteplayeri", "");
              edit.commit();
            // Position 0 is the favorites tile seeded in onCreate; its channels come from
            // preferences instead of the network.
            if (position == 0) {
                String emratsd;
                ArrayList<String> playsave = new ArrayList<String>();
                SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
                emratsd = preferences1.getString("emratsaveset", "");
                if(emratsd.equals("")){

                    Toast.makeText(MyActivityGrid.this, "Asnje Kanal ne FAVORITE, per te shtuar kanal mbajni shtypur emrin e kabanlin per 2 - 3 sekonda", Toast.LENGTH_LONG).show();

                }
                // Favorites are stored as comma-joined records of five fields each: name, link,
                // logo, player tag, user agent. The limit -1 keeps trailing empty strings, so a
                // string ending in a comma yields a final empty item.
                String[] abc = emratsd.split(",", -1);

                tekua.clear();
                if(!emratsd.equals("")) {
                    // The bound length - 1 skips that final empty item. For example, one record
                    // "A,u,f,exo,jo," splits into 6 items and only i = 0 runs; two records give 11
                    // items and i = 0 and 5 run.
                    for (int i = 0; i < abc.length - 1; i += 5) {
                        emrim3u.add(abc[i]);
                        linkum3u.add(abc[i + 1]);
                        fototm3u.add(abc[i + 2]);
                        playsave.add(abc[i + 3]);
                        tekua.add(abc[i + 4]);
                    }
                }

                // Rebuilds the comma-joined name and link strings from the favorites, gathers
                // aplayer channels with their 1-based numbers, and then prefixes each grid name
                // with its number, as in "1.A".
                for (int i=0;i<emrim3u.size();i++){
                    emrat = emrat + emrim3u.get(i).trim() + ",";
                    url = url + linkum3u.get(i) + ",";
                    if (playsave.get(i).equals("aplayer")) {
                        emratperteplayeri = emratperteplayeri + (i+1) + ". " + emrim3u.get(i).trim() + ",";
                        urlperteplayeri = urlperteplayeri + linkum3u.get(i) + ",";
                    }
                    emrim3u.set(i,(i+1)+"."+emrim3u.get(i));

                }
                // The favorites path fills the same arrays the XML path fills, so kanaletmefoto
                // and kerkociliplayer work on either.
                emrattek = emrim3u.toArray(new String[emrim3u.size()]);
                fototek = fototm3u.toArray(new String[fototm3u.size()]);
                urltek = linkum3u.toArray(new String[linkum3u.size()]);
                mxy = playsave.toArray(new String[playsave.size()]);
                kanaletmefoto();

            } else {
                // For server categories, the type string decides between the M3U parser (part 0
                // "m3u") and the XML channel list; m3upo stays set for kanaletmefoto1, which reads
                // parts 1 and 2.
                m3upo = m3utek[position].split("-");
                if (passink.equals("pass")) {
                    if (m3upo[0].equals("m3u")) {
                        new LongOperation().execute(kategoriaurl[position]);

                    } else {


                        new DownloadXML().execute(kategoriaurl[position] + buffering());
                    }

                } else {

                    // get prompt.xml view
                    LayoutInflater li = LayoutInflater.from(MyActivityGrid.this);
                    View promptsView = li.inflate(R.layout.prompt, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            MyActivityGrid.this);

                    // set prompt.xml to alertdialog builder
                    alertDialogBuilder.setView(promptsView);

                    final EditText userInput = (EditText) promptsView
                            .findViewById(R.id.userInput);

                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The typed text must equal the category password
                                            // exactly; the download uses klposition because the
                                            // tap handler's position is no longer in scope here.
                                            if (passink.equals(userInput.getText().toString())) {
                                                Toast.makeText(getApplicationContext(), "Sakte", Toast.LENGTH_LONG).show();
                                                if (m3upo[0].equals("m3u")) {
                                                    new LongOperation().execute(kategoriaurl[klposition]);

                                                } else {

                                                    new DownloadXML().execute(kategoriaurl[klposition] + buffering());

                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Gabim", Toast.LENGTH_LONG).show();
                                                dialog.cancel();
                                            }

                                        }
                                    })
                            .setNegativeButton("Mbyll",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertD = alertDialogBuilder.create();

                    // show it
                    alertD.show();

                }
            }

        }
    });}catch(Exception e){

		  Log.e("Error", e.getMessage());
          e.printStackTrace();
	   }

   }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainIntent = new Intent(MyActivityGrid.this, Faqamekategori.class);
        startActivity(mainIntent);
    }
    /**
     * Has an empty body, so calling it changes nothing.
     */
    private void setListAdapter(ArrayAdapter<String> arrayAdapter) {

    }

    /**
     * Builds a play intent for the given video id with the YouTube library and starts it; the two
     * true flags ask for full screen and for finishing when playback ends.
     */
    public void youtube(String youtube) {
        String VIDEO_ID = youtube;
        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this,
                VIDEO_ID, true, true);
        startActivity(intent);
    }

    /**
     * Same as youtube, but the id is treated as a playlist.
     */
    public void youtubeplaylist(String youtube) {
        String PLAYLIST_ID = youtube;
        Intent intent = YouTubeIntents.createPlayPlaylistIntent(this,
                PLAYLIST_ID);
        startActivity(intent);
    }

    /**
     * Builds the lower grid from emrattek and fototek as filled by the XML or favorites paths. A
     * tap first runs the date check, then dispatches by the channel's player tag. A long press
     * saves the channel to favorites with its own player tag and user agent, in the same
     * five-field order that position 0 reads back.
     */
    public void kanaletmefoto() {

        products = new ArrayList();
        // emrattek and fototek must be of equal length; index i becomes grid item i, matching the
        // positions that kerkociliplayer uses.
        for (int i = 0; i < emrattek.length; i++)
            products.add(new Product(emrattek[i], fototek[i]));

        gvProducts = (GridView) findViewById(R.id.grid_products);

        adapterProducts = new ProductListAdapterWithCache(this, products);
        gvProducts.setAdapter(adapterProducts);

        gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                afatikohor();

                        kerkociliplayer(position);

                }

            public void onItemClick1(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });
        gvProducts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
Favoritet ft = new Favoritet();
                ft.shtokanalnefavorite(MyActivityGrid.this,emrim3u.get(position),linkum3u.get(position),fototm3u.get(position), mxy[position],tekua.get(position));
                // Returning true consumes the long press.
                return true;  // otherwise onItemClick will also be called
            }
        });

    }
    /**
     * Opens the channel at the given position according to its player tag in mxy: internal player
     * activities, a web view, YouTube, an external app picked by package name, or a notice dialog
     * for "njoftim", where the link field carries the message text. A "web" tag does nothing, and
     * any unknown tag goes to the external player fallback at the end.
     */
    public void kerkociliplayer(int position){
        if (mxy[position].equals("film")) {

            Intent it = new Intent(MyActivityGrid.this, FViewActivity.class);

            // sending data through Intent
            it.putExtra("url", urltek[position]);
            startActivity(it);

        } else if (mxy[position].equals("web")) {

        } else if (mxy[position].equals("youtube")) {
            youtube(urltek[position]);

        } else if (mxy[position].equals("youtubepl")) {
            youtubeplaylist(urltek[position]);

        }else if (mxy[position].equals("vlc")) {

            // The external player is addressed by package and activity name; if that activity is
            // missing, ActivityNotFoundException leads to opening its store page instead.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setComponent(new ComponentName("org.videolan.vlc",
                        "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                i.setData(Uri.parse(urltek[position]));
                startActivity(i);
            } catch (ActivityNotFoundException e1) {
                Uri uri = Uri
                        .parse("http://play.google.com/store/apps/details?id=org.videolan.vlc.betav7neon");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            }
        }else if (mxy[position].equals("njoftim")) {
            njoftim(urltek[position]);

        }else if (mxy[position].equals("fullweb")) {
            Intent it = new Intent(MyActivityGrid.this, Webbrowserfull.class);

            // sending data through Intent
            it.putExtra("url", linkum3u.get(position));
            startActivity(it);

        }
        else if (mxy[position].equals("aplayer")) {
            // For aplayer, the full comma-joined lists and the clicked position go to preferences,
            // because PlayerVet is started with no extras and reads what it needs from there.
            SharedPreferences preferences8 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor editor = preferences8.edit();
            editor.putString("emrply", emrat);
            editor.putString("urlply", url);

            editor.commit();

            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit1 = sp1.edit();
            edit1.putString("emrat", emratperteplayeri);
            edit1.commit();

            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit2 = sp2.edit();
            edit2.putInt("numrikanalit", position);
            edit2.commit();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
//kjo ka vetem linkun nuk eshte emer i kanalit
            edit.putString("urlja", urlperteplayeri);
            edit.commit();
            Intent mainIntent = new Intent(MyActivityGrid.this, PlayerVet.class);
            startActivity(mainIntent);
        } else if (mxy[position].equals("ijkt")) {
            // Internal player branches share one pattern: store this channel's user agent, pass
            // link, position, category name and the three channel lists as extras, and set
            // "pref.player" to "2" before starting the activity.
            Intent intent = new Intent(MyActivityGrid.this, VideoActivitytoken.class);
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit2 = sp2.edit();
            edit2.putString("useragent",tekua.get(position));
            edit2.commit();
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "2");
            edit.commit();
            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            startActivity(intent);

        } else if (mxy[position].equals("radio")) {
            Intent intent = new Intent(MyActivityGrid.this, VideoActivityradio.class);
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit2 = sp2.edit();
            edit2.putString("useragent",tekua.get(position));
            edit2.commit();
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "2");
            edit.commit();
            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            startActivity(intent);

        } else if (mxy[position].equals("exot")) {
            Intent intent = new Intent(MyActivityGrid.this, VideoPlayerexotoken.class);
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit2 = sp2.edit();
            edit2.putString("useragent",tekua.get(position));
            edit2.commit();
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "2");
            edit.commit();
            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            startActivity(intent);

        } else if (mxy[position].equals("exo")) {
            Intent intent = new Intent(MyActivityGrid.this, VideoPlayerexo.class);
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit2 = sp2.edit();
            edit2.putString("useragent",tekua.get(position));
            edit2.commit();
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "2");
            edit.commit();
            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            startActivity(intent);

        } else if (mxy[position].equals("exofilm")) {
            Intent intent = new Intent(MyActivityGrid.this, VideoPlayerexofilma.class);
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit2 = sp2.edit();
            edit2.putString("useragent",tekua.get(position));
            edit2.commit();
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "2");
            edit.commit();
            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            startActivity(intent);

        } else if (mxy[position].equals("ijktt")) {
            // Like "ijkt" but leaves the stored user agent as the category-level value written on
            // the category tap.
            Intent intent = new Intent(MyActivityGrid.this, VideoActivitytoken.class);
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "2");
            edit.commit();
            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            startActivity(intent);

        } else if (mxy[position].equals("ijk")) {
            Intent intent = new Intent(MyActivityGrid.this, VideoActivity.class);
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "2");
            edit.commit();
            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            startActivity(intent);

        } else if (mxy[position].equals("ijkx")) {
            // Same as "ijk" except "pref.player" is "3"; commit happens after the extras, but
            // before startActivity, so the new activity sees it.
            Intent intent = new Intent(MyActivityGrid.this, VideoActivity.class);
            intent.putExtra("url", linkum3u.get(position));
            intent.putExtra("numrikanalit", "" + (position));
            intent.putExtra("emrikategoris", "" + emrikategoris);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("pref.player", "3");

            intent.putStringArrayListExtra("emrim3u1", emrim3u);
            intent.putStringArrayListExtra("linkum3u1", linkum3u);
            intent.putStringArrayListExtra("fototm3u1", fototm3u);
            edit.commit();
            startActivity(intent);

        } else {
            // Fallback for any other tag: try the first package name, then the second, checked
            // with isPackageExisted; if neither is installed, ask to open the store listing.
            String urlmx = urltek[position];

            Intent localIntent1 = new Intent("android.intent.action.VIEW");
            localIntent1.setComponent(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
            localIntent1.setData(Uri.parse(urlmx));

            Intent localIntent2 = new Intent("android.intent.action.VIEW");
            localIntent1.putExtra("secure_uri", true);
            localIntent2.setComponent(new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"));
            localIntent2.setData(Uri.parse(urlmx));
            localIntent2.putExtra("secure_uri", true);
            if (isPackageExisted("com.mxtech.videoplayer.ad")) {
                startActivity(localIntent1);
            } else if (isPackageExisted("com.mxtech.videoplayer.pro")) {
                startActivity(localIntent2);
            } else {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
                localBuilder.setMessage("To watch channels please instal MXplayer from PlayStore");
                localBuilder.setCancelable(true);
                localBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                        startActivity(i);
                    }
                });
                localBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
                AlertDialog localAlertDialog = localBuilder.create();
                localAlertDialog.show();

            }
        }
    }

    /**
     * Shows the given text in a dialog with a single button that only closes it.
     */
    public void njoftim(String njoftim) {

        new AlertDialog.Builder(this)
                .setTitle("Njoftim")
                .setMessage(njoftim)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    @SuppressLint("NewApi")
    public void afatikohor(){

        android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0);
        final SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(this);
        final float af = preferences2.getFloat("afati", 0);
        if (af == 2) {

            Intent aa = new Intent(MyActivityGrid.this, Faqaepare.class);
            startActivity(aa);

        }
        final SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
        String data = preferences1.getString("data", "10/10/2010");

        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String dt = df.format(new Date());
        Date d = null;
        Date datatash = null;

        try {
            d = df.parse(data);
            datatash = df.parse(dt);
        } catch (ParseException e) {
        }
        if (datatash.after(d)) {
            SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences3.edit();
            editor.putFloat("afati", 2);
            editor.commit();

        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                lvBusy = false;
                adapterProducts.notifyDataSetChanged();
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                lvBusy = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                lvBusy = true;
                break;
        }
    }

    public boolean isLvBusy() {
        return lvBusy;
    }

    /**
     * Returns true when the package manager knows the package and false when it throws
     * NameNotFoundException; used to choose between the two external player packages.
     */
    public boolean isPackageExisted(String paramString) {
        PackageManager localPackageManager = getPackageManager();
        try {
            localPackageManager.getPackageInfo(paramString, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
        return false;
    }
    /**
     * Returns the text of the first sTag element under eElement by reading that element's first
     * child node. A missing tag or an empty element leads to a NullPointerException, which callers
     * catch to supply a fallback value.
     */
    private static String getNode(String sTag, Element eElement) {
        NodeList nlList = ((Element) eElement.getElementsByTagName(sTag).item(0))
                .getChildNodes();

        Node nValue = (Node) nlList.item(0);

        return nValue.getNodeValue();
    }

    /**
     * Same lookup as getNode; both are used while reading categories.
     */
    private static String getNode2(String sTag, Element eElement) {
        NodeList nlList = ((Element) eElement.getElementsByTagName(sTag).item(0))
                .getChildNodes();
        Node nValue = (Node) nlList.item(0);
        return nValue.getNodeValue();
    }
    /**
     * Rewrites each character of arr in place through a fixed letter-to-letter table; characters
     * not listed stay unchanged. The else-if chain applies at most one replacement per character,
     * so a letter that is written is not remapped again in the same pass.
     */
    public void bufferingplayer() {

        for (int ia=0;ia<arr.length;ia++){
            if (arr[ia] == 'p'){
                arr[ia]='a';
            }else if (arr[ia] == 'v'){
                arr[ia]='b';
            }else if (arr[ia] == 'b'){
                arr[ia]='c';
            }else if (arr[ia] == 'm'){
                arr[ia]='d';
            }else if (arr[ia] == 'c'){
                arr[ia]='e';
            }else if (arr[ia] == 'w'){
                arr[ia]='f';
            }else if (arr[ia] == 'a'){
                arr[ia]='g';
            }else if (arr[ia] == 'e'){
                arr[ia]='h';
            }else if (arr[ia] == 'f'){
                arr[ia]='i';
            }else if (arr[ia] == 'z'){
                arr[ia]='j';
            }else if (arr[ia] == 'g'){
                arr[ia]='k';
            }else if (arr[ia] == 'x'){
                arr[ia]='l';
            }else if (arr[ia] == 'h'){
                arr[ia]='m';
            }else if (arr[ia] == 'i'){
                arr[ia]='n';
            }else if (arr[ia] == 'j'){
                arr[ia]='o';
            }else if (arr[ia] == 'k'){
                arr[ia]='p';
            }else if (arr[ia] == 'l'){
                arr[ia]='q';
            }else if (arr[ia] == 'n'){
                arr[ia]='r';
            }else if (arr[ia] == 'o'){
                arr[ia]='s';
            }else if (arr[ia] == 'q'){
                arr[ia]='t';
            }else if (arr[ia] == 'r'){
                arr[ia]='u';
            }else if (arr[ia] == 's'){
                arr[ia]='v';
            }else if (arr[ia] == 't'){
                arr[ia]='w';
            }else if (arr[ia] == 'u'){
                arr[ia]='x';
            }else if (arr[ia] == 'd'){
                arr[ia]='y';
            }else if (arr[ia] == 'y'){
                arr[ia]='z';
            }
        }}
    /**
     * Builds the lower grid from emrim3u and fototm3u, as filled by the M3U parser or left empty
     * after a failed download. Every channel here uses the category-level m3upo, so m3upo must
     * have at least three dash-separated parts: part 1 chooses the player and part 2 the user
     * agent, with "jo" meaning none.
     */
    public void kanaletmefoto1() {

        products = new ArrayList();
        products.clear();
        for (int i = 0; i < emrim3u.size(); i++)
            products.add(new Product(emrim3u.get(i), fototm3u.get(i)));

        gvProducts = (GridView) findViewById(R.id.grid_products);

        adapterProducts = new ProductListAdapterWithCache(this, products);
        gvProducts.setAdapter(adapterProducts);

        gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {


                // Read before the date check, so a short m3upo fails here, before anything else
                // runs.
                String useragent = m3upo[2];
                String ply = m3upo[1];
                afatikohor();
                // The "v" player value does nothing on tap.
                if (ply.equals("v")){
                }else if (ply.equals("vlc")){
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                        i.setData(Uri.parse(linkum3u.get(position)));
                        startActivity(i);
                    } catch(ActivityNotFoundException e1) {
                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=org.videolan.vlc");

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        startActivity(intent);

                    }
                } else if (ply.equals("arhiva")){
                    // The arhiva branches store the category user agent and pass the channel lists
                    // as extras, like the internal player branches in kerkociliplayer.
                    Intent intent = new Intent(MyActivityGrid.this, VideoActivityarhiva.class);
                    SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
                    SharedPreferences.Editor edit2 = sp2.edit();
                    edit2.putString("useragent",m3upo[2]);
                    edit2.commit();
                    intent.putExtra("url", linkum3u.get(position));
                    intent.putExtra("numrikanalit", "" + (position));
                    intent.putExtra("emrikategoris", "" + emrikategoris);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("pref.player", "2");
                    edit.commit();
                    intent.putStringArrayListExtra("emrim3u1", emrim3u);
                    intent.putStringArrayListExtra("linkum3u1", linkum3u);
                    intent.putStringArrayListExtra("fototm3u1", fototm3u);
                    startActivity(intent);
                }  else if (ply.equals("arhivaexo")){
                    Intent intent = new Intent(MyActivityGrid.this, VideoPlayerexoarhiva.class);
                    SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
                    SharedPreferences.Editor edit2 = sp2.edit();
                    edit2.putString("useragent",m3upo[2]);
                    edit2.commit();
                    intent.putExtra("url", linkum3u.get(position));
                    intent.putExtra("numrikanalit", "" + (position));
                    intent.putExtra("emrikategoris", "" + emrikategoris);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("pref.player", "2");
                    edit.commit();
                    intent.putStringArrayListExtra("emrim3u1", emrim3u);
                    intent.putStringArrayListExtra("linkum3u1", linkum3u);
                    intent.putStringArrayListExtra("fototm3u1", fototm3u);
                    startActivity(intent);
                }  else if (ply.equals("aplayer")) {
                    // Aplayer gets the clicked link and name through preferences, plus the full
                    // name and link lists as extras.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid.this);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("urlja", linkum3u.get(position));
                    edit.putString("emri", emrim3u.get(position));
                    edit.commit();
                    Intent mainIntent = new Intent(MyActivityGrid.this, Aplayer.class); mainIntent.putStringArrayListExtra("emrim3u1", emrim3u); mainIntent.putStringArrayListExtra("linkum3u1", linkum3u);
                    startActivity(mainIntent);
                } else {
                    String urlmx = linkum3u.get(position);

                    Intent localIntent1 = new Intent("android.intent.action.VIEW");
                    localIntent1.setComponent(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
                    if (!useragent.equals("jo")) {
                        localIntent1.setData(Uri.parse(urlmx + usg + useragent));
                    }else {
                        localIntent1.setData(Uri.parse(urlmx));
                    }

                    Intent localIntent2 = new Intent("android.intent.action.VIEW");
                    localIntent1.putExtra("secure_uri", true);
                    localIntent2.setComponent(new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"));
                    if (!useragent.equals("jo")) {
                        localIntent2.setData(Uri.parse(urlmx + usg + useragent));
                    }else {
                        localIntent2.setData(Uri.parse(urlmx));
                    }
                    localIntent2.putExtra("secure_uri", true);
                    if (isPackageExisted("com.mxtech.videoplayer.ad")) {
                        startActivity(localIntent1);
                    } else if (isPackageExisted("com.mxtech.videoplayer.pro")) {
                        startActivity(localIntent2);
                    } else {
                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(MyActivityGrid.this);
                        localBuilder.setMessage("To watch channels please instal MXplayer from PlayStore");
                        localBuilder.setCancelable(true);
                        localBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                                startActivity(i);
                            }
                        });
                        localBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            }
                        });
                        AlertDialog localAlertDialog = localBuilder.create();
                        localAlertDialog.show();

                    }
                }

            }

            public void onItemClick1(AdapterView<?> arg0, View arg1, int arg2,
                                     long arg3) {
            }
        });
        gvProducts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Saved favorites from an M3U category take the category's player and user agent,
                // since the playlist gives none per channel.
                new Favoritet().shtokanalnefavorite(MyActivityGrid.this, emrim3u.get(position), linkum3u.get(position), fototm3u.get(position), m3upo[1], m3upo[2]);
                return true;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                nrkanalit += "0" ;
                numrikanalitmerngatelekomanda();
                return true;

            case KeyEvent.KEYCODE_1:

                nrkanalit += "1" ;
                numrikanalitmerngatelekomanda();
                return true;

            case KeyEvent.KEYCODE_2:
                nrkanalit += "2";
                numrikanalitmerngatelekomanda();

                return true;
            case KeyEvent.KEYCODE_3:
                nrkanalit += "3";
                numrikanalitmerngatelekomanda();

                return true;

            case KeyEvent.KEYCODE_4:

                nrkanalit += "4" ;
                numrikanalitmerngatelekomanda();

                return true;
            case KeyEvent.KEYCODE_5:
                nrkanalit += "5";
                numrikanalitmerngatelekomanda();

                return true;

            case KeyEvent.KEYCODE_6:

                nrkanalit += "6" ;
                numrikanalitmerngatelekomanda();

                return true;
            case KeyEvent.KEYCODE_7:
                nrkanalit += "7";
                numrikanalitmerngatelekomanda();

                return true;
            case KeyEvent.KEYCODE_8:

                nrkanalit += "8" ;
                numrikanalitmerngatelekomanda();
                return true;
            case KeyEvent.KEYCODE_9:

                nrkanalit += "9" ;
                numrikanalitmerngatelekomanda();
                return true;

            default:

                return super.onKeyDown(keyCode, event);
        }

    }
    /**
     * Timer that ends digit entry; isRunning tells whether a countdown is already open, so later
     * digits only update the shown number.
     */
    CountDownTimer mCountDown;
    boolean isRunning = false;
    /**
     * Shows the typed number in a large toast. The first digit also starts a 3-second countdown;
     * digits pressed before it ends join the same number. For example, pressing 1 then 2 opens
     * channel 12, i.e. grid index 11. A total of 0 is discarded, and a number above the channel
     * count shows a message; every case clears nrkanalit.
     */
    public void numrikanalitmerngatelekomanda() {

        if (isRunning) {
            Toast toast = Toast.makeText(this, nrkanalit, Toast.LENGTH_SHORT);
            try {
                // toast.getView() can be null on newer platform versions, so this call and setText
                // are wrapped and any failure is ignored.
                toast.getView().isShown();
                toast.setText(nrkanalit);
            } catch (Exception e) {
            }
            TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
            v.setTextSize(30);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, nrkanalit, Toast.LENGTH_SHORT);
            try {
                toast.getView().isShown();
                toast.setText(nrkanalit);
            } catch (Exception e) {
            }
            TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
            v.setTextSize(30);
            toast.show();

            // collects further digits for 3 seconds, then opens the typed channel number
            mCountDown = new CountDownTimer(3000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {


                    // Set on the ticks rather than at start; the countdown's first tick marks the
                    // entry as open.
                    isRunning = true;
                }

                @Override
                public void onFinish() {

                    isRunning = false;
                    // parseInt ignores leading zeros, so "007" selects channel 7 and "00" counts
                    // as 0.
                    if (Integer.parseInt(nrkanalit) == 0) {
                        nrkanalit = "";
                    } else {
                        if (Integer.parseInt(nrkanalit) <= emrim3u.size()) {
                            // the channel opens as a click on it does, in an XML or an M3U category
                            gvProducts.performItemClick(null, Integer.parseInt(nrkanalit)-1, 0);
                            nrkanalit = "";

                        } else {

                            Toast toast = Toast.makeText(MyActivityGrid.this, "Ky kanal nuk egziston", Toast.LENGTH_SHORT);
                        TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
                        v.setTextSize(25);
                            toast.show();
                            nrkanalit = "";

                        }
                    }

                }

            }.start();


        }}

    /**
     * Downloads an M3U playlist on a background thread into Content, then parses it into the three
     * channel lists on the UI thread and builds the grid with kanaletmefoto1.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {

        private final HttpClient Client = new DefaultHttpClient();
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(MyActivityGrid.this);


        /**
         * Does nothing; no progress UI is shown while the download runs.
         */
        protected void onPreExecute() {

        }

        protected Void doInBackground(String... urls) {
            try {

                // Only the first URL passed to execute is fetched; BasicResponseHandler returns
                // the body as a string and throws for non-2xx responses, which land in the catch
                // blocks below.
                HttpGet httpget = new HttpGet(urls[0]);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                Content = Client.execute(httpget, responseHandler);

            } catch (ClientProtocolException e) {
                Error = e.getMessage();
                cancel(true);
            } catch (IOException e) {
                Error = e.getMessage();
                cancel(true);
            }

            return null;
        }

        // a failed download cancels the task: its error is shown as onPostExecute shows it
        protected void onCancelled() {
            onPostExecute(null);
        }

        protected void onPostExecute(Void unused) {

            // NOTE: You can call UI Element here.


            if (Error != null) {

               // On failure the grid is rebuilt from whatever the lists hold; a category tap has
               // cleared them, so it shows no channels.
               Toast.makeText(getApplicationContext(), "Error, Database not downloaded. Please try again later.", Toast.LENGTH_LONG).show();
               kanaletmefoto1();




            } else {

                str = Content;
                // each #EXTINF info line, with the name, is followed by the link; other # lines are skipped
                String ab[] = str.replaceAll("(?m)^[ \t]*\r?\n", "").split("\\r?\\n");

                for (int i=0;i<ab.length-1;i++){
                    if (!ab[i].startsWith("#EXTINF")) continue;
                    int j = i + 1;
                    while (j < ab.length - 1 && ab[j].startsWith("#")) j++;

                    // The name is the text between the first and second comma of the #EXTINF line;
                    // a line without a comma throws here.
                    String emri1[] = ab[i].split(",");
                    emrim3u.add(emri1[1]);
                    linkum3u.add(ab[j]);
                    // Playlists carry no logos here, so each channel gets the category logo.
                    fototm3u.add(fotojaekategoris);

                }
                // Numbers the names as "1.News", "2.…" so they match the digits typed on the
                // remote.
                for(int i=0;i<emrim3u.size();i++){
                    emrim3u.set(i,(i+1)+"."+emrim3u.get(i));

                }
                kanaletmefoto1();

            }
        }
    }
    /**
     * Query suffix carrying the stored udb value; it begins with '&', so it extends a URL that
     * already has a query string.
     */
    public String buffering(){

        return "&udb="+ udb ;
    }
	  
  /**
   * Downloads and parses the category XML on a background thread, then builds the category grid
   * and opens the first server category automatically.
   */
  private class DownloadXML1 extends AsyncTask<String, Void, Void> {
		

		
			protected void onPreExecute(){
				super.onPreExecute();
				
                
			}
			@Override
			protected Void doInBackground(String... Url) {
		              
		                try {
			                
			                // Spaces are encoded as %20 so that new URL and the stream open accept
			                // the address.
			                String paspace= Url[0].replaceAll(" ", "%20");
			                
			                URL url = new URL(paspace);
			                
			                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								// Entity references are not expanded while parsing the downloaded
								// XML.
								dbf.setExpandEntityReferences(false);
								DocumentBuilder db = dbf.newDocumentBuilder();
						    //Download the XML file
								Document doc = db.parse(new InputSource(url.openStream()));
								doc.getDocumentElement().normalize();
				                //Locate the Tag Name
								nodelist1 = doc.getElementsByTagName("kategoria");
								
								
									
		                } catch (Exception e) {
		                	
		                    // On any failure nodelist1 keeps its previous value, which is null on
		                    // the first run, so onPostExecute then throws and shows its error
		                    // toast.
		                    Log.e("Error", e.getMessage());
					    e.printStackTrace();
		                }
						return null;
			}
		    @SuppressLint("NewApi")
		    @Override
		    protected void onPostExecute(Void args) {
		    	
			
		    	try{
		    for (int temp = 0; temp < nodelist1.getLength(); temp++){
				Node nNode = nodelist1.item(temp);
			    	if(nNode.getNodeType() == Node.ELEMENT_NODE){
					Element eElement = (Element) nNode;
					katee= katee + getNode2("emri", eElement) + ",";
					kateurl = kateurl + getNode2("linku", eElement) + ",";
					radhitja = radhitja + getNode("radhitja", eElement) + ",";
					m3u = m3u + getNode("mtreu", eElement) + ",";
					
					try{
						
						
						// A category without a logo element gets a fixed placeholder string, so
						// katefotot still gains exactly one entry per category.
						katefotot.add(getNode("fotografia", eElement));
						
					}catch(Exception ik){
						
						katefotot.add("MEGAIPTV");
						
					}
                    try{
						
						
						// Categories without a user agent get "jo", the marker for no user agent.
						useragentat.add(getNode2("useragent", eElement));
						
						
					}catch(Exception ikj){
						
						useragentat.add("jo");
						
					}
					
				}
			
		    	
		    }
		    	kategoriaurl = kateurl.split(",");
		        radhitja1 = radhitja.split(",");
	        	m3utek = m3u.split(",");
		    	kategoriaemrat = katee.split(",");
                
                for(int i=0;i<kategoriaemrat.length;i++){

                	
                	kategoriaemrat[i]=(i+1)+". "+kategoriaemrat[i] ;
                }
                kateogorit();
                // Index 1 is the first server category, right after the favorites entry at index
                // 0.
                String[] abc = m3utek[1].split("-");
                // a category behind a password opens only from its tile, which asks for the password
                if (radhitja1[1].split("-").length != 3) {
                    if (abc[0].equals("m3u")) {
                        m3upo = m3utek[1].split("-");
                        fotojaekategoris = katefotot.get(1);
                        new LongOperation().execute(kategoriaurl[1]);
                    }   else{
                        new DownloadXML().execute(kategoriaurl[1] + buffering());
                    }
                }
		    	// Takes the first server category's name, whether or not it was auto-loaded above.
		    	emrikategoris = kategoriaemrat[1];
				
		    	}catch(Exception e){
					Toast.makeText(MyActivityGrid.this, "Gabim gjate shkarkimit te kategorive kontakto adminin", Toast.LENGTH_LONG).show();
					Log.e("Error", e.getMessage());
				    e.printStackTrace();
				}
		    }

	  }
	
	  
	 
	  
	  /**
	   * Downloads the channel XML for a category on a background thread, then fills the channel
	   * arrays and lists and builds the grid with kanaletmefoto.
	   */
	  private class DownloadXML extends AsyncTask<String, Void, Void> {
		

			
		  
			protected void onPreExecute(){
				super.onPreExecute();
				
			}
			@Override
			protected Void doInBackground(String... Url) {
		              
		                try {
			                
			                String paspace= Url[0].replaceAll(" ", "%20");
			               
			                URL url = new URL(paspace);
			                
			                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								dbf.setExpandEntityReferences(false);
								DocumentBuilder db = dbf.newDocumentBuilder();
						    //Download the XML file
								Document doc = db.parse(new InputSource(url.openStream()));
								doc.getDocumentElement().normalize();
				                //Locate the Tag Name
								nodelist = doc.getElementsByTagName("kanali");
								
								
									
		                } catch (Exception e) {
		                	// Cleared on failure so onPostExecute throws at once and shows the
		                	// error instead of reusing an older list.
		                	nodelist = null;
		                    Log.e("Error", e.getMessage());
					    e.printStackTrace();
		                }
						return null;
			}
		    @SuppressLint("NewApi")
		    @Override
		    protected void onPostExecute(Void args) {
		    	
			try{
				
			
		    // Each channel element adds its name, link, logo and player tag to the comma-joined
		    // strings; a missing ua element gives "jo" in tekua.
		    for (int temp = 0; temp < nodelist.getLength(); temp++){
				Node nNode = nodelist.item(temp);
			    	if(nNode.getNodeType() == Node.ELEMENT_NODE){
					Element eElement = (Element) nNode;
					
					emrat = emrat + getNode("emri", eElement) + ",";
					url = url + getNode("linku", eElement) + ",";
					fotot = fotot + getNode("fotografia", eElement) + ",";
                    mxyou = mxyou + getNode("ply", eElement) + ",";
                    try {
                        tekua.add(getNode("ua", eElement));
                    } catch (Exception e) {
                        tekua.add("jo");
                    }
					
					
					
				}
			
		    	
		    }
		    	urltek = url.split(",");
                emrattek = emrat.split(",");
                // Names are numbered "1. Name", "2. Name", matching the remote's channel numbers.
                for(int i=0;i<emrattek.length;i++){


                    emrattek[i]=(i+1)+". "+emrattek[i] ;
                }
		    	
                mxy = mxyou.split(",");
                fototek = fotot.split(",");
                // Collects the aplayer channels with their numbered names and links, for the
                // aplayer branch in kerkociliplayer.
                for(int i=0;i<mxy.length;i++){
                    if (mxy[i].equals("aplayer")) {
                        emratperteplayeri = emratperteplayeri + emrattek[i] + ",";
                        urlperteplayeri = urlperteplayeri + urltek[i] + ",";
                    }
                }
		    	// Copies the arrays into the lists, so kerkociliplayer, the long-press handler and
		    	// remote numbering can use either form.
		    	for (int i=0;i<emrattek.length;i++){

		    		emrim3u.add(emrattek[i]);
		    		linkum3u.add(urltek[i]);
		    		fototm3u.add(fototek[i]);
		    		
		    		
		    	}
		    	kanaletmefoto();
		    	

				
		    	}catch(Exception e){
					// a failed download shows the error and none of the previous category's channels
					Toast.makeText(getApplicationContext(), "Error, Database not downloaded. Please try again later.", Toast.LENGTH_LONG).show();
					kanaletmefoto1();
					Log.e("Error", e.getMessage());
				    e.printStackTrace();
				}
		    }

	
	  }

    /**
     * Loads an image from an address on a background thread and sets it as the root layout's
     * background; a download error yields null.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {

        private String imageUrl , imageName;

        public LoadBackground(String url, String file_name) {
            this.imageUrl = url;
            this.imageName = file_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... arg0) {
            // The fetched content is cast to a stream and closed by try-with-resources;
            // createFromStream decodes it, with imageName as the source name.
            try (InputStream is = (InputStream) this.fetch(this.imageUrl)) {
                Drawable d = Drawable.createFromStream(is, this.imageName);
                return d;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Opens the address and returns whatever URL.getContent yields for it.
         */
        private Object fetch(String address) throws MalformedURLException,
                IOException {
            URL url = new URL(address);
            Object content = url.getContent();
            return content;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            // Runs on the UI thread; a null result clears the layout's background.
            relativeLayout.setBackgroundDrawable(result);

        }
    }


}
