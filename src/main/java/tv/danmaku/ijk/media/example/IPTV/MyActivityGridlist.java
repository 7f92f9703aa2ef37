/*
 * Shows a two-level grid for streaming channels: categories downloaded as XML first, then the
 * channels of the chosen category, each opened in an in-app or external player. onCreate may ask
 * for a stored password, then DownloadXML1 fills comma-joined category strings whose first entry
 * is the local favorites, builds the category grid and opens the first downloaded category unless
 * it needs a password. A tap on a category reads favorites from preferences, downloads a channel
 * XML with DownloadXML, or fetches an M3U playlist with LongOperation. All three paths fill the
 * same parallel channel lists (names, links, photos, player codes, user agents), which
 * kanaletmefoto or kanaletmefoto1 turn into a channel grid whose taps pick a player by a code.
 * Player choice, user agent and channel lists travel to the players through default
 * SharedPreferences and intent extras, and digits typed on the remote pick a channel by its
 * number.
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
 * Package-private fields are shared by the lifecycle methods, the async tasks and the anonymous
 * listeners, so the order in which downloads finish decides what a later tap reads; it listens to
 * scroll state so the channel adapter can hold back refreshes while the grid moves.
 */
public class MyActivityGridlist extends Activity implements AbsListView.OnScrollListener {

    /**
     * Comma-joined accumulators for a channel XML: names, links and player codes each gain one
     * value plus a comma per channel in DownloadXML, and the category tap resets them to empty
     * before each new category.
     */
    String url="",emrat="",mxyou="";
    /**
     * Split forms of the accumulators; urltek and mxy share indexes with emrattek and fototek, and
     * radhitja1 holds one ordering/password field per category, with index 0 for the favorites
     * entry.
     */
    String [] urltek,mxy,radhitja1;
    /**
     * Starts with the favorites entry so that, after DownloadXML1 appends one value per category,
     * split index i matches grid position i; katee, m3u and kateurl start the same way.
     */
    String radhitja="FAVORITE,";
    /**
     * Category XML address read from preferences; buffering() output is appended to it before the
     * download.
     */
    String urlplayerit;

    /**
     * udb comes from the userpassdb preference and is sent as-is in each XML download address
     * through buffering().
     */
    String katee="FAVORITE,",udb,pdb;

    /**
     * passi defaults to 'pa', which means no password prompt; m3u collects each category's mtreu
     * value, dash-separated fields whose first is the type and whose next two are the player code
     * and user agent that M3U categories use.
     */
    String passi,m3u="FAVORITE,",emrikategoris,m3uplayer;
    ListView listView;
    TextView tx;
    String kateemri;
    /**
     * Last tapped category, kept in a field so the password dialog's OK handler, which runs later,
     * loads that same category.
     */
    int klposition;
    /**
     * True while the grid is touched or flinging, false once it is idle.
     */
    private boolean lvBusy = false;
    private LinearLayout relativeLayout;
    /**
     * One user agent per category, index 0 being the favorites placeholder; 'jo' marks a category
     * without one.
     */
    ArrayList<String> useragentat = new ArrayList<String>();
    String kateurl="FAVORITE,";
    /**
     * Per-channel user agents, parallel to emrim3u; 'jo' fills the slot when a channel has none.
     */
    ArrayList<String> tekua = new ArrayList<String>();
    /**
     * m3upo is the dash-split mtreu value of the category currently shown; kanaletmefoto1 reads
     * its player code and user agent on each tap.
     */
    String []m3upo,m3utek;
    String[] k,s;
    String [] emrattek,fototek,kategorit;
    GridView grid;
    String []kategoriaurl,kategoriaemrat,radhitja2;
     /**
      * Parallel channel lists (photo, name, link) that every grid, tap handler and player intent
      * indexes by the same grid position.
      */
     ArrayList<String> fototm3u = new ArrayList<String>();
    ArrayList<String> emrim3u = new ArrayList<String>();
    ArrayList<String> linkum3u = new ArrayList<String>();
    String str,stringuperm3u;
    /**
     * Content holds the raw playlist text from LongOperation; emratperteplayeri and
     * urlperteplayeri hold only the channels whose player code is 'aplayer'.
     */
    String Content,emratperteplayeri="",urlperteplayeri="",Content1;
    ProgressDialog pDialog,pDialog1;
    /**
     * Character buffer rewritten in place by bufferingplayer.
     */
    char [] arr ;
    GridView gvProducts = null;
    ProductListAdapterWithCache adapterProducts;
    List products;
    TextView textview;
    String passink;
    String fotot="",fotojaekategoris;
    /**
     * Digits typed on the remote so far; emptied after each selection attempt.
     */
    String nrkanalit="";
    CountDownTimer mCountDown;
    /**
     * Set by the countdown's ticks so later digits only update the shown number instead of
     * starting a second timer.
     */
    boolean isRunning = false;
    /**
     * One photo per category, parallel to kategoriaemrat; a category without fotografia gets a
     * fixed placeholder string in its slot.
     */
    ArrayList<String> katefotot = new ArrayList<String>();
    /**
     * nodelist holds the 'kanali' elements of the last channel download, nodelist1 the 'kategoria'
     * elements of the category download.
     */
    NodeList nodelist,nodelist1;
    /**
     * Separator and key placed between a stream link and its user agent when the link goes to an
     * external player.
     */
    String usg="|user-agent=";
    /**
     * Reads settings, then starts the category download directly or behind a password dialog; the
     * download is asynchronous, so the expiry check and background load below run before any
     * category exists.
     */
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView; the bar is then hidden
        // straight away.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        
        getActionBar().hide();

        setContentView(R.layout.main_grid);
        // Seeds index 0 of the per-category lists with the favorites entry so they stay aligned
        // with the 'FAVORITE,'-prefixed strings filled later.
        katefotot.add("http://iptv-logos.example/logo5/FAVORIT.png");
        useragentat.add("FAVORITE");
        SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(this);
         // Address of the background image loaded by Glide at the end of onCreate.
         String fototb = preferences5.getString("fototb", "");
      
        relativeLayout = (LinearLayout) this.findViewById(R.id.bg1);

       
        try {
            Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME, 0);
             SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
             urlplayerit = preferences3.getString("urljaplayerit", "");
             SharedPreferences preferences4 = PreferenceManager.getDefaultSharedPreferences(this);
             passi = preferences4.getString("passi", "pa");

             SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
             kateemri = preferences.getString("emrikate", "");

             SharedPreferences preferences11 = PreferenceManager.getDefaultSharedPreferences(this);
             udb = preferences11.getString("userpassdb", "");


             SharedPreferences preferences12 = PreferenceManager.getDefaultSharedPreferences(this);
             pdb= preferences12.getString("puserpassdb", "");

             setTitle(kateemri);

