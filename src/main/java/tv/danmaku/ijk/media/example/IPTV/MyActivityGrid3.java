/*
 * Loads an M3U playlist from a URL kept in the default shared preferences and shows it as a list
 * of categories plus an image grid of the chosen category's channels. onCreate reads the settings,
 * may ask for a password, and then starts LongOperation to download the text. LongOperation hands
 * the text through the shared str field to LongOperation1, which splits it into index-aligned
 * arrays; that task's onPostExecute then calls kateogorit and kanaletmefoto. A tap on a channel
 * opens it in a player picked by the stored stringuperm3u mode, and a long press adds or removes
 * it from favorites kept as comma-joined preference strings. Digit keys type a channel number that
 * opens after a 3-second pause, and DownloadXML1 with DownloadXML form a second loader that reads
 * XML into the same fields.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Keeps every parse result in fields that the async tasks, click listeners and key handler share.
 * The channel arrays and lists are parallel: one index names, links and pictures the same channel,
 * so any change must keep them aligned.
 */
public class MyActivityGrid3 extends Activity implements  OnScrollListener {
	   /**
	    * Assigned and filled in kanaletmefoto, so it is null until the first channel set is built.
	    */
	   GridView gvProducts = null;
		
		/**
		 * Created in kanaletmefoto and also used by onScrollStateChanged, which refreshes it once
		 * scrolling stops.
		 */
		ProductListAdapterWithCache adapterProducts;	
		List<Product> products;
	
	/**
	 * kategoriaemrat holds one category per channel slot and is aligned with urltek, emrattek and
	 * fototek. kategoriaurl is filled only by DownloadXML1. em1, li1 and fo1 hold the split
	 * favorites during a long press.
	 */
	String[] k,em1,li1,fo1,kategoriaurl,kategorit; 
	String fototsave,linqetset,emratset;
	TextView textview; 
	TextView tx;
	ListView listView;
	ListView listView2;
	ProgressDialog pDialog;
	ProgressDialog pDialog1;
	String str;
	ProgressDialog Dialog;
	NodeList nodelist;NodeList nodelist1;
	 /**
	  * Parallel to kategoriaemrat, with one channel per index. Index 0 is the empty slot that
	  * comes from the leading comma of the accumulators below.
	  */
	 String[] urltek,emrattek,fototek,radhitja1,radhitja2;
	 /**
	  * The channels of the selected category. Names carry a "n." number prefix, and each index
	  * lines up with linkum3u and fotom3u; they are also passed as extras to the player
	  * activities.
	  */
	 ArrayList<String> emrim3u = new ArrayList<String>();
	 ArrayList<String> fotom3u = new ArrayList<String>();
	 ArrayList<String> linkum3u = new ArrayList<String>();
	/**
	 * Each accumulator starts with one comma, and katee with "FAVORITE,", so index 0 after
	 * splitting is FAVORITE in kategoriaemrat and an empty string in the others. Channel k then
	 * sits at index k in every array. A comma inside a name, link or logo would add an element and
	 * shift every later index.
	 */
	String url=",", emrat=",", katee="FAVORITE,", kateurl="",fotot=",",mxyou = "";
	 String[] finalet, s, kategoriaemrat;
	 char[] arr;
	 /**
	  * mxy holds the play mode copied from stringuperm3u on each tap. radhitja is filled only by
	  * the XML category loader.
	  */
	 String mxy,emrikategoris,radhitja="",useragent="",stringuperm3u="";
	 String Content,Content1;
	 List<String> al;
	/**
	 * True while the user touches or flings the list; isLvBusy exposes it.
	 */
	private boolean lvBusy = false;
	/**
	 * Rebuilt from nothing on each long press, as the comma-joined favorite strings that are
	 * written back to preferences.
	 */
	String pemrerruaj="",plinkruaj="",pfotoruaj="";
	/**
	 * Working copies of the stored favorites, rebuilt on each long press. The same index names,
	 * links and pictures one favorite.
	 */
	List<String> emrifavorite = new ArrayList<String>();
	List<String> linqetfavorite = new ArrayList<String>();
	List<String> fototfavorite = new ArrayList<String>();
	SharedPreferences favoritetsave;
	String emratperteplayeri = "",urlperteplayeri = "",kateemri,result="",udb,pdb,passi,passink,urlplayerit,fototb,vleraekthyer;
	/**
	 * Joined between a stream URL and the user agent when the URL goes to the external player.
	 */
	String usg="|user-agent=";
	int klposition;
	
	private LinearLayout relativeLayout;
	TreeSet<String> unique;
	/**
	 * The digits typed on the remote; it is cleared once the countdown resolves them.
	 */
	String nrkanalit ="";
	CountDownTimer mCountDown;
	/**
	 * True from the first tick of mCountDown until onFinish, so later digits only refresh the
	 * toast and do not start a second timer.
	 */
	boolean isRunning = false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The feature request has to come before setContentView, or the platform throws; the bar
		// is then hidden at once.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
			setContentView(R.layout.main_grid);
			// Used as the target of LoadBackground, which sets its background drawable when the
			// image arrives.
			relativeLayout=(LinearLayout)findViewById(R.id.bg1);
			favoritetsave = PreferenceManager.getDefaultSharedPreferences(this);
				
			
			
			listView = (ListView) findViewById(R.id.listView1);
    		try
    		  {
    			// The result is discarded; the call only reads the platform auto-time setting.
    			Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);

    		  SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
    		  urlplayerit = pf.getString("urljaplayerit", "");
    		  // The default "pa" means no password: the download starts at once and no prompt is
    		  // shown.
    		  passi = pf.getString("passi","pa");
    		  stringuperm3u = pf.getString("stringuperm3u", "");
    		  kateemri = pf.getString("emrikate","");    		  
    		  useragent = pf.getString("useragent","");
    		  udb = pf.getString("userpassdb", "");
    		  pdb = pf.getString("puserpassdb","");
    		  fototb = pf.getString("fototb","");
    		  // Downloads the image at fototb in the background; a failed download sets a null
    		  // background.
    		  new LoadBackground(fototb, "androidfigure").execute();
    		  setTitle(kateemri);
    		  
    		  
    		  
    				// Any stored value other than "pa" is taken as the password to check before
    				// anything loads.
    				if(passi.equals("pa"))
    				{
    					new  LongOperation().execute(urlplayerit);
    					Log.i("linkukryesore",urlplayerit);
    				}
    				else
    				{
    					
    					LayoutInflater li = LayoutInflater.from(this);
    	                View promptsView = li.inflate(R.layout.prompt, null);
    	                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
    	                        this);
    	                alertDialogBuilder.setView(promptsView);
    	                final EditText input = (EditText) promptsView.findViewById(R.id.userInput);