             // 'pa' is the default when no passi is stored, so only a configured password brings
             // up the prompt.
             if (passi.equals("pa")) {
                 // Fetches the category XML with '&udb=' and the stored udb value appended.
                 new DownloadXML1().execute(urlplayerit+buffering());
             }
            else{
                                 LayoutInflater li = LayoutInflater.from(this);
                                 View promptView = li.inflate(R.layout.prompt, null);
                                 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


                                 alertDialogBuilder.setView(promptView);

                                 final EditText input = (EditText) promptView.findViewById(R.id.userInput);
                                 // The dialog cannot be dismissed by tapping outside; a wrong
                                 // password or Mbyll finishes the activity, so nothing is
                                 // downloaded.
                                 alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {


                                     @Override
                                     public void onClick(DialogInterface dialog, int id) {
                                         if (passi.equals(input.getText().toString())) {
                                             Toast.makeText(getApplicationContext(), "Sakte", Toast.LENGTH_LONG).show();
                                             new DownloadXML1().execute(urlplayerit+buffering());
                                         } else {

                                             Toast.makeText(getApplicationContext(), "Gabim", Toast.LENGTH_LONG).show();
                                             MyActivityGridlist.this.finish();
                                         }

                                     }



                                     }).setNegativeButton("Mbyll",
                                             new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int id) {
                                                     dialog.cancel();
                                                     MyActivityGridlist.this.finish();
                                                 }
                                             });
                                     // create an alert dialog
                                     AlertDialog alertD = alertDialogBuilder.create();

                                     alertD.show();
            }




            SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(this);
              float af=0;
              af = preferences2.getFloat("afati",af);
             // An 'afati' flag of 2 sends the user to Faqaepare; this block does the same work as
             // afatikohor, which repeats it before every channel launch.
             if (  af==2){
                 Intent intent = new Intent(this, Faqaepare.class);
                 startActivity(intent);}
            SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored date uses dd/MM/yyyy; today is formatted and parsed with the same
            // pattern, so both are midnight values and compare by day only.
            String data=preferences1.getString("data","10/10/2010") ;
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String dt = df.format(new Date());
            Date d=null;
            Date datatash=null;
            try{
                d=df.parse(data);
                datatash=df.parse(dt);
            }catch(ParseException pe){//Wrong format

            }
            // Example: a stored date of yesterday puts today after it, so afati becomes 2 and the
            // next check opens Faqaepare; a stored date equal to today is not after it and leaves
            // the flag as it is.
            if(datatash.after(d)){
                SharedPreferences preferences3b = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences3b.edit();
                editor.putFloat("afati",2);
                editor.commit();
            }
          
             }
      
        catch(Exception e){
           // Any exception raised in the block above ends here, as a toast and a log entry,
           // instead of stopping the activity.
           Toast.makeText(this, "Gabim gjate shkarkimit te kategorive kontakto adminin", Toast.LENGTH_LONG).show();
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }


        // Glide decodes the stored image off the main thread and hands it to the target;
        // setBackground needs API 16, so older devices keep the layout's own background.
        Glide.with(this)
                .load( fototb )

                        .into(new SimpleTarget<Drawable>() {
                                  @Override
                                  public void onResourceReady(Drawable resource, Transition<? super android.graphics.drawable.Drawable> transition) {
                                      if(Build.VERSION.SDK_INT >= 16) {
                                          relativeLayout.setBackground(resource);
                                      }
                                  }
                              }

                        );




    }
 
    
   
    /**
     * Builds the category grid from kategoriaemrat and katefotot and wires the tap that loads a
     * category's channels; it has to run after DownloadXML1 has filled the split arrays, which are
     * all indexed by the same grid position.
     */
    public void kateogorit(){

    	 try {
    // creating new array adapter
         List<String> al = Arrays.asList(kategoriaemrat);

 	// Names and photos go in by position, so category i shows the photo at katefotot index i.
 	perkategorit adapter = new perkategorit(this, al,katefotot);



    // set adapter to the grid
    grid= (GridView) findViewById(R.id.grid);
    grid.setAdapter(adapter);
    // perform setOnItemClickListener event on the grid
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		

                // Kept for the password dialog, whose OK handler runs after this method returns.
                klposition=position;
                emrikategoris=kategoriaemrat[position];
                // Clearing the channel lists first means a failed or slow download shows an empty
                // grid rather than the previous category's channels.
                tekua.clear();
                emrim3u.clear();
                linkum3u.clear();
                fototm3u.clear();
                
                try{
                 // An index error here is ignored, leaving the previous category's photo in
                 // fotojaekategoris.
                 fotojaekategoris=katefotot.get(position);}
                catch(Exception e){};
                
                
                // A radhitja value with three dash-separated parts carries a password in its third
                // part; any other shape, including the favorites entry at 0, means no password
                // ('pass'). Example: 'a-b-c' gives the password 'c'.
                radhitja2=radhitja1[position].split("-");
                if(radhitja2.length==3){
                 passink=radhitja2[2];}
                else{  passink="pass";}
                emrim3u.clear();
                linkum3u.clear();
                fototm3u.clear();

                 // Resets the accumulators so DownloadXML appends to empty strings; without this
                 // the new category's channels would follow the old ones.
                 url="";emrat="";katee="";fotot="";kateurl="";mxyou="";  urlperteplayeri="";emratperteplayeri="";
                // Clears the stored aplayer URL and stores this category's user agent for players
                // that read it from preferences.
                SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                SharedPreferences.Editor edit1 = sp1.edit();
                edit1.putString("urlperteplayeri","");
                edit1.putString("useragent",useragentat.get(position));
                edit1.commit();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("emriperteplayeri","");
                edit.commit();


                // Position 0 is the favorites category, built from preferences instead of a
                // download.
                if(position==0){
                    ArrayList<String> playsave = new ArrayList<String>();
                    SharedPreferences preferences8 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                   String emrat =preferences8.getString("emratsaveset","");
                    if(emrat.equals("")){
                        Toast.makeText(MyActivityGridlist.this, "Asnje Kanal ne FAVORITE, per te shtuar kanal mbajni shtypur emrin e kabanlin per 2 - 3 sekonda", Toast.LENGTH_LONG).show();
                   }
                       // Favorites are stored as five fields per channel (name, link, photo,
                       // player code, user agent), each followed by a comma; limit -1 keeps empty
                       // fields, and the trailing empty element is why the loop stops at length-1.
                       // Example: 'A,l,f,exo,jo,' splits into 6 items, so i takes only 0.
                       String[] abc =emrat.split(",", -1);
                        tekua.clear();
                        if(!emrat.equals("")){
                            for (int i = 0; i <abc.length-1;i+=5) {
                                emrim3u.add(abc[i]);
                                linkum3u.add(abc[i+1]);
                                fototm3u.add(abc[i+2]);
                                playsave.add(abc[i+3]);
                                tekua.add(abc[i+4]);


                            }}


                    // Builds the same comma-joined strings and aplayer-only subsets that
                    // DownloadXML builds, then numbers the names as '1.A', with no space after the
                    // dot, unlike XML categories.
                    for (int i = 0; i <emrim3u.size();i++) {
                        MyActivityGridlist.this.emrat = MyActivityGridlist.this.emrat + emrim3u.get(i).trim() + ",";
                        url = url + linkum3u.get(i) + ",";
                        if (playsave.get(i).equals("aplayer")) {
                            emratperteplayeri = emratperteplayeri + (i+1) + ". " + emrim3u.get(i).trim() + ",";
                            urlperteplayeri = urlperteplayeri + linkum3u.get(i) + ",";
                        }
                        emrim3u.set(i,(i+1)+"." +emrim3u.get(i));
                    }
                    // Array forms read by kanaletmefoto and kerkociliplayer; all share the
                    // favorites order.
                    emrattek=emrim3u.toArray(new String[emrim3u.size()]);
                    fototek=fototm3u.toArray(new String[fototm3u.size()]);
                    urltek=linkum3u.toArray(new String[linkum3u.size()]);
                    mxy=playsave.toArray(new String[playsave.size()]);



                        kanaletmefoto();




                }else{

                    // XML categories use only the first dash field here, where 'm3u' selects the
                    // playlist path; M3U categories also need fields 1 and 2 later in
                    // kanaletmefoto1.
                    m3upo=m3utek[position].split("-");

                if(passink.equals("pass")){

                       if (m3upo[0].equals("m3u")) {
                           // Playlist addresses are fetched as given, without the udb parameter
                           // that XML downloads get.
                           new LongOperation().execute(kategoriaurl[position]);

                       }
                       else{
                           new DownloadXML().execute(kategoriaurl[position]+buffering());}

               }else{



                    LayoutInflater li = LayoutInflater.from(MyActivityGridlist.this);
                    View promptView = li.inflate(R.layout.prompt, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyActivityGridlist.this);


                    alertDialogBuilder.setView(promptView);

                    final EditText input = (EditText) promptView.findViewById(R.id.userInput);
                   // Here a wrong password only closes the dialog; the activity stays on the
                   // category grid.
                   alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (passink.equals(input.getText().toString())) {

                            Toast.makeText(getApplicationContext(), "Sakte", Toast.LENGTH_LONG).show();
                            if (m3upo[0].equals("m3u")) {
                                // klposition still holds the tapped category, since the dialog
                                // stays up until one of its buttons is pressed.
                                new LongOperation().execute(kategoriaurl[klposition]);

                            }
                             else{ new DownloadXML().execute(kategoriaurl[klposition]+buffering());}


                        } else {

                            Toast.makeText(getApplicationContext(), "Gabim", Toast.LENGTH_LONG).show();
                            dialog.cancel();

                        }

                    }



                 }).setNegativeButton("Mbyll",
                                              new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                              });
                                     // create an alert dialog
                                    AlertDialog alertD = alertDialogBuilder.create();

                                    alertD.show();
                                }

                            }

                }
    });
    }catch(Exception e){
        Log.e("Error", e.getMessage());
        e.printStackTrace();
    }


    
   }
    
   @Override
   public void onBackPressed() {
       // After the default back handling finishes this activity, Faqamekategori is started in its
       // place.
       super.onBackPressed();
       
       Intent intent = new Intent(this, Faqamekategori.class);
       startActivity(intent);
	 }
   
  
    private void setListAdapter(ArrayAdapter<String> adapter) {
		
	}

 
  

  
	/**
	 * Asks the YouTube app to play the video id in full screen and to close when the video ends.
	 */
	public void youtube(String youtube){
		    String VIDEO_ID = youtube;
		   
		    Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this,VIDEO_ID, true, true);
		    startActivity(intent);
		  }

	/**
	 * Asks the YouTube app to play the whole playlist with the given id.
	 */
	public void youtubeplaylist(String youtube){
	    String PLAYLIST_ID = youtube;
	   
	    Intent intent = YouTubeIntents.createPlayPlaylistIntent(this,PLAYLIST_ID);
	    startActivity(intent);
	  }



    /**
     * Shows the channel grid for XML and favorites categories from emrattek and fototek; taps pass
     * the same position to kerkociliplayer, so emrattek, fototek, urltek, mxy, tekua and the three
     * channel lists must all stay aligned.
     */
    public void kanaletmefoto(){
        //for displayed products

        products = new ArrayList<Object>();

        for (int i=0;i<emrattek.length; i++){

            products.add(new Product(emrattek[i],fototek[i]));
        }



        //connect the adapter with the grid
        gvProducts = (GridView)findViewById(R.id.grid_products);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The value 'gridfilm' in the gridfilm preference switches the grid to three columns;
        // otherwise the layout's column count stays.
        if (preferences.getString("gridfilm", "").equals("gridfilm")) {
            gvProducts.setNumColumns(3);
        }

            adapterProducts = new ProductListAdapterWithCache(this, products);




        gvProducts.setAdapter(adapterProducts);

        gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() //gvProducts OnclickListener()


        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The expiry check runs first; it may start Faqaepare, but it does not stop the
                // player launch that follows.
                afatikohor();
                kerkociliplayer(position);
            }

            public void onItemClick1(AdapterView<?> parent, View view, int position,
                                     long id) {

            }
        });

        gvProducts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press passes name, link, photo, player code and user agent, the same five
                // fields that a favorites entry is split into at position 0.
                Favoritet ft =new Favoritet();
                ft.shtokanalnefavorite(MyActivityGridlist.this,emrim3u.get(position),linkum3u.get(position),fototm3u.get(position),mxy[position],tekua.get(position));
                return true;
            }

        });


    }
   

	
	/**
	 * Chooses how to open a channel from its player code mxy[position]; codes must match exactly,
	 * 'web' does nothing, and any code not listed falls through to the external player package at
	 * the end.
	 */
	public void kerkociliplayer(int position) {
        if (mxy[position].equals("film")) {
                Intent intent = new Intent(MyActivityGridlist.this, FViewActivity.class);
                intent.putExtra("url", urltek[position]);

                startActivity(intent);

        }
		else if (mxy[position].equals("web")) {

		}

		else
          if (mxy[position].equals("youtube")) {
              youtube(urltek[position]);

          }
        else
            if (mxy[position].equals("youtubepl")) {
            youtubeplaylist(urltek[position]);

        }

         else
              if (mxy[position].equals("vlc")) {
                  // The external player is addressed by an explicit component; if it is not
                  // installed, ActivityNotFoundException sends the user to its store page instead.
                  try {
                      Intent i = new Intent(Intent.ACTION_VIEW);
                      i.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                      i.setData(Uri.parse(urltek[position]));
                      startActivity(i);
                  } catch (ActivityNotFoundException e) {
                      Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=org.videolan.vlc.betav7neon");
                      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                      startActivity(intent);
                  }
              }else       if (mxy[position].equals("njoftim")) {
            // For 'njoftim' the link field holds message text, shown in a dialog.
            njoftim(urltek[position]);

        }else      if (mxy[position].equals("fullweb")) {
            Intent intent = new Intent(MyActivityGridlist.this,Webbrowserfull.class);
            intent.putExtra("url", linkum3u.get(position));
            startActivity(intent);
        }else      if (mxy[position].equals("aplayer")) {
            // aplayer hands over the whole category (emrply, urlply) plus the aplayer-only names
            // and links; numrikanalit is the position in the full grid.
            SharedPreferences preferences8 = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences8.edit();
            editor.putString("emrply",emrat);
            editor.putString("urlply",url);

            editor.commit();

            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
            SharedPreferences.Editor edit1 = sp1.edit();
            edit1.putString("emrat",emratperteplayeri);

            edit1.commit();
            SharedPreferences sp11 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
            SharedPreferences.Editor edit11 = sp11.edit();
            edit11.putInt("numrikanalit",position);
            edit11.commit();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("urlja",urlperteplayeri);

            edit.commit();


            Intent intent = new Intent(MyActivityGridlist.this,PlayerVet.class);
            startActivity(intent);
        }else
            if (mxy[position].equals("exot")) {
                Intent intent = new Intent(MyActivityGridlist.this,VideoPlayerexotoken.class);
                SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                SharedPreferences.Editor edit1 = sp1.edit();
                edit1.putString("useragent", tekua.get(position));

                edit1.commit();
                intent.putExtra("url", linkum3u.get(position));
                intent.putExtra("numrikanalit", position+"");

                // Appending "" turns a null category name into the text 'null' rather than a null
                // extra.
                intent.putExtra("emrikategoris", emrikategoris+"");
                SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                SharedPreferences.Editor editor5 = preferences5.edit();
                editor5.putString("pref.player","2");

                editor5.commit();
                intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                MyActivityGridlist.this.startActivity(intent);

            }
      else
            if (mxy[position].equals("exo")) {
                Intent intent = new Intent(MyActivityGridlist.this,VideoPlayerexo.class);
                SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                SharedPreferences.Editor edit1 = sp1.edit();
                edit1.putString("useragent", tekua.get(position));

                edit1.commit();
                intent.putExtra("url", linkum3u.get(position));
                intent.putExtra("numrikanalit", position+"");

                intent.putExtra("emrikategoris", emrikategoris+"");
                SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                SharedPreferences.Editor editor5 = preferences5.edit();
                editor5.putString("pref.player","2");

                editor5.commit();
                intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                MyActivityGridlist.this.startActivity(intent);

            }


      else
          if (mxy[position].equals("exofilm")) {
              Intent intent = new Intent(MyActivityGridlist.this,VideoPlayerexofilma.class);
              SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
              SharedPreferences.Editor edit1 = sp1.edit();
              edit1.putString("useragent", tekua.get(position));

              edit1.commit();
              intent.putExtra("url", linkum3u.get(position));
              intent.putExtra("numrikanalit", position+"");

              intent.putExtra("emrikategoris", emrikategoris+"");
              SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
              SharedPreferences.Editor editor5 = preferences5.edit();
              editor5.putString("pref.player","2");

              editor5.commit();
              intent.putStringArrayListExtra("emrim3u1", (emrim3u));
              intent.putStringArrayListExtra("linkum3u1", (linkum3u));
              intent.putStringArrayListExtra("fototm3u1", (fototm3u));
              MyActivityGridlist.this.startActivity(intent);

          }else
                if (mxy[position].equals("radio")) {
                    Intent intent = new Intent(MyActivityGridlist.this,VideoActivityradio.class);

                    SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                    SharedPreferences.Editor edit1 = sp1.edit();
                    edit1.putString("useragent", tekua.get(position));

                    edit1.commit();
                    intent.putExtra("url", linkum3u.get(position));
                    intent.putExtra("numrikanalit", position+"");

                    intent.putExtra("emrikategoris", emrikategoris+"");

                    SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                    SharedPreferences.Editor editor5 = preferences5.edit();
                    editor5.putString("pref.player","2");

                    editor5.commit();
                    intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                    intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                    intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                    MyActivityGridlist.this.startActivity(intent);

                }else
                if (mxy[position].equals("ijkt")) {
                    Intent intent = new Intent(MyActivityGridlist.this,VideoActivitytoken.class);

                    SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                    SharedPreferences.Editor edit1 = sp1.edit();
                    edit1.putString("useragent", tekua.get(position));

                    edit1.commit();
                    intent.putExtra("url", linkum3u.get(position));
                    intent.putExtra("numrikanalit", position+"");

                    intent.putExtra("emrikategoris", emrikategoris+"");

                    SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                    SharedPreferences.Editor editor5 = preferences5.edit();
                    editor5.putString("pref.player","2");

                    editor5.commit();
                    intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                    intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                    intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                    MyActivityGridlist.this.startActivity(intent);

                }
                else
                if (mxy[position].equals("ijktt")) {
                    Intent intent = new Intent(MyActivityGridlist.this,VideoActivitytoken.class);

                    intent.putExtra("url", linkum3u.get(position));
                    intent.putExtra("numrikanalit", position+"");

                    intent.putExtra("emrikategoris", emrikategoris+"");

                    SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                    SharedPreferences.Editor editor5 = preferences5.edit();
                    editor5.putString("pref.player","2");

                    editor5.commit();
                    intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                    intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                    intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                    MyActivityGridlist.this.startActivity(intent);

                }
                else
            if (mxy[position].equals("ijk")) {
                Intent intent = new Intent(MyActivityGridlist.this,VideoActivity.class);

                intent.putExtra("url", linkum3u.get(position));
                intent.putExtra("numrikanalit", position+"");

                intent.putExtra("emrikategoris", emrikategoris+"");

                SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                SharedPreferences.Editor editor5 = preferences5.edit();
                editor5.putString("pref.player","2");

                editor5.commit();
                intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                MyActivityGridlist.this.startActivity(intent);

            }
                else
                    if (mxy[position].equals("ijkx")) {
                        Intent intent = new Intent(MyActivityGridlist.this,VideoActivity.class);

                        intent.putExtra("url", linkum3u.get(position));
                        intent.putExtra("numrikanalit", position+"");

                        intent.putExtra("emrikategoris", emrikategoris+"");

                        SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                        SharedPreferences.Editor editor5 = preferences5.edit();
                        editor5.putString("pref.player","3");
                        intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                        intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                        intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                        editor5.commit();
                        MyActivityGridlist.this.startActivity(intent);

                    }

            else{
			// Default: try the first player package, then the second, each by explicit component
			// and with secure_uri set; if neither is installed, a dialog offers the store page.
			String urlmx = urltek[position];

			Intent localIntent1 = new Intent("android.intent.action.VIEW");
			localIntent1.setComponent(new ComponentName(
					"com.mxtech.videoplayer.ad",
					"com.mxtech.videoplayer.ad.ActivityScreen"));

				localIntent1.setData(Uri.parse(urlmx));

			Intent localIntent2 = new Intent("android.intent.action.VIEW");
			localIntent1.putExtra("secure_uri", true);
			localIntent2.setComponent(new ComponentName(
					"com.mxtech.videoplayer.pro",
					"com.mxtech.videoplayer.ActivityScreen"));
			

				localIntent2.setData(Uri.parse(urlmx));

			localIntent2.putExtra("secure_uri", true);
		

			// Each launch returns at once so the install dialog below shows only when neither
			// package exists.
			if (isPackageExisted("com.mxtech.videoplayer.ad")) {
				startActivity(localIntent1);
				return;
			}
			if (isPackageExisted("com.mxtech.videoplayer.pro")) {
				startActivity(localIntent2);
				return;
			}

	

			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			localBuilder
					.setMessage("To watch channels please instal MXplayer from PlayStore");
			localBuilder.setCancelable(true);
			localBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							
							Intent localIntent = new Intent("android.intent.action.VIEW");
							localIntent.setData(Uri
									.parse("market://details?id=com.mxtech.videoplayer.ad"));
							MyActivityGridlist.this.startActivity(localIntent);
							
						}
					});
			localBuilder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt) {
						}
					});
			AlertDialog localAlertDialog = localBuilder.create();
			localAlertDialog.show();
		}
	}
    /**
     * Shows the text in an alert whose only button just closes it.
     */
    public void njoftim(String njoftim) {
              new AlertDialog.Builder(this)
                        .setTitle("Njoftim")
                        .setMessage(njoftim)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


        }

    /**
     * Runs before each channel launch: if afati is already 2 Faqaepare starts, and if today is
     * past the stored 'data' date afati is set to 2. Because the flag is read before it is
     * written, the tap on which the date passes still plays, and Faqaepare shows from the next tap
     * on.
     */
    @SuppressLint("NewApi")
	public void afatikohor(){
        Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME, 0);

        SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(this);
        float af=0;
        af = preferences2.getFloat("afati",af);
        if (  af==2){
            Intent intent = new Intent(this, Faqaepare.class);
            startActivity(intent);


        }
            SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
            String data=preferences1.getString("data","10/10/2010") ;
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String dt = df.format(new Date());

            Date d=null;
            Date datatash=null;
            try{
            d=df.parse(data);
            datatash=df.parse(dt);
            }catch(ParseException pe){//Wrong format

             }
            // Days compare at midnight, so a stored date of today keeps the flag unchanged until
            // tomorrow.
            if(datatash.after(d)){



                SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences3.edit();
                editor.putFloat("afati",2);

                editor.commit();

            }
          

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }


    /**
     * Marks the grid busy while it is touched or flinging and redraws the channel adapter once
     * scrolling stops, so items whose loading waited on the scroll are shown.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // refresh the adapter once scrolling has stopped
        switch(scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                lvBusy = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.lvBusy =false;
                adapterProducts.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                lvBusy = true;
                break;
        }

    }
    /**
     * Read by the adapter side to decide whether to hold back work while the grid moves.
     */
    public boolean isLvBusy(){
        return lvBusy;
    }

    /**
     * Reports whether a package is installed: getPackageInfo either succeeds or throws
     * NameNotFoundException, which maps to false.
     */
    public boolean isPackageExisted(String targetPackage)
	  {
	    PackageManager packageManager = getPackageManager();
	    try
	    {
	      packageManager.getPackageInfo(targetPackage, 128);
	      return true;
	    }
	    catch (PackageManager.NameNotFoundException localNameNotFoundException){}
	    return false;
	  }
    /**
     * Returns the text of the first child of the first descendant element named sTag. A missing
     * tag (item(0) is null) or an empty element throws NullPointerException, which callers catch
     * to fall back to defaults.
     */
    private static String getNode(String sTag, Element eElement) {
       	  NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();

	        Node nValue = (Node) nlList.item(0);
	 
	      return nValue.getNodeValue();    
	  }       
    /**
     * Same lookup and failure behaviour as getNode.
     */
    private static String getNode2(String sTag, Element eElement) {
        NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();

        Node nValue = (Node) nlList.item(0);

        return nValue.getNodeValue();
    }

     
    /**
     * Downloads an M3U playlist as text off the main thread with a progress dialog shown, then
     * parses it on the main thread into the shared channel lists and draws them with
     * kanaletmefoto1.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
       
    	private final HttpClient Client = new DefaultHttpClient();  	

    	private String Error = null;     
        /**
         * Created with the activity as context, so the dialog belongs to this screen.
         */
        private ProgressDialog Dialog = new ProgressDialog(MyActivityGridlist.this);
     
        @Override
        protected void onPreExecute() {         
           
            Dialog.setMessage("Downloading channels...");
           
                Dialog.show();
        }         
       
         
        @Override
        protected Void doInBackground(String... urls) {
                     
            try {
                          	

              HttpGet httpget = new HttpGet(urls[0]);
             				 
            // Create a response handler
           ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws for error status codes,
            // which the ClientProtocolException branch then treats like a network failure.
            MyActivityGridlist.this.Content = Client.execute(httpget, responseHandler);
 
            }catch (ClientProtocolException e) {
                Error = e.getMessage();
			
                // Cancelling routes the task to onCancelled instead of onPostExecute.
                cancel(true);             
            } catch (IOException e) {
                Error = e.getMessage();
			
                cancel(true);
                         
            }                
          return null; 
        }
     
        // a failed download cancels the task: its dialog and error end as onPostExecute ends them
        @Override
        protected void onCancelled() {
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(Void unused) {           
            // NOTE: You can call UI Element here.

            Dialog.dismiss();
            // On error the lists cleared by the category tap stay empty, so kanaletmefoto1 draws
            // an empty grid.
            if (Error != null) {

            	  Toast.makeText(getApplicationContext(), "Error, Database not downloaded. Please try again later.", Toast.LENGTH_LONG).show();
            	  kanaletmefoto1();
                         
            } else {
       
            	str=  MyActivityGridlist.this.Content;

            	// The regex drops blank or whitespace-only lines first, then the text is split on
            	// LF or CRLF, so each element is one non-empty line.
            	String[] lines = str.replaceAll("(?m)^[ \t]*\r?\n", "").split("\\r?\\n");
           
            	// each #EXTINF info line, with the name, is followed by the link; other # lines are skipped
            	for (int i = 0; i < lines.length - 1; i++) {
            		if (!lines[i].startsWith("#EXTINF")) continue;
            		// j scans past lines starting with # to reach the line holding the link.
            		int j = i + 1;
            		while (j < lines.length - 1 && lines[j].startsWith("#")) j++;
            		
            		// The name is the text between the first and second comma of the #EXTINF line,
            		// so that line needs a comma; every channel gets the category's photo.
            		// Example: '#EXTINF:-1,News' followed by one option line and a link line gives
            		// the name 'News', with j skipping to the link.
            		String[] emri= (lines[i]).split(",");
            		emrim3u.add(emri[1]);
                    linkum3u.add(lines[j]);
                    fototm3u.add(fotojaekategoris);




                }

            	// Numbers the names '1.News', '2.…' in list order, the numbers that remote digits
            	// select.
            	for (int i = 0; i <emrim3u.size();i++) {
            		emrim3u.set(i,(i+1)+"." +emrim3u.get(i));
            		}
            	
            	kanaletmefoto1();

            }  
                     
        }
     
    }


    /**
     * Draws the channel grid for an M3U category from emrim3u and fototm3u; unlike kanaletmefoto,
     * the player code and user agent come from the category (m3upo[1], m3upo[2]) and apply to
     * every channel in it.
     */
    public void kanaletmefoto1(){
        //for displayed products

        products = new ArrayList<Object>();
        products.clear();

        for (int i=0;i<emrim3u.size(); i++){

            products.add(new Product(emrim3u.get(i),fototm3u.get(i)));
        }



        //connect the adapter with the grid
        gvProducts = (GridView)findViewById(R.id.grid_products);

        //display products
        adapterProducts = new ProductListAdapterWithCache(this, products);
        gvProducts.setAdapter(adapterProducts);

        gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() //gvProducts OnclickListener()


        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // m3upo must already belong to this category, which the category tap or
                // DownloadXML1 sets before starting LongOperation.
                String useragent = m3upo[2];
                String ply = m3upo[1];
                // Same expiry check as the XML grid; it does not stop the launch below.
                afatikohor();

                    // The code 'v' makes a tap do nothing.
                    if (ply.equals("v")) {


                    } else {
                        if (ply.equals("vlc")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                                i.setData(Uri.parse(linkum3u.get(position)));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=org.videolan.vlc");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }

                        } else
                        if (ply.equals("arhiva")) {
                                // Archive players get the category user agent in preferences plus
                                // the same extras as the XML players.
                                Intent intent = new Intent(MyActivityGridlist.this,VideoActivityarhiva.class);

                                SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                                SharedPreferences.Editor edit1 = sp1.edit();
                                edit1.putString("useragent", m3upo[2]);

                                edit1.commit();
                                intent.putExtra("url", linkum3u.get(position));
                                intent.putExtra("numrikanalit", position+"");

                                intent.putExtra("emrikategoris", emrikategoris+"");

                                SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                                SharedPreferences.Editor editor5 = preferences5.edit();
                                editor5.putString("pref.player","2");

                                editor5.commit();
                                intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                                intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                                intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                                MyActivityGridlist.this.startActivity(intent);


                        } else
                        if (ply.equals("arhivaexo")) {
                            Intent intent = new Intent(MyActivityGridlist.this,VideoPlayerexoarhiva.class);

                            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                            SharedPreferences.Editor edit1 = sp1.edit();
                            edit1.putString("useragent", m3upo[2]);

                            edit1.commit();
                            intent.putExtra("url", linkum3u.get(position));
                            intent.putExtra("numrikanalit", position+"");

                            intent.putExtra("emrikategoris", emrikategoris+"");

                            SharedPreferences preferences5 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                            SharedPreferences.Editor editor5 = preferences5.edit();
                            editor5.putString("pref.player","2");

                            editor5.commit();
                            intent.putStringArrayListExtra("emrim3u1", (emrim3u));
                            intent.putStringArrayListExtra("linkum3u1", (linkum3u));
                            intent.putStringArrayListExtra("fototm3u1", (fototm3u));
                            MyActivityGridlist.this.startActivity(intent);


                        } else
                        if (ply.equals("aplayer")) {
                            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGridlist.this);
                            SharedPreferences.Editor edit1 = sp1.edit();
                            // Aplayer reads the single link and name from preferences and the
                            // channel lists from the extras.
                            edit1.putString("urlja", linkum3u.get(position));
                            edit1.putString("emri", emrim3u.get(position));
                            edit1.commit();
                            Intent intent = new Intent(MyActivityGridlist.this, Aplayer.class); intent.putStringArrayListExtra("emrim3u1", emrim3u); intent.putStringArrayListExtra("linkum3u1", linkum3u);
                            MyActivityGridlist.this.startActivity(intent);


                        } else {

                                String urlmx = linkum3u.get(position);

                                Intent localIntent1 = new Intent("android.intent.action.VIEW");
                                localIntent1.setComponent(new ComponentName(
                                        "com.mxtech.videoplayer.ad",
                                        "com.mxtech.videoplayer.ad.ActivityScreen"));
                                // 'jo' means no user agent; otherwise it is appended after the
                                // link. Example: link L with agent UA becomes 'L|user-agent=UA'.
                                if (!useragent.equals("jo")) {
                                    localIntent1.setData(Uri.parse(urlmx + usg+ useragent));
                                } else {
                                    localIntent1.setData(Uri.parse(urlmx));
                                }
                                Intent localIntent2 = new Intent("android.intent.action.VIEW");
                                localIntent1.putExtra("secure_uri", true);
                                localIntent2.setComponent(new ComponentName(
                                        "com.mxtech.videoplayer.pro",
                                        "com.mxtech.videoplayer.ActivityScreen"));
                                if (!useragent.equals("jo")) {
                                    localIntent2.setData(Uri.parse(urlmx + usg + useragent));
                                } else {
                                    localIntent2.setData(Uri.parse(urlmx));
                                }
                                localIntent2.putExtra("secure_uri", true);


                                // The first package wins; each branch returns so the install
                                // dialog shows only when neither package exists.
                                if (isPackageExisted("com.mxtech.videoplayer.ad")) {
                                    startActivity(localIntent1);
                                    return;
                                }
                                if (isPackageExisted("com.mxtech.videoplayer.pro")) {
                                    startActivity(localIntent2);
                                    return;
                                }


                                AlertDialog.Builder localBuilder = new AlertDialog.Builder(MyActivityGridlist.this);
                                localBuilder
                                        .setMessage("To watch channels please instal MXplayer from PlayStore");
                                localBuilder.setCancelable(true);
                                localBuilder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                Intent localIntent = new Intent("android.intent.action.VIEW");
                                                localIntent.setData(Uri
                                                        .parse("market://details?id=com.mxtech.videoplayer.ad"));
                                                MyActivityGridlist.this.startActivity(localIntent);

                                            }
                                        });
                                localBuilder.setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface paramDialogInterface,
                                                    int paramInt) {
                                            }
                                        });
                                AlertDialog localAlertDialog = localBuilder.create();
                                localAlertDialog.show();
                            }



                }
            }

            public void onItemClick1(AdapterView<?> parent, View view, int position,
                                     long id) {

            }
        });
        gvProducts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Favorites keep the category's player code and user agent for this channel.
                new Favoritet().shtokanalnefavorite(MyActivityGridlist.this, emrim3u.get(position), linkum3u.get(position), fototm3u.get(position), m3upo[1], m3upo[2]);
                return true;
            }
        });

    }


    /**
     * Downloads and parses a channel XML off the main thread, keeps its 'kanali' elements in
     * nodelist, and on the main thread turns them into the shared arrays and lists before calling
     * kanaletmefoto.
     */
    private class DownloadXML extends AsyncTask<String, Void, Void> {
   	   
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... Url) {
            try {

            	// Only spaces are escaped; the rest of the address is used as given.
            	String paspace=Url[0].replaceAll(" ", "%20");
            	java.net.URL url=new URL(paspace);

     	        DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance();
     	        // keep entity references unexpanded in the downloaded document
     	        dbf1.setExpandEntityReferences(false);
     	        DocumentBuilder db1 = dbf1.newDocumentBuilder();
     	        Document doc = db1.parse(new InputSource(url.openStream()));
     	        // normalize merges adjacent text nodes, so the first child that getNode reads
     	        // holds the whole value.
     	        doc.getDocumentElement().normalize();
            	
               MyActivityGridlist.this.nodelist = doc.getElementsByTagName("kanali");
            	
            }
            catch(Exception e){
            	 // Null makes onPostExecute throw at the loop, which sends it to its error branch.
            	 MyActivityGridlist.this.nodelist = null;
            	 Log.e("Error", e.getMessage());
                 e.printStackTrace();
            }
            return null;
        }
         
        @Override
        protected void onPostExecute(Void args) {
        	int temp;
        	
        	try{
           
            for (temp = 0; temp <  MyActivityGridlist.this.nodelist.getLength(); temp++) {	       	 
 	       	 
 	            Node nNode =  MyActivityGridlist.this.nodelist.item(temp); 	 	 
 	            
 	           // Only element nodes are channels; whitespace text between elements is skipped.
 	           if (nNode.getNodeType() == Node.ELEMENT_NODE) {
 	   	 
 	        Element eElement = (Element) nNode;
 	        
 	       
 	        // emri, linku, fotografia and ply are required: a missing one throws and sends the
 	        // whole category to the catch below.
 	        MyActivityGridlist.this.emrat= MyActivityGridlist.this.emrat +MyActivityGridlist.getNode("emri", eElement)+",";
 	        MyActivityGridlist.this.url= MyActivityGridlist.this.url+MyActivityGridlist.getNode("linku", eElement)+",";
 	       MyActivityGridlist.this.fotot=MyActivityGridlist.this.fotot+MyActivityGridlist.getNode("fotografia", eElement)+","; 
 	      MyActivityGridlist.this.mxyou=MyActivityGridlist.this.mxyou+MyActivityGridlist.getNode("ply", eElement)+",";

              try{
 	      // ua is optional; a channel without it gets 'jo', which keeps tekua aligned with the
 	      // other lists.
 	      MyActivityGridlist.this.tekua.add(MyActivityGridlist.getNode("ua", eElement));
              }
            catch(Exception e){

                                     MyActivityGridlist.this.tekua.add("jo");
                                }

           }
 	    
            }
            // split drops trailing empty strings, so 'A,B,' gives two items; a value holding a
            // comma would shift every later index against the other arrays.
            MyActivityGridlist.this.urltek = MyActivityGridlist.this.url.split(",");
           
            MyActivityGridlist.this.emrattek=  MyActivityGridlist.this.emrat.split(",");
            for (int i=0;i< MyActivityGridlist.this.emrattek.length;i++){
            	  // XML channels are numbered '1. A', with a space after the dot.
            	  MyActivityGridlist.this.emrattek[i]=(i+1) + ". " + MyActivityGridlist.this.emrattek[i];
            }
            
            MyActivityGridlist.this.mxy= MyActivityGridlist.this.mxyou.split(",");
            MyActivityGridlist.this.fototek=  MyActivityGridlist.this.fotot.split(",");
            // Collects the aplayer-only names, already numbered, and their links for the built-in
            // playlist player.
            for (int i=0;i< MyActivityGridlist.this.mxy.length;i++){
                               if(MyActivityGridlist.this.mxy[i].equals("aplayer")){
                                   MyActivityGridlist.this.emratperteplayeri= MyActivityGridlist.this.emratperteplayeri+MyActivityGridlist.this.emrattek[i]+",";
                                   MyActivityGridlist.this.urlperteplayeri= MyActivityGridlist.this.urlperteplayeri+MyActivityGridlist.this.urltek[i]+",";
                               }
            }
           
            // Copies into the lists that long-press favorites, player extras and remote digit
            // selection use.
            for (int i=0;i< MyActivityGridlist.this.emrattek.length;i++){
            	
             MyActivityGridlist.this.emrim3u.add( MyActivityGridlist.this.emrattek[i]);
             MyActivityGridlist.this.linkum3u.add( MyActivityGridlist.this.urltek[i]);
             MyActivityGridlist.this.fototm3u.add( MyActivityGridlist.this.fototek[i]);
            }
           
           
                                       MyActivityGridlist.this.kanaletmefoto();
   	        
   	           }
        	catch(Exception e){
        	    // a failed download shows the error and none of the previous category's channels
        	    Toast.makeText(getApplicationContext(), "Error, Database not downloaded. Please try again later.", Toast.LENGTH_LONG).show();
        	    MyActivityGridlist.this.kanaletmefoto1();
        	    Log.e("Error", e.getMessage());
                   e.printStackTrace();
        	    
        	}
        	
        }
    }

    /**
     * Builds the udb query suffix from the stored value without escaping; it begins with '&', so
     * it extends a query the base address already opens. Example: udb 'u1' gives '&udb=u1'.
     */
    public String buffering(){
        String x="&udb="+udb;
        return x;
    }
    
    /**
     * Downloads the category XML and, on the main thread, appends each 'kategoria' to the
     * favorites-prefixed strings, builds the category grid and opens category 1 unless it needs a
     * password.
     */
    private class DownloadXML1 extends AsyncTask<String, Void, Void> {
   	   
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... Url) {
            try {

            	String paspace=Url[0].replaceAll(" ", "%20");
            	java.net.URL url=new URL(paspace);

     	        DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance();
     	        // keep entity references unexpanded in the downloaded document
     	        dbf1.setExpandEntityReferences(false);
     	        DocumentBuilder db1 = dbf1.newDocumentBuilder();
     	        Document doc = db1.parse(new InputSource(url.openStream()));
     	        doc.getDocumentElement().normalize();
            	
               MyActivityGridlist.this.nodelist1 = doc.getElementsByTagName("kategoria");
            	
            }
            catch(Exception e){
            	 // On failure nodelist1 keeps its previous value, null on the first run, so
            	 // onPostExecute throws and its catch only logs; no grid appears.
            	 Log.e("Error", e.getMessage());
                 e.printStackTrace();
            }
            return null;
        }
         
        @Override
        protected void onPostExecute(Void args) {
        	int temp;
        	
        	try{
           
            for (temp = 0; temp <  MyActivityGridlist.this.nodelist1.getLength(); temp++) {	       	 
 	       	 
 	            Node nNode =  MyActivityGridlist.this.nodelist1.item(temp); 	 	 
 	            
 	           if (nNode.getNodeType() == Node.ELEMENT_NODE) {
 	   	 
 	        Element eElement = (Element) nNode;
 	        
 	       
 	        // emri, linku, radhitja and mtreu are required; fotografia and useragent fall back to
 	        // defaults so the per-category lists stay aligned with the names.
 	        MyActivityGridlist.this.katee= MyActivityGridlist.this.katee +MyActivityGridlist.getNode2("emri", eElement)+",";
 	        MyActivityGridlist.this.kateurl= MyActivityGridlist.this.kateurl+MyActivityGridlist.getNode2("linku", eElement)+",";
 	       MyActivityGridlist.this.radhitja= MyActivityGridlist.this.radhitja+MyActivityGridlist.getNode("radhitja", eElement )+",";

                    MyActivityGridlist.this.m3u= MyActivityGridlist.this.m3u+MyActivityGridlist.getNode("mtreu", eElement)+",";

                    try{
                        MyActivityGridlist.this.katefotot.add(MyActivityGridlist.getNode("fotografia", eElement));}
                    catch(Exception e){

                        MyActivityGridlist.this.katefotot.add("MEGAIPTV");
                    }
                    try{
                        MyActivityGridlist.this.useragentat.add(MyActivityGridlist.getNode2("useragent", eElement));
                    }
                    catch(Exception e){

                        MyActivityGridlist.this.useragentat.add("jo");
                    }

           }
 	    
            }
            // Each split array has the favorites entry at 0 and the downloaded categories from 1
            // on, matching the grid positions.
            MyActivityGridlist.this.kategoriaurl = MyActivityGridlist.this.kateurl.split(",");

            MyActivityGridlist.this.radhitja1=  MyActivityGridlist.this.radhitja.split(",");

            MyActivityGridlist.this.m3utek=  MyActivityGridlist.this.m3u.split(",");

            MyActivityGridlist.this.kategoriaemrat=  MyActivityGridlist.this.katee.split(",");
            // Example: 'FAVORITE,News,Sport,' becomes '1. FAVORITE', '2. News', '3. Sport'.
            for (int i=0;i< MyActivityGridlist.this.kategoriaemrat.length;i++){
            	  MyActivityGridlist.this.kategoriaemrat[i]=(i+1) + ". " + MyActivityGridlist.this.kategoriaemrat[i];
            }

        
               // The grid is built before the auto-load, so categories can be tapped even when the
               // auto-load is skipped.
               MyActivityGridlist.this.kateogorit();

            // Index 1 is the first downloaded category; with no categories m3utek holds only the
            // favorites entry, and index 1 throws into the catch.
            String[] abc =m3utek[1].split("-");
            // a category behind a password opens only from its tile, which asks for the password
            if (radhitja1[1].split("-").length != 3) {
                if (abc[0].equals("m3u")) {
                    m3upo = m3utek[1].split("-");
                    // m3upo and the category photo are set first because LongOperation and
                    // kanaletmefoto1 read them.
                    fotojaekategoris=katefotot.get(1);


                    new LongOperation().execute(kategoriaurl[1]);
                }
                else{
                        new DownloadXML().execute(kategoriaurl[1]+buffering());}
            }

         // Names the opened category for the player extras; it is set even when the auto-load was
         // skipped.
         MyActivityGridlist.this.emrikategoris= MyActivityGridlist.this.kategoriaemrat[1];
              
   	           }
        	catch(Exception e){
        	    Log.e("Error", e.getMessage());
                   e.printStackTrace();
        	    
        	}
        	
        }
    }

    /**
     * Rewrites each character of arr in place through a fixed letter table; the else-if chain
     * stops at the first match, so each character is replaced at most once, and characters not in
     * the table, such as digits, keep their value. arr has to hold the text before the call.
     */
    public void bufferingplayer () {
        for (int ia = 0; ia < arr.length; ia++) // loop from first
        { if (arr[ia] == 'p') {
            arr[ia] = 'a';
        }

            else if (arr[ia] == 'v') {
                arr[ia] = 'b';
            } else if (arr[ia] == 'b') {
                arr[ia] = 'c';
            } else if (arr[ia] == 'm') {
                arr[ia] = 'd';
            } else if (arr[ia] == 'c') {
                arr[ia] = 'e';
            } else if (arr[ia] == 'w') {
                arr[ia] = 'f';
            } else if (arr[ia] == 'a') {
                arr[ia] = 'g';
            } else if (arr[ia] == 'e') {
                arr[ia] = 'h';
            } else if (arr[ia] == 'f') {
                arr[ia] = 'i';
            } else if (arr[ia] == 'z') {
                arr[ia] = 'j';
            } else if (arr[ia] == 'g') {
                arr[ia] = 'k';
            } else if (arr[ia] == 'x') {
                arr[ia] = 'l';
            } else if (arr[ia] == 'h') {
                arr[ia] = 'm';
            } else if (arr[ia] == 'i') {
                arr[ia] = 'n';
            } else if (arr[ia] == 'j') {
                arr[ia] = 'o';
            } else if (arr[ia] == 'k') {
                arr[ia] = 'p';
            } else if (arr[ia] == 'l') {
                arr[ia] = 'q';
            } else if (arr[ia] == 'n') {
                arr[ia] = 'r';
            } else if (arr[ia] == 'o') {
                arr[ia] = 's';
            } else if (arr[ia] == 'q') {
                arr[ia] = 't';
            } else if (arr[ia] == 'r') {
                arr[ia] = 'u';
            } else if (arr[ia] == 's') {
                arr[ia] = 'v';
            } else if (arr[ia] == 't') {
                arr[ia] = 'w';
            } else if (arr[ia] == 'u') {
                arr[ia] = 'x';
            } else if (arr[ia] == 'd') {
                arr[ia] = 'y';
            } else if (arr[ia] == 'y') {
                arr[ia] = 'z';

            }
        }
    }


	/**
	 * Returns true for the ten digit keys so they are consumed here; all other keys get the
	 * default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // digit keys 0-9 build up a channel number
        switch (keyCode){
            // Each digit is appended as text, so pressing 1 then 2 gives '12'.
            case 7:
                nrkanalit+="0";
                numrikanalitmerngatelekomanda();
                break;
            case 8:
                nrkanalit+="1";
                numrikanalitmerngatelekomanda();
                break;
            case 9:

                nrkanalit+="2";
                numrikanalitmerngatelekomanda();
                break;
            case 10:

                nrkanalit+="3";
                numrikanalitmerngatelekomanda();
                break;
            case 11:

                nrkanalit+="4";
                numrikanalitmerngatelekomanda();
                break;
            case 12:

                nrkanalit+="5";
                numrikanalitmerngatelekomanda();
                break;
            case 13:

                nrkanalit+="6";
                numrikanalitmerngatelekomanda();
                break;
            case 14:

                nrkanalit+="7";
                numrikanalitmerngatelekomanda();
                break;
            case 15:

                nrkanalit+="8";
                numrikanalitmerngatelekomanda();
                break;
            case 16:

                nrkanalit+="9";
                numrikanalitmerngatelekomanda();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }


        return true;
    }
    /**
     * Shows the digits typed so far in a large toast and, on the first digit only, starts a
     * 3-second timer; later digits only update the text, so the channel is chosen three seconds
     * after the first key, not after the last.
     */
    public void numrikanalitmerngatelekomanda(){
        if (isRunning) {

            Toast toast = Toast.makeText(this, nrkanalit, Toast.LENGTH_SHORT);
            try {
                toast.getView().isShown();
                toast.setText(nrkanalit);
            } catch (Exception e) {
            }
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setTextSize(30);
            toast.show();
        }
        else {
            Toast toast = Toast.makeText(this, nrkanalit, Toast.LENGTH_SHORT);
            try {
                toast.getView().isShown();
                toast.setText(nrkanalit);
            } catch (Exception e) {
            }
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setTextSize(30);
            toast.show();
            // 3000 ms in all with 100 ms ticks; isRunning is set by the ticks, not here, and
            // cleared in onFinish.
            mCountDown = new CountDownTimer(3000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {

                    isRunning = true;


                }

                @Override
                public void onFinish() {
                    isRunning = false;
                    // '0' or '00' parses to zero and is discarded; leading zeros are otherwise
                    // ignored, so '05' selects channel 5.
                    if (Integer.parseInt(nrkanalit) == 0) {
                        nrkanalit = "";
                    } else {
                        // Example: '12' with 20 channels clicks grid position 11; the null view is
                        // accepted because both grid tap listeners use only the position.
                        if (Integer.parseInt(nrkanalit) <= emrim3u.size()) {
                    // the channel opens as a click on it does, in an XML or an M3U category
                    gvProducts.performItemClick(null, Integer.parseInt(nrkanalit)-1, 0);
                        nrkanalit = "";}
                        else {

                            // A number above the channel count shows a not-found toast and clears
                            // the digits.
                            Toast toast = Toast.makeText(MyActivityGridlist.this, "Ky kanal nuk egziston", Toast.LENGTH_SHORT);

                            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                            v.setTextSize(25);
                            toast.show();


                            nrkanalit = "";

                        }
                    }

                }

            }.start();
        }}

	



    /**
     * Fetches an image address off the main thread and sets the result as the layout background;
     * imageName only labels the Drawable for createFromStream.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {

    	private String imageUrl,imageName;

    	public LoadBackground(String imageUrl,String imageName) {
    	 this.imageUrl=imageUrl;
    	 this.imageName=imageName;
    	}  

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
       }
       @Override
       protected Drawable doInBackground(String... urls) {
           // try-with-resources closes the stream once the Drawable has been decoded or decoding
           // has failed.
           try (InputStream is = (InputStream) this.fetch(imageUrl)) {
           	
          
           
           Drawable d  = Drawable.createFromStream(is, imageName);
          
           return d;
           
           }catch (MalformedURLException e) {
               e.printStackTrace();
           } catch (IOException e) {
               e.printStackTrace();
       }
		// Any fetch or decode failure yields null.
		return null;
       }//end doInBackground function

       private Object fetch(String address) throws MalformedURLException,IOException {
           URL url = new URL(address);
           Object content = url.getContent();
           return content;
       }


       @Override
       protected void onPostExecute(Drawable result) {
           super.onPostExecute(result);
          
       // A null result clears the layout background.
       relativeLayout.setBackgroundDrawable(result);
       
       }
   }

}