    	                // set dialog message
    	                alertDialogBuilder
    	                        .setCancelable(false)
    	                        .setPositiveButton("OK",
    	                                new DialogInterface.OnClickListener() {
    	                                    public void onClick(DialogInterface dialog,
    	                                            int id) {
    	                                    // The playlist is downloaded only when the typed text
    	                                    // equals the stored value exactly; a wrong entry shows
    	                                    // a toast and closes the activity.
    	                                    if(passi.equals(input.getText().toString())) {
    	                                    	Toast.makeText(getApplicationContext(), "Sakte", 1).show();
    	                                    	new  LongOperation().execute(urlplayerit);		
    	                                    }
    	                                    else {
    	                                    	Toast.makeText(getApplicationContext(), "Gabim", 1).show();
    	                                    	finish();
    	                                    }
    	                                    }
    	                                })
    	                        .setNegativeButton("Mbyll",
    	                                new DialogInterface.OnClickListener() {
    	                                    public void onClick(DialogInterface dialog,
    	                                            int id) {
    	                                        // Cancelling also finishes the activity, so nothing
    	                                        // is loaded without a correct entry.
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
    	                preferences2.getFloat("afati",0);
    	                // the stored "afati" value is read but not used; af stays 1
    	                float af = 1;
    	                if(af==2)
    	                {
    	                	Intent intent = new Intent(this, Faqaepare.class);          
    	                	startActivity(intent);
    	                } 
    				    
    		   
    	              
    	                SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
    	                // The stored cut-off date, in dd/MM/yyyy format; the default "10/10/2010"
    	                // is used when no date was ever saved.
    	                String data = preferences1.getString("data", "10/10/2010");
    	                
    	                // Today's date is formatted and parsed again with the same pattern so that
    	                // both dates compare at midnight. Example: data "01/02/2024" and today
    	                // "02/02/2024" gives after() true, so afati is set to 2.
    	                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
    	                String dt =df.format(new Date());
    	                
    	               
    	                Date d = null;
    	                Date datatash = null;
    					try {
    					d = df.parse(data);
    					datatash = df.parse(dt);
    				} catch (ParseException e1) {
    					
    				}
    					// Strictly after: on the cut-off day itself afati is not changed.
    					if(datatash.after(d))
    					{     
    						SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
    						Editor editor = preferences3.edit();  
    						editor.putFloat("afati", 2);
    						editor.commit();
    						
    					}
    				    
    		    
    		  }
    		catch (Exception e1) {
     	    	
     	        Toast.makeText(this, "Gabim gjate shkarkimit te kategorive kontakto adminin", 1).show();

      	        Log.e("Error", e1.getMessage());
      			e1.printStackTrace();
      		}
    		  
	}
	/**
	 * Numbers the category names in al and binds them to listView. A tap on a category rebuilds
	 * emrim3u, fotom3u and linkum3u for that category and redraws the grid. al is changed in
	 * place, so a second call would add a second prefix.
	 */
	public void kateogorit() 
	{	
		try
		
		{
			// Adds a 1-based prefix, so ["FAVORITE","News"] becomes ["1.FAVORITE","2.News"]; the
			// click handler strips it again.
			for (int i = 0; i < al.size(); ++i) {
		          al.set(i, (i + 1) + "." +al.get(i));
		      } 
		  ArrayAdapter<String> adapter =  new ArrayAdapter<String>
	       (this,android.R.layout.simple_list_item_1,android.R.id.text1, al); 
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(new OnItemClickListener()
				{
			      public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			      {
			    	 // Splits only at the first dot, so "2.News.HD" gives "News.HD" and dots
			    	 // inside a name are kept.
			    	 String item = ((String)listView.getItemAtPosition(position)).split("\\.", 2)[1];  
			    	  	
			    	 emrim3u.clear();
	    	  		 fotom3u.clear();
	    	  		linkum3u.clear();
			    	  
			      // Because kategoriaemrat is aligned with the channel arrays, every index whose
			      // category equals the tapped name adds that channel's name, picture and link.
			      for (int y = 0; y < kategoriaemrat.length; y++) 
			      {		
			    	  if (kategoriaemrat[y].equals(item))   
			          {
			        	   	  emrim3u.add(emrattek[y]);
			    	  		  fotom3u.add(fototek[y]);
			    	  		 linkum3u.add(urltek[y]);
			          }
			    			}
						// position 0 is the FAVORITE category
						if(position == 0)
				        {
							 // The FAVORITE entry is shown from the keys ending in 1, which the
							 // grid's long press writes.
							 SharedPreferences favoritetsave = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid3.this);
							 emratset = favoritetsave.getString("emratsave1", "");
							 linqetset = favoritetsave.getString("linqetsave1", "");
							 fototsave = favoritetsave.getString("fototsave1", "");
				        	 // The loop above has already added the empty index-0 slot for
				        	 // FAVORITE. The placeholder is appended and remove(0) drops that
				        	 // slot, so only the placeholder is left when no favorites are saved.
				        	 if(emratset.equals(""))
				        	 {
						    	  emrim3u.add("Asnje kanal ne Favorite");
						    		linkum3u.add("Asnje kanal ne Favorite");
				        		  fotom3u.add("Asnje kanal ne Favorite");
							    	  emrim3u.remove(0); 
							    	  linkum3u.remove(0); 
							    	  fotom3u.remove(0);
						    	  
				        	 }
				        	else
						{
							
							 String[] em1 = emratset .split(",");
							String[] li1 = linqetset .split(",");
							String[] fo1 = fototsave .split(",");
							
							  
						    // The link and picture strings must split into at least as many parts
						    // as the names, or the parallel reads go out of range.
						    for (int j = 0; j < em1.length; j++) 
						      {		   
						    	  emrim3u.add(em1[j]);
						    	  linkum3u.add(li1[j]);
						    	  fotom3u.add(fo1[j]);
						      }
						      	// Drops the empty index-0 slot the category loop added, which
						      	// leaves only the saved favorites.
						      	emrim3u.remove(0); 
						    	linkum3u.remove(0); 
						    	 fotom3u.remove(0);
						    	 
						
						}
				        }
			      
			    	  // Numbers the channels from 1 in the order shown; the remote-number lookup
			    	  // depends on this order.
			    	  for (int iq = 0; iq < emrim3u.size(); ++iq) {
				          emrim3u.set(iq, (iq + 1) + "." +emrim3u.get(iq));
				      } 	
			    	  // Kept for the emrikategoris extra that the player activities receive.
			    	  emrikategoris = item;
			    	  kanaletmefoto();	
			      }
				});	
					
		}
	
	

		catch (Exception e) {
	    	    	
  	        Log.e("Error", e.getMessage());
  			e.printStackTrace();
  		}
	}
	  /**
	   * Opens Faqamekategori before the default back handling finishes this activity.
	   */
	  @Override
	    public void onBackPressed() {
		  Intent intent = new Intent(this, Faqamekategori.class);          
	       	startActivity(intent);
	       	  super.onBackPressed();
	       
	    }
	   private void setListAdapter(ArrayAdapter<String> adapter) {
		
	}
	   
	   /**
	    * Asks the YouTube player library for a play intent in full screen that closes when the
	    * video ends.
	    */
	   public void youtube(String youtube)
	   {
		   String VIDEO_ID = youtube;
		   Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this, VIDEO_ID, true, true);
		   
		   	    startActivity(intent);
	   }
	   
	   /**
	    * Builds an intent that plays the whole playlist with the given id.
	    */
	   public void youtubeplaylist(String youtube)
	   {
		   String PLAYLIST_ID = youtube;
		   Intent intent = YouTubeIntents.createPlayPlaylistIntent(this, PLAYLIST_ID);
		 startActivity(intent);
	   }
		/**
		 * List form of the channel view, bound to listView2 with the numbered names. The tap and
		 * long-press handling here matches the grid in kanaletmefoto, except that it has no "web"
		 * mode and keeps its favorites under keys without the 1 suffix.
		 */
		public void kanaletpafoto()
		{
			try
			{   
			  
			  ArrayAdapter<String> adapter =  new ArrayAdapter<String>
			       (this,android.R.layout.simple_list_item_1,android.R.id.text1, emrim3u); 
			listView2.setAdapter(adapter); 
			listView2.setOnItemClickListener(new OnItemClickListener()
					{
				      public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				      {
				    
				    	  	   
				    		 
				    		  // The mode comes from the "stringuperm3u" preference read in
				    		  // onCreate, and afatikohor reruns the date check on each tap.
				    		  mxy = stringuperm3u;    		  
				    		  afatikohor();
				    		  
				    	  if(mxy.equals("youtube"))
				    	  {
				    		  youtube(linkum3u.get(position)); 
				    	  }
				    	  else
				    	  if(mxy.equals("youtubepl"))
				    	  {
				    		  youtubeplaylist(linkum3u.get(position)); 
				    	  }
				    	  else
				    	  if(mxy.equals("film"))
				    	  {   
				    		  Intent intent = new Intent(MyActivityGrid3.this, FViewActivity.class);
				    		  intent.putExtra("url",linkum3u.get(position));
				    		  startActivity(intent);
				    	  } 
				    	  else
				    	  if(mxy.equals("ijk"))
				    	  {
				    		  Intent intent = new Intent(MyActivityGrid3.this, VideoActivity.class);
				    		  intent.putExtra("url",linkum3u.get(position)); 
				    		  // The position goes out as a string and is the 0-based index into
				    		  // the lists passed below.
				    		  intent.putExtra("numrikanalit",""+ position); 
				    		  intent.putExtra("emrikategoris",""+emrikategoris); 	    		       		  
				    		  
				    		    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid3.this);    
						 		Editor edit = sp.edit();
						 		// Stores "2" under "pref.player" for the "ijk" mode; "ijkx" below
						 		// stores "3", and otherwise the two modes open the same activity.
						 		edit.putString("pref.player", "2");
						    	 edit.commit();
						    	  
				    		  // The whole channel list is passed along with the chosen URL.
				    		  intent.putStringArrayListExtra("emrim3u1", emrim3u);
				    		  intent.putStringArrayListExtra("linkum3u1", linkum3u);
				    		  startActivity(intent);
				    		  
				    	  }
				    	  else
				    	  if(mxy.equals("ijkx"))
				    	  {
				    		  Intent intent = new Intent(MyActivityGrid3.this, VideoActivity.class);
				    		  intent.putExtra("url",linkum3u.get(position)); 
				    		  intent.putExtra("numrikanalit",""+ position); 
				    		  intent.putExtra("emrikategoris",""+emrikategoris); 	    		       		  
				    		  
				    		    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid3.this);    
						 		Editor edit = sp.edit();
						 		edit.putString("pref.player", "3");
						    	 edit.commit();
						    	  
				    		  intent.putStringArrayListExtra("emrim3u1", emrim3u);
				    		  intent.putStringArrayListExtra("linkum3u1", linkum3u);
				    		  startActivity(intent);
				    		  
				    	  }
				    	  else if(mxy.equals("vlc")) {
				    		try{
				    			
				    		    // Targets one external package by explicit component. When it is
				    		    // not installed, ActivityNotFoundException opens that app's store
				    		    // page instead.
				    		    Intent i = new Intent(Intent.ACTION_VIEW);
				    		    i.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
				    		    i.setData(Uri.parse(linkum3u.get(position))); 
				    		    startActivity(i);
				    		}catch (ActivityNotFoundException e) {
				    		    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=org.videolan.vlc");
				   		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    		   startActivity(intent);
				    		}
				    		  } 
				    		  else if(mxy.equals("njoftim"))
				    	  {
				    		  
				    	      // In this mode the stored link is shown as message text and is not
				    	      // played.
				    	      njoftim(linkum3u.get(position));  
				    	  }
				    		  else if(mxy.equals("aplayer"))
					    	  {
					    		  			 				    		  	
				    		  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid3.this);
				    		  Editor edit = sp.edit();
					    	  // This mode hands over the URL and the numbered name through
					    	  // preferences, under "urlja" and "emri", as well as through the
					    	  // extras.
					    	  edit.putString("urlja", linkum3u.get(position));  
					    	  edit.putString("emri", emrim3u.get(position));
		                        edit.commit();
					    		Intent intent = new Intent(MyActivityGrid3.this, Aplayer.class); intent.putStringArrayListExtra("emrim3u1", emrim3u); intent.putStringArrayListExtra("linkum3u1", linkum3u);
					    		startActivity(intent);
					    	  }
					    	  else
				    	  {  
				    		  // Fallback for any other mode, including an empty one: the stream
				    		  // goes to an external player by explicit component.
				    		  String urlmx = linkum3u.get(position);
				    
				    		  Intent adIntent = new Intent(Intent.ACTION_VIEW);
				    		  adIntent.setComponent(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
				    		  if(!useragent.equals("jo"))
				    		   adIntent.setData(Uri.parse(urlmx+usg+useragent));
				    		  else
				    			  adIntent.setData(Uri.parse(urlmx));
				    		  
				    		   Intent proIntent = new Intent(Intent.ACTION_VIEW);
				    		   adIntent.putExtra("secure_uri", true);
				    		 
				    		   proIntent.setComponent(new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"));
				    		   if(!useragent.equals("jo"))
				    			   proIntent.setData(Uri.parse(urlmx+usg+useragent));
				    		  else
				    			  proIntent.setData(Uri.parse(urlmx));
				    		   proIntent.putExtra("secure_uri", true);
				    		     
				    		  // Tries the first package, then the second, and shows an install
				    		  // prompt only when neither is installed.
				    		  if(isPackageExisted("com.mxtech.videoplayer.ad"))
				    		  {
				    			  startActivity(adIntent);
				    		  }
				    		  else if(isPackageExisted("com.mxtech.videoplayer.pro")){
				    			  startActivity(proIntent);
				    		  } else{
				    			  
				    			  AlertDialog.Builder builder = new AlertDialog.Builder(MyActivityGrid3.this);
				    			    builder.setMessage("To watch channels please instal MXplayer from PlayStore");
				    			    builder.setCancelable(true);
				    			    builder.setPositiveButton(
				    			        "Yes",
				    			        new DialogInterface.OnClickListener() {
				    			            public void onClick(DialogInterface dialog, int id) {
				    			                Intent intent = new Intent(Intent.ACTION_VIEW);
				    			                 intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
				    				   		  startActivity(intent);
				    			            }
				    			        });
				    			    builder.setNegativeButton(
				    			        "No",
				    			        new DialogInterface.OnClickListener() {
				    			            public void onClick(DialogInterface dialog, int id) {
				    			            }
				    			        });
				    			    AlertDialog alert11 = builder.create();
				    			    alert11.show();
				    			  
				    		  } 
				    	 
				    		 
				    	  }
				    	
				      }

				});
			
			
			// Toggles the long-pressed channel in the favorites stored under "emratsave" and
			// "linqetsave", which are kept apart from the grid's keys ending in 1.
			listView2.setOnItemLongClickListener(new OnItemLongClickListener() 
			{
			      public boolean onItemLongClick(AdapterView<?> parent_view, View view, int position, long id) 
			      {	     
			    	  
 					 // Resets the work fields so that strings from an earlier press are not
 					 // appended again.
 					 emratset ="";  linqetset="";  fototsave="";   em1 = null;  li1=null;  fo1=null;
					pemrerruaj ="";  plinkruaj=""; pfotoruaj="";
			    	  emrifavorite.clear();
			    	  linqetfavorite.clear();
			    	  emratset = favoritetsave.getString("emratsave", "");  
						linqetset = favoritetsave.getString("linqetsave", "");  
						// Splits only when something is stored, because an empty string would give
						// one empty name.
						if(!emratset.equals("")){
							
						em1 = emratset .split(",");
						li1 = linqetset .split(",");
						fo1 = fototsave .split(",");
						
							  
					    for (int i = 0; i < em1.length; i++) 
					      {		   
					    	  emrifavorite.add(em1[i]);
					    	  linqetfavorite.add(li1[i]);
					    	
				         }}	
			    	  // Strips the "n." prefix so that the bare name is compared with the stored
			    	  // names.
			    	  String[] separated = emrim3u.get(position).toString().split("\\.", 2);  
			    	
			        if(emrifavorite.contains(separated[1]))
		           {
			        	int index = emrifavorite.indexOf(separated[1]);
			        	emrifavorite.remove(index);
			        	linqetfavorite.remove(index);
			        	
			        	// Rewrites the whole string from the updated lists, with a trailing comma
			        	// after each entry; split later drops the last empty part.
			        	SharedPreferences.Editor edit = favoritetsave.edit();
			        	 for(int i=0;i<emrifavorite.size();i++)
			        	   {
			        	    pemrerruaj=pemrerruaj+ emrifavorite.get(i)+","; plinkruaj=plinkruaj+ linqetfavorite.get(i)+","; 
			        	   }
			        	edit.putString("emratsave", pemrerruaj);  
			        	edit.putString("linqetsave", plinkruaj);
			        	edit.commit();
			        	
					    Toast.makeText(getApplicationContext(),"Ju e hoqet kanalin '"+"'"+separated[1]+"'"+"' nga kategoria FAVORITE", 1).show();
		           }
			         else
			          {
			          // The link and picture are added at the same index as the name, so the lists
			          // stay aligned.
			          emrifavorite.add(separated[1]);  
			        	  linqetfavorite.add(linkum3u.get(position));
			        	  fototfavorite.add(fotom3u.get(position));
				       SharedPreferences.Editor edit = favoritetsave.edit();
				        for(int i=0;i<emrifavorite.size();i++)
		        	   {
		        		pemrerruaj=pemrerruaj+ emrifavorite.get(i)+","; plinkruaj=plinkruaj+ linqetfavorite.get(i)+","; pfotoruaj=pfotoruaj+ fototfavorite.get(i)+",";}
		        		edit.putString("emratsave", pemrerruaj);  
		        		edit.putString("linqetsave", plinkruaj);
		        		edit.putString("fototsave", plinkruaj);
		        		edit.commit();																				
				         Toast.makeText(getApplicationContext(),"Ju e shtuat kanalin '"+"'"+separated[1]+"'"+"' n\u043f\u0457\u0405 kategorin\u043f\u0457\u0405 FAVORITE", 1).show();
			          }	   
			          
                 
			        // Returning true consumes the press, so no normal click follows it.
			        return true;
			      }
			    });
		}
		
		
		
		
		catch (Exception e) {
	    	    	
 	        Log.e("Error", e.getMessage());
  			e.printStackTrace();
  		}
		}
	
	/**
	 * Builds one Product per entry in emrim3u and binds them to the grid. A tap plays the channel
	 * according to the stored mode, and a long press toggles it in the favorites under the keys
	 * ending in 1. It must run after emrim3u, fotom3u and linkum3u are filled.
	 */
	public void kanaletmefoto()

	{  
		
		products = new ArrayList<Product>();    		
	    for(int i=0;i<emrim3u.size();i++)
	      { 
        // Only picture URLs that end in ".jpg" or ".png" are used. Others, including the "skafoto"
        // marker from fotokthevler, get the fixed default icon.
        if(fotom3u.get(i).endsWith(".jpg")||(fotom3u.get(i).endsWith(".png")))
	      products.add(new Product(emrim3u.get(i),fotom3u.get(i)));   
        else
        	products.add(new Product(emrim3u.get(i),"http://media.example/iptvpanel/m3uikon.jpg"));
	      }    
	
    		gvProducts = (GridView) findViewById(R.id.grid_products);
    		// A new adapter is made on each call, so the grid always shows the current product
    		// list.
    		adapterProducts = new ProductListAdapterWithCache(this, products);
    		gvProducts.setAdapter(adapterProducts);
    		
    	    gvProducts.setOnItemClickListener(new OnItemClickListener()
				{
			      public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			      {
			    	  // Same dispatch as the list view, with an extra "web" mode that opens the
			    	  // link in Webbrowser.
			    	  mxy = stringuperm3u;       		  
			    		  afatikohor();	      
			    	  	
			    	  
			    
			    	  if(mxy.equals("youtube"))
			    	  {
			    		  youtube(linkum3u.get(position)); 
			    	  }
			    	  else
				    	  if(mxy.equals("youtubepl"))
				    	  {
				    		  youtubeplaylist(linkum3u.get(position)); 
				    	  }
			    	  else
				    	  if(mxy.equals("web"))
				    	  {   
				    		  Intent intent = new Intent(MyActivityGrid3.this, Webbrowser.class);
				    		  intent.putExtra("url",linkum3u.get(position));
				    		  startActivity(intent);
				    	  } 
			    	  else
			    	  if(mxy.equals("film"))
			    	  {   
			    		  Intent intent = new Intent(MyActivityGrid3.this, FViewActivity.class);
			    		  intent.putExtra("url",linkum3u.get(position));
			    		  startActivity(intent);
			    	  } 
			    	  else
			    	  if(mxy.equals("ijk"))
			    	  {
			    		  // Position is 0-based, and the numbered name and link lists go along so
			    		  // the player activity has the whole category.
			    		  Intent intent = new Intent(MyActivityGrid3.this, VideoActivity.class);
			    		  intent.putExtra("url",linkum3u.get(position)); 
			    		  intent.putExtra("numrikanalit",""+ position); 
			    		  intent.putExtra("emrikategoris",""+emrikategoris); 	    		       		  
			    		  
			    		    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid3.this);    
					 		Editor edit = sp.edit();
					 		edit.putString("pref.player", "2");
					    	 edit.commit();
					    	  
			    		  intent.putStringArrayListExtra("emrim3u1", emrim3u);
			    		  intent.putStringArrayListExtra("linkum3u1", linkum3u);
			    		  startActivity(intent);
			    		  
			    	  }
			    	  else
			    	  if(mxy.equals("ijkx"))
			    	  {
			    		  Intent intent = new Intent(MyActivityGrid3.this, VideoActivity.class);
			    		  intent.putExtra("url",linkum3u.get(position)); 
			    		  intent.putExtra("numrikanalit",""+ position); 
			    		  intent.putExtra("emrikategoris",""+emrikategoris); 	    		       		  
			    		  
			    		    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid3.this);    
					 		Editor edit = sp.edit();
					 		edit.putString("pref.player", "3");
					    	 edit.commit();
					    	  
			    		  intent.putStringArrayListExtra("emrim3u1", emrim3u);
			    		  intent.putStringArrayListExtra("linkum3u1", linkum3u);
			    		  startActivity(intent);
			    		  
			    	  }
			    	  else if(mxy.equals("vlc")) {
				    		try{
				    			
				    		    Intent i = new Intent(Intent.ACTION_VIEW);
				    		    i.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
				    		    i.setData(Uri.parse(linkum3u.get(position))); 
				    		    startActivity(i);
				    		}catch (ActivityNotFoundException e) {
				    		    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=org.videolan.vlc");
				   		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    		   startActivity(intent);
				    		}
				    		  }
			    	  else if(mxy.equals("njoftim"))
			    	  {
			    		  
			    	      njoftim(linkum3u.get(position));  
			    	  }
			    	  else if(mxy.equals("aplayer"))
			    	  {
			    		  			 				    		  	
		    		  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid3.this);
		    		  Editor edit = sp.edit();
			    	  edit.putString("urlja", linkum3u.get(position));  
			    	  edit.putString("emri", emrim3u.get(position));
                      edit.commit();
			    		Intent intent = new Intent(MyActivityGrid3.this, Aplayer.class); intent.putStringArrayListExtra("emrim3u1", emrim3u); intent.putStringArrayListExtra("linkum3u1", linkum3u);
			    		startActivity(intent);
			    	  }
			    	  else
			    	  {  
			    		  // Fallback player launch, used for any mode not matched above.
			    		  String urlmx = linkum3u.get(position);
			    		  Intent adIntent = new Intent(Intent.ACTION_VIEW);
			    		  adIntent.setComponent(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
			    		  if(!useragent.equals("jo"))
			    			  adIntent.setData(Uri.parse(urlmx+usg+useragent));
			    		  else
			    			  adIntent.setData(Uri.parse(urlmx));
			    		  Intent proIntent = new Intent(Intent.ACTION_VIEW);
			    		  adIntent.putExtra("secure_uri", true);
			    		  proIntent.setComponent(new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"));
			    		  if(!useragent.equals("jo"))
			    			  proIntent.setData(Uri.parse(urlmx+usg+useragent));
			    		  else
			    			  proIntent.setData(Uri.parse(urlmx));
			    		  proIntent.putExtra("secure_uri", true);
			    		     
			    		  // The first package wins when both are installed.
			    		  if(isPackageExisted("com.mxtech.videoplayer.ad"))
			    		  {
			    			  startActivity(adIntent);
			    		  }
			    		  else if(isPackageExisted("com.mxtech.videoplayer.pro")){
			    			  startActivity(proIntent);
			    		  } else{
			    			  
			    			  AlertDialog.Builder builder = new AlertDialog.Builder(MyActivityGrid3.this);
			    			    builder.setMessage("To watch channels please instal MXplayer from PlayStore");
			    			    builder.setCancelable(true);
			    			    builder.setPositiveButton(
			    			        "Yes",
			    			        new DialogInterface.OnClickListener() {
			    			            public void onClick(DialogInterface dialog, int id) {
			    			                Intent intent = new Intent(Intent.ACTION_VIEW);
			    			                 intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
			    				   		  startActivity(intent);
			    			            }
			    			        });
			    			    builder.setNegativeButton(
			    			        "No",
			    			        new DialogInterface.OnClickListener() {
			    			            public void onClick(DialogInterface dialog, int id) {
			    			            }
			    			        });
			    			    AlertDialog alert11 = builder.create();
			    			    alert11.show();
			    			  
			    		  } 
			    	 
			    		 
			    	  }
			    	
			      }

					public void onItemClick1(AdapterView<?> parent, View v,
							int position, long id) {
						
					}
				});
    	    // Writes "emratsave1", "linqetsave1" and "fototsave1", the keys the FAVORITE branch of
    	    // kateogorit reads, so channels marked here show up there.
    	    gvProducts.setOnItemLongClickListener(new OnItemLongClickListener() 
			{
			      public boolean onItemLongClick(AdapterView<?> parent_view, View view, int position, long id) 
			      {	     
			    	  
 					 emratset =""; linqetset="";  fototsave="";   em1 = null;  li1=null;  fo1=null;
					pemrerruaj =""; plinkruaj=""; pfotoruaj="";
			    	  emrifavorite.clear();
			    	  linqetfavorite.clear();
			    	  fototfavorite.clear();
			    	   
			    	  // An empty name string means no favorites yet, and all three lists stay
			    	  // empty.
			    	  emratset = favoritetsave.getString("emratsave1", "");  
						linqetset = favoritetsave.getString("linqetsave1", "");  
						fototsave = favoritetsave.getString("fototsave1", "");
						if(!emratset.equals("")){
							
						em1 = emratset .split(",");
						li1 = linqetset .split(",");
						fo1 = fototsave .split(",");
				
						
							  
					    for (int i = 0; i < em1.length; i++) 
					      {		   
					    	  emrifavorite.add(em1[i]);
					    	  linqetfavorite.add(li1[i]);
					    	  fototfavorite.add(fo1[i]);
					      }}	
			    	  // Works only on numbered names; an entry without a dot has no second part,
			    	  // and the read of that part fails.
			    	  String[] separated = emrim3u.get(position).toString().split("\\.", 2);  
			    	
			        // Compares by bare name, so two channels with the same name count as one
			        // favorite.
			        if(emrifavorite.contains(separated[1]))
		           {
			        	int index = emrifavorite.indexOf(separated[1]);                                  
			        	emrifavorite.remove(index);  
			        	linqetfavorite.remove(index);
			        	fototfavorite.remove(index);
			        	
			        	SharedPreferences.Editor edit = favoritetsave.edit();
			        	 for(int i=0;i<emrifavorite.size();i++)
			        	   {
			        	    // Each favorite writes one name, link and picture followed by a comma,
			        	    // so the three strings split back to the same length.
			        	    pemrerruaj=pemrerruaj+ emrifavorite.get(i)+","; plinkruaj=plinkruaj+ linqetfavorite.get(i)+","; pfotoruaj=pfotoruaj+ fototfavorite.get(i)+",";
			        	   }
			        	edit.putString("emratsave1", pemrerruaj);  
			        	edit.putString("linqetsave1", plinkruaj);
			        	edit.putString("fototsave1", pfotoruaj);
			        	edit.commit();
					    Toast.makeText(getApplicationContext(),"Ju e hoqet kanalin '"+"'"+separated[1]+"'"+"' nga kategoria FAVORITE", 1).show();
		           }
			         else
			          {
			          emrifavorite.add(separated[1]);  
			        	  linqetfavorite.add(linkum3u.get(position));
			        	  fototfavorite.add(fotom3u.get(position));
				       SharedPreferences.Editor edit = favoritetsave.edit();
				        for(int i=0;i<emrifavorite.size();i++)
		        	   {
		        		pemrerruaj=pemrerruaj+ emrifavorite.get(i)+","; plinkruaj=plinkruaj+ linqetfavorite.get(i)+","; pfotoruaj=pfotoruaj+ fototfavorite.get(i)+",";}
		        		edit.putString("emratsave1", pemrerruaj);  
		        		edit.putString("linqetsave1", plinkruaj);
		        		edit.putString("fototsave1", pfotoruaj);
		        		edit.commit();																				
				         Toast.makeText(getApplicationContext(),"Ju e shtuat kanalin '"+"'"+separated[1]+"'"+"' ne kategorine FAVORITE", 1).show();
			          }	   
			          
                 
			        return true;
			      }
			    });
	
	}
	
	/**
	 * Shows the given text in an alert dialog with one button that only closes it.
	 */
	public void  njoftim(String njoftim )
	{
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
	
	
	/**
	 * Runs the same date check as onCreate: once today is after the stored "data" date, it writes
	 * afati 2. It is called before each channel launch.
	 */
	@SuppressLint("NewApi")
	public void afatikohor()
	{
		Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);

        SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(this);        
        preferences2.getFloat("afati",0);
        // the stored "afati" value is read but not used; af stays 1
        float af = 1;
        if(af==2)
        {
        	Intent intent = new Intent(this, Faqaepare.class);          
        	startActivity(intent);
        }
	    
        SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
        String data = preferences1.getString("data", "10/10/2010");
        
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String dt =df.format(new Date());
        
       
        Date d = null;
        Date datatash = null;
		try {
		d = df.parse(data);
		datatash = df.parse(dt);
	} catch (ParseException e1) {
		
	}
		// A date that fails to parse leaves d or datatash null, and this comparison then throws to
		// the caller.
		if(datatash.after(d))
		{     
			SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = preferences3.edit();  
			editor.putFloat("afati", 2);
			editor.commit();
			
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	
	/**
	 * Touch and fling mark the view busy. Idle clears the flag and calls notifyDataSetChanged so
	 * the grid redraws, which needs adapterProducts to exist already.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				lvBusy = false;
				adapterProducts.notifyDataSetChanged();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				lvBusy = true;
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				lvBusy = true;
				break;
		}
	}

	public boolean isLvBusy() {
		return lvBusy;
	}

	
	/**
	 * Asks PackageManager for the package's info: NameNotFoundException means it is not installed,
	 * and any other result counts as installed.
	 */
	public boolean isPackageExisted(String targetPackage){
        PackageManager pm=getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
	
	/**
	 * Returns the text of the first element with tag sTag under eElement. A missing tag or an
	 * empty element throws a NullPointerException, which the callers' catch blocks handle.
	 */
	private static String getNode(String sTag, Element eElement) {
		  NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		 
	        Node nValue = (Node) nlList.item(0);
		 
		        return nValue.getNodeValue();
		    }
	
	private static String getNode2(String sTag, Element eElement) {
		  NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		 
	        Node nValue = (Node) nlList.item(0);
		 
		        return nValue.getNodeValue();
		    }
	
	/**
	 * Parses the playlist text in str into the shared channel arrays and the deduplicated category
	 * list al, then on the UI thread binds the categories and shows the first playlist category.
	 */
	private class LongOperation1 extends AsyncTask<String, Void, String> 
	{
		  
	  	  
		@Override
		protected String doInBackground(String... params)
		{  
			
			
			// drop blank lines, then read each #EXTINF line with the URL line after it; other # lines are skipped
			String br = str.replaceAll("(?m)^[ \t]*\r?\n", "");
			// Splitting on optional CR and LF handles both line-ending styles.
			String[] tokens = br.split("\\r?\\n");
			 
			
		  // Stops one line early because every EXTINF line needs a later line to hold its URL.
		  for(int i=0;i<tokens.length-1;i++)
	    	   {
		        	if(!tokens[i].startsWith("#EXTINF")) continue;
		        	int j = i + 1;
		        	while (j < tokens.length - 1 && tokens[j].startsWith("#")) j++;

		        	// Example: '#EXTINF:-1 tvg-logo="a.png" group-title="News",Channel One' adds
		        	// category "News", name "Channel One" and logo "a.png". Without a group-title
		        	// the category is "Te tjera".
		        	if(kategoriakthevler(tokens[i]).equals(""))
		        	{   
		        		katee=katee+"Te tjera"+",";
		        	} 
		        	
		        	else
		        	katee=katee+kategoriakthevler(tokens[i])+",";
		        	emrat= emrat+emrikthevler(tokens[i])+",";   
		        	url= url+tokens[j]+",";
		        	fotot= fotot+fotokthevler(tokens[i])+",";
		      	   	
		        	}
		        
	        	kategoriaemrat = katee.split(",");
	    		urltek = url.split(",");
	  	    	emrattek = emrat.split(",");
	  	    	 fototek = fotot.split(",");
	  	   
	  	   
	  	  
	  	    	
	  	     // Arrays.asList gives a fixed-size list, so the values are copied into an ArrayList
	  	     // that allows removal.
	  	     List<String> tmpList = Arrays.asList(kategoriaemrat);
	  	     al = new ArrayList<String>();
	  	     for(int i = 0; i < tmpList.size(); i++)
	  	     {	     	 
	  	     	 
	  	     	al.add(tmpList.get(i));
	  	     }
	  	     
	  	     Object[] st = al.toArray();
	  	     
	  	   // remove duplicate categories
	  	   for (Object s : st) {
	  	       if (al.indexOf(s) != al.lastIndexOf(s)) {
	  	       	al.remove(al.lastIndexOf(s));
	  	       }
	  	   }

			return "Executed";
		} 
		
		@Override
		protected void onPostExecute(String result)
		{  
			kateogorit();
			 
			
			// Index 1 is the category of the first channel, the first entry after the FAVORITE
			// slot, so a playlist with no channels has no index 1 and this fails.
			for (int i = 0; i < kategoriaemrat.length; i++) 
		      {		   
				if(kategoriaemrat[i].equals(kategoriaemrat[1]))
			     {
				emrim3u.add(emrattek[i]);
				fotom3u.add(fototek[i]);
				linkum3u.add(urltek[i]);
				}
			 	           }
			 // Remembered as the current category for the player extras.
			 emrikategoris = kategoriaemrat[1].toString();
	   		 
			for (int q = 0; q < emrim3u.size(); ++q) {
		          emrim3u.set(q, (q+1) +"."+ emrim3u.get(q));
			}
			kanaletmefoto();
			
		}
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected void onProgressUpdate(Void... values) {}
	}
	
	/**
	 * Downloads the playlist text from the URL given to execute and passes it on to
	 * LongOperation1. On failure it shows an error toast instead.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> 
	{
		  
		/**
		 * Each task has its own client, and a task instance runs only once.
		 */
		private final HttpClient Client = new DefaultHttpClient();
		  	  
		private String Error = null;

		@Override
		protected void onPreExecute() {}
		@Override
		protected Void doInBackground(String... urls)
		{
			try { 
		      	  HttpGet httpget = new HttpGet(urls[0]);
		      	  ResponseHandler<String> responseHandler = new BasicResponseHandler();
		      	  // BasicResponseHandler returns the body as a string and throws
		      	  // HttpResponseException, a ClientProtocolException, for status codes of 300 and
		      	  // above, so error pages count as failures.
		      	  Content = Client.execute(httpget, responseHandler);
		      	} 
				  catch (ClientProtocolException e) { Error = e.getMessage(); cancel(true); } 
			      catch (IOException e) { Error = e.getMessage(); cancel(true); }
			 return null;
		} 
		
		// a failed download cancels the task: its error is shown as onPostExecute shows it
		@Override
		protected void onCancelled()
		{
			onPostExecute(null);
		}
		
		@Override
		protected void onPostExecute(Void unused)
		{
			 if (Error != null) {
					Toast.makeText(getApplicationContext(),"Error, Database not downloaded. Please try again later.", 1).show();
				}
			 else{
			  		  // The body goes through the shared str field because LongOperation1 reads it
			  		  // from there and not from its parameters.
			  		  str = Content;
			  		
			  		new  LongOperation1().execute("");
			 }
		}
		
	  }
	
	   /**
	    * Loads categories from XML: each <kategoria> gives a name, a link and an order value. It
	    * then lists the categories and starts DownloadXML on the first category's link.
	    */
	   private class DownloadXML1 extends AsyncTask<String, Void, Void> 
	  
	   {

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        
		    }
		    @Override
		    protected Void doInBackground(String... Url) {
		        
		        try {
		        	// Only spaces are escaped; other characters in the URL go through as they are.
		        	String paspace = Url[0].replaceAll(" ", "%20");
		        	
		        	 URL url = new URL(paspace);
		        
		            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		            DocumentBuilder db = dbf.newDocumentBuilder();
		            Document doc = db.parse(new InputSource(url.openStream()));
		            doc.getDocumentElement().normalize();
		             // If anything above fails, nodelist1 stays unset, and the loop in
		             // onPostExecute throws into its own catch.
		             nodelist1 = doc.getElementsByTagName("kategoria");
		     

		        } catch (Exception e) {
		      	    	
 	  
  	        Log.e("Error", e.getMessage());
  			e.printStackTrace();
  		}
		        return null;
		    }

		    @Override
		    protected void onPostExecute(Void args) 
		    {
		 
		    		  
		    	 
		    	try{	    	
		       for (int temp = 0; temp < nodelist1.getLength(); temp++) {
		    		   
		           Node nNode = nodelist1.item(temp);
 
			        
			            if (nNode.getNodeType() == Node.ELEMENT_NODE) 
			            {
			 
			               Element eElement = (Element) nNode;
			          
			               
       // These accumulators start empty or with "FAVORITE,", so after the split kategoriaurl[0] is
       // the first category's link while kategoriaemrat[0] is FAVORITE.
       katee= katee+getNode2("emri", eElement)+",";   
       kateurl= kateurl+getNode2("linku", eElement)+",";
       radhitja= radhitja+getNode("radhitja", eElement)+",";	
			        }
			        }
		    	 
		    	kategoriaurl = kateurl.split(",");
		    	radhitja1 = radhitja.split(",");	   
		    	kategoriaemrat = katee.split(",");
		    	
		    // Numbers with a dot and a space, so "News" becomes "2. News" when FAVORITE is first.
		    for(int i=0;i<kategoriaemrat.length;i++)
		    	 {kategoriaemrat[i]=(i+1)+". "+kategoriaemrat[i];}

		    kateogorit();
		    	 // The first category's link gets the query suffix from buffering before it is
		    	 // fetched.
		    	 new DownloadXML().execute(kategoriaurl[0]+buffering());
		    
		    	}
		    	catch (Exception e) {
			    	    	
	 	        Log.e("Error", e.getMessage());
	  			e.printStackTrace();
	  		}
		    }
		   }

	    /**
	     * Loads the channels of one category from XML. Each <kanali> gives a name, a link, a
	     * picture and a play value, appended to the same comma accumulators that the playlist
	     * parser uses.
	     */
	    private class DownloadXML extends AsyncTask<String, Void, Void> 
		  
		   {

			    @Override
			    protected void onPreExecute() {
			        super.onPreExecute();
			        
			    }
			    @Override
			    protected Void doInBackground(String... Url) {
			        
			        try {
			        	String paspace = Url[0].replaceAll(" ", "%20");
			        	
			        	 URL url = new URL(paspace);
			        
			            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			            DocumentBuilder db = dbf.newDocumentBuilder();
			            Document doc = db.parse(new InputSource(url.openStream()));
			            doc.getDocumentElement().normalize();
			             nodelist = doc.getElementsByTagName("kanali");
			     

			        } catch (Exception e) {
			      	    	
	 	  
	  	        Log.e("Error", e.getMessage());
	  			e.printStackTrace();
	  		}
			        return null;
			    }

			    @Override
			    protected void onPostExecute(Void args) 
			    {
			 
			    	try{
			       for (int temp = 0; temp < nodelist.getLength(); temp++) {
			    		   
			           Node nNode = nodelist.item(temp);
 
				        
				            if (nNode.getNodeType() == Node.ELEMENT_NODE) 
				            {
				 
				               Element eElement = (Element) nNode;
				          
		       emrat= emrat+getNode("emri", eElement)+",";   
		       url= url+getNode("linku", eElement)+",";
		       fotot= fotot+getNode("fotografia", eElement)+",";		      	   	
			       mxyou= mxyou+getNode("ply", eElement)+",";
				        }
				        } 
				        
			       	// emrattek is numbered as "1. ", "2. " and so on, starting at the empty slot
			       	// from the leading comma.
			       	urltek = url.split(",");
			    	emrattek = emrat.split(",");
			    
			    	
			    	 for(int q=0;q<emrattek.length;q++)
			    	    	emrattek[q] = (q+1)+ ". "+emrattek[q];
		    
			    	 
				   kanaletmefoto();
			    	}
			    	catch (Exception e) {
			    		
		 	        Log.e("Error", e.getMessage());
		  			e.printStackTrace();
		  		}
			       
			 }
		   }

	  // replaces each letter of arr in place using a fixed letter substitution
	  public void bufferingplayer() 
		{
			
				
				// Each position is changed at most once per call because of the else-if chain, so
				// a letter that was already replaced is not replaced again in the same pass. arr
				// must be set before the call.
				for(int i=0;i<arr.length;i++)
				{
					if(arr[i]=='p')
					{		
						arr[i]='a';
						}
					else
						if(arr[i]=='v')
						{		
							arr[i]='b';
							}
						else 
							if(arr[i]=='b')
							{		
								arr[i]='c';
								}
							else if(arr[i]=='m')
							{		
								arr[i]='d';
								}
							else if(arr[i]=='c')
							{		
								arr[i]='e';
								}
							else if(arr[i]=='w')
							{		
								arr[i]='f';
								}
							else if(arr[i]=='a')
							{		
								arr[i]='g';
								}
							else if(arr[i]=='e')
							{		
								arr[i]='h';
								}
							else if(arr[i]=='f')
							{		
								arr[i]='i';
								}
							else if(arr[i]=='z')
							{		
								arr[i]='j';
								}
							else if(arr[i]=='g')
							{		
								arr[i]='k';
								}
							else if(arr[i]=='x')
							{		
								arr[i]='l';
								}
							else if(arr[i]=='h')
							{		
								arr[i]='m';
								}
							else if(arr[i]=='i')
							{		
								arr[i]='n';
								}
							else if(arr[i]=='j')
							{		
								arr[i]='o';
								}
							else if(arr[i]=='k')
							{		
								arr[i]='p';
								}
							else if(arr[i]=='l')
							{		
								arr[i]='q';
								}
							else if(arr[i]=='n')
							{		
								arr[i]='r';
								}
							else if(arr[i]=='o')
							{		
								arr[i]='s';
								}
							else if(arr[i]=='q')
							{		
								arr[i]='t';
								}
							else if(arr[i]=='r')
							{		
								arr[i]='u';
								}
							else if(arr[i]=='s')
							{		
								arr[i]='v';
								}
							else if(arr[i]=='t')
							{		
								arr[i]='w';
								}
							else if(arr[i]=='u')
							{		
								arr[i]='x';
								}
							else if(arr[i]=='d')
							{		
								arr[i]='y';
								}
							else if(arr[i]=='y')
							{		
								arr[i]='z';
								}
				}
				
		}
	  
	  /**
	   * Builds a query suffix such as "&udb=a&pdb=b" from the stored preference values; the values
	   * are not URL-encoded.
	   */
	  public String buffering()
		{ 
				 
				
				return "&udb="+udb+"&pdb="+pdb;
			
		}
	  
	  /**
	   * Returns the text of the last group-title="..." attribute in the line, or "" when there is
	   * none. An exception gives "Te tjera".
	   */
	  public String  kategoriakthevler(String kate )
	  {
		  
		
	         try
	         {  
	        	 vleraekthyer = "";
	        	 String pattern1 = "group-title=\"";
	         String pattern2 = "\"";
	        
	         Pattern p = Pattern.compile(Pattern.quote(pattern1)+"(.*?)"+Pattern.quote(pattern2));
	         Matcher m = p.matcher(kate); 
	          while (m.find()) {
	           vleraekthyer = m.group(1);
	          }
	          return vleraekthyer;
	         }
	         catch(Exception e)
	         {
	        	 return "Te tjera";
	         }
	  }
	  
	  /**
	   * Returns the text after the last comma, which is the channel name on an EXTINF line; a line
	   * without a comma is returned whole.
	   */
	  public String  emrikthevler(String emri )
	  {
	         String[] pattern1 = emri.split(",");
	         return pattern1[pattern1.length-1];
	         
	  }
	  
	  
	  
	  /**
	   * Returns the last tvg-logo="..." value, or "skafoto" when there is none or matching fails.
	   * kanaletmefoto then swaps that marker for the default icon.
	   */
	  public String  fotokthevler(String foto )
	  {
		  try
		  {
	
		String vleraekthyer ="";
		 String pattern1 = "tvg-logo=\"";
        String pattern2 = "\"";
       
        Pattern p = Pattern.compile(Pattern.quote(pattern1)+"(.*?)"+Pattern.quote(pattern2));
        Matcher m = p.matcher(foto);			
         while (m.find()) {
          vleraekthyer = m.group(1);
         }
        if(vleraekthyer.equals(""))
        {
        	vleraekthyer="skafoto";
        }
         return vleraekthyer;
		  }
		  catch(Exception e)
		  {
			  return "skafoto";
		  }
        
 }	 

	  
	  /**
	   * Each digit key from 0 to 9 adds its digit to nrkanalit and updates the on-screen number;
	   * every other key gets the default handling.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
	        switch (keyCode) 
	        {
	        	case KeyEvent.KEYCODE_0:       
		            nrkanalit = nrkanalit + "0";            
		            numrikanalitmerngatelekomanda();
		            
		            return true;
	        	
	        	case KeyEvent.KEYCODE_1:
	  
	            nrkanalit = nrkanalit + "1";            
	            numrikanalitmerngatelekomanda();
	            return true;	    
	       	
	        case KeyEvent.KEYCODE_2:
	  
	            nrkanalit = nrkanalit + "2";            
	            numrikanalitmerngatelekomanda();
	           
	            return true;	 
	       	
	        case KeyEvent.KEYCODE_3:
	  
	        	nrkanalit = nrkanalit + "3";            
	        	numrikanalitmerngatelekomanda();
	           
	            return true;	
	       	
	        case KeyEvent.KEYCODE_4:
	  
	            nrkanalit = nrkanalit + "4";            
	            numrikanalitmerngatelekomanda();
	          
	            return true;	           
	        
	        case KeyEvent.KEYCODE_5:
	  
	            nrkanalit = nrkanalit + "5";            
	            numrikanalitmerngatelekomanda();
	            return true;	     
		
	        case KeyEvent.KEYCODE_6:
	  
	            nrkanalit = nrkanalit + "6";            
	            numrikanalitmerngatelekomanda();
	          
	            return true;	   
	          
	        	
	        case KeyEvent.KEYCODE_7:
	  
	            nrkanalit = nrkanalit + "7";            
	            numrikanalitmerngatelekomanda();
	          
	            return true;	  
	        	
	            
	        	
	        case KeyEvent.KEYCODE_8:
	  
	        	nrkanalit = nrkanalit + "8";            
	        	numrikanalitmerngatelekomanda();
	          
	            return true;	 
	        	
	        case KeyEvent.KEYCODE_9:
	  
	        	nrkanalit = nrkanalit + "9";            
	            numrikanalitmerngatelekomanda();
	            
	            return true;	 
            default:
                return super.onKeyDown(keyCode, event);

	        }
	        }
	        
	  
/**
 * Shows the typed number in a large toast. The first digit also starts a 3-second timer, and later
 * digits only refresh the toast until the timer ends.
 */
public void numrikanalitmerngatelekomanda(){
	if(isRunning)
	{
		Toast toast = Toast.makeText(MyActivityGrid3.this, nrkanalit, Toast.LENGTH_SHORT);
		 // The try lets a toast without a view be skipped at this step.
		 try { toast.getView().isShown();

		     toast.setText(nrkanalit);
		 } catch (Exception e) {
		 }
		 
		 TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
	        v.setTextSize(30);
		 toast.show();
	}
	else
	{
	
		Toast toast = Toast.makeText(MyActivityGrid3.this, nrkanalit, Toast.LENGTH_SHORT);
		 try { toast.getView().isShown();

		     toast.setText(nrkanalit);
		 } catch (Exception e) {
		 }
		 
		 TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
	        v.setTextSize(30);
		 toast.show();
	        
	    // after 3 seconds without further digits, open the typed channel number
	    mCountDown=new CountDownTimer(3000,100) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// The first tick comes right after start, so isRunning turns true almost at once.
				isRunning = true;
			
				
				
				
			}
			
			@Override
			public void onFinish() {
				isRunning = false;
				
				// A number that parses to 0, such as "0" or "00", is dropped without opening
				// anything.
				if(Integer.parseInt(nrkanalit)==0)
				{
					nrkanalit="";
				}
				else
				{
				// The number is 1-based. Example: "12" with 20 channels opens index 11. This path
				// always opens VideoActivity, whatever the stored mode.
				if(Integer.parseInt(nrkanalit)<=emrim3u.size())

	    	  {
	    		  Intent intent = new Intent(MyActivityGrid3.this, VideoActivity.class);
						  intent.putExtra("url",linkum3u.get(Integer.parseInt(nrkanalit)-1)); 
						  intent.putExtra("numrikanalit",""+ (Integer.parseInt(nrkanalit)-1)); 
			    		  intent.putExtra("emrikategoris",""+emrikategoris);  
	    			      intent.putStringArrayListExtra("emrim3u1", emrim3u);
	    			      intent.putStringArrayListExtra("linkum3u1", linkum3u);
		    		      startActivity(intent);
		    		      nrkanalit="";
	    }
	    else 
	    {      
	    	// A number above the channel count only shows a toast and clears the digits.
	    	Toast toast2 = Toast.makeText(MyActivityGrid3.this, "Ky kanal nuk egziston", Toast.LENGTH_SHORT);

	        TextView v = (TextView) toast2.getView().findViewById(android.R.id.message);
	        v.setTextSize(25);
	        toast2.show();
	    	nrkanalit="";   
	    	}
				}
				
			}
		}.start();
		
	}
}


/**
 * Downloads an image from a URL off the UI thread and sets it as the background of relativeLayout.
 * A failed download sets a null background.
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
    protected Drawable doInBackground(String... urls) {

            // The content of the URL is taken as an InputStream, and try-with-resources closes it
            // after decoding.
            try (InputStream is = (InputStream) this.fetch(this.imageUrl)) {

               // Drawable.createFromStream returns null when the data cannot be decoded.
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
     * URL.getContent opens the connection and returns whatever object the platform's content
     * handler gives for the resource.
     */
    private Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        super.onPostExecute(result);
        
        // Runs on the UI thread, so the view can be changed here; a null result removes the
        // background.
        relativeLayout.setBackgroundDrawable(result);
    }

}

}
