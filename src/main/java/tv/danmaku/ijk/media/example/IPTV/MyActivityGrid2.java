/*
 * Shows a two-level IPTV browser: a list of categories and a grid of channels for the chosen one,
 * both loaded as XML over the network. onCreate reads saved settings, may ask for a password, and
 * starts DownloadXML1 on the category feed. DownloadXML1's result fills the category arrays,
 * builds the list through kateogorit and loads the first category's channels with DownloadXML.
 * DownloadXML fills the channel arrays (names, links, photos, player type), which kanaletmefoto
 * turns into the grid, and a grid tap picks a player from the channel's type. Every feed URL gets
 * the stored database credentials appended by buffering(), and the fields carry state between
 * these steps.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeIntents;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tv.danmaku.ijk.media.example.R;

/**
 * Implements the scroll listener to track whether a list is moving (see lvBusy).
 */
public class MyActivityGrid2 extends Activity implements AbsListView.OnScrollListener {
	String Content, Content1;
	GridView gvProducts = null;
	List products;
	ProductListAdapterWithCache adapterProducts;
	NodeList nodelist;
	NodeList nodelist1;
	ProgressDialog pDialog, pDialog1;
	/**
	 * Parallel arrays rebuilt by splitting the comma-joined strings below: fototek, emrattek,
	 * urltek and mxy hold one entry per channel at the same index, and kategoriaemrat and
	 * kategoriaurl hold one entry per category.
	 */
	String[] fototek,emrattek, urltek, kategoriaemrat, kategoriaurl, mxy;
	String[] k, kategorit, s;
	String passi;
	/**
	 * radhitja1 has one entry per category; radhitja2 is the tapped category's entry split on '-'.
	 */
	String[] radhitja1,radhitja2;
	String passink;
	/**
	 * Comma-joined accumulators: each parsed element adds its value plus a trailing comma, and
	 * split(",") later drops the final empty piece, so "A,B," yields two entries.
	 */
	String radhitja="",fotot="";
	String url="",emrat="",katee = "", kateurl = "",mxyou = "";
	/**
	 * Index of the last tapped category, kept so the password dialog's later callback still knows
	 * which category to load.
	 */
	int klposition;
	ListView listView;
	char[] arr;
	TextView tx, textview;
	/**
	 * Names and links of only the aplayer channels, comma-joined in grid order, handed to
	 * PlayerVet through preferences.
	 */
	String emratperteplayeri="",urlperteplayeri="";
	String urlplayerit, kateemri, udb, pdb;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_grid);
	
				try {
					Settings.Global.getInt(getContentResolver(), "auto_time", 0);
					// All settings come from the default shared preferences: the player feed URL,
					// the access password, the category title, and the database user and password
					// that buffering() appends.
					SharedPreferences pf1 = PreferenceManager
							.getDefaultSharedPreferences(this);
					urlplayerit = pf1.getString("urljaplayerit", "");
					SharedPreferences pf = PreferenceManager
							.getDefaultSharedPreferences(this);
					passi = pf.getString("passi", "pa");
					SharedPreferences pf2 = PreferenceManager
							.getDefaultSharedPreferences(this);
					kateemri = pf2.getString("emrikate", "");
					
					SharedPreferences pf11 = PreferenceManager
							.getDefaultSharedPreferences(this);
					udb = pf11.getString("userpassdb", "");
					SharedPreferences pf12 = PreferenceManager
							.getDefaultSharedPreferences(this);
					pdb = pf12.getString("puserpassdb", "");
					
					setTitle(kateemri);
					// A stored password of "pa" skips the prompt; otherwise the categories load
					// only after the typed text equals the stored value, and a wrong entry or
					// Mbyll closes the activity.
					if(passi.equals("pa")){
						new DownloadXML1().execute(urlplayerit + buffering());
					} else {
						LayoutInflater li = LayoutInflater.from(this);
						View promptsView = li
								.inflate(R.layout.prompt, null);

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								this);

						// set prompt.xml to alertdialog builder
						alertDialogBuilder.setView(promptsView);

						final EditText userInput = (EditText) promptsView
								.findViewById(R.id.userInput);

						// set dialog buttons
						alertDialogBuilder
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												
												final String n1=userInput.getText().toString();
												// Exact, case-sensitive comparison; on success the
												// same download as the no-password path starts.
												if (passi.equals(n1)) {
													Toast.makeText(
															MyActivityGrid2.this
																	.getApplicationContext(),
															"Sakte", Toast.LENGTH_LONG)
															.show();
													new DownloadXML1().execute(urlplayerit + buffering());
												} else {
													Toast.makeText(
															MyActivityGrid2.this
																	.getApplicationContext(),
															"Gabim", Toast.LENGTH_LONG)
															.show();
													finish();
												}
											
											}
										})
								.setNegativeButton("Mbyll",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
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
					SharedPreferences pf31 = PreferenceManager
							.getDefaultSharedPreferences(this);
					// the stored value is read but not used for the check
					pf31.getFloat("afati", 0);
					float afati1 = 1.0F;
					if(afati1==2.0){
						Intent intent = new Intent(this, Faqaepare.class);
						startActivity(intent);
					}
					
					SharedPreferences pf222 = PreferenceManager
							.getDefaultSharedPreferences(this);
					String data = pf222.getString("data", "10/10/2010");
					
					// Formatting today and parsing it back drops the time of day, so the
					// comparison below works on whole days only.
					SimpleDateFormat curFormater = new SimpleDateFormat(
							"dd/MM/yyyy");
					String s=curFormater.format(new Date());
					Date date1 = null;
					Date date2 = null;
					try {
						date1 = curFormater.parse(data);
						date2 = curFormater.parse(s);
					} catch (ParseException e1) {
					}
					
					//CHECKING DATE
					if (date2.after(date1)) {
						// Reached only when today is strictly later than the stored day; the same
						// day leaves afati unchanged.
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(this);
		
								SharedPreferences.Editor editor = preferences.edit();
								editor.putFloat("afati", 2);
								editor.commit();
					}
				} catch (Exception e) {
					// Any exception from the setup above ends here with a toast, and the activity
					// stays open.
					Toast.makeText(this, "Gabim gjate shkarkimit te kategorive kontakto adminin", Toast.LENGTH_LONG)
							.show();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			
				

	}
	
	/**
	 * Fills listView1 with the numbered category names and makes each tap reload the grid for that
	 * category. A category whose radhitja entry splits on '-' into exactly three parts, such as
	 * "2-a-xyz", is guarded by its third part ("xyz"); any other entry, such as "2", counts as
	 * open. Before loading, the channel accumulators and the two player preferences are cleared,
	 * so the new category's channels are not appended to the old ones.
	 */
	public void kateogorit() {
		try {
			listView = (ListView) findViewById(R.id.listView1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_list_item_1, android.R.id.text1, kategoriaemrat);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		          @Override
		          public void onItemClick(AdapterView<?> parent, View view,
		              int position, long id) {
		            klposition=position;
		            radhitja2 = radhitja1[position].split("-");
		            if(radhitja2.length==3){
		            	passink = radhitja2[2];
		            } else {
		            	passink = "pass";
		            } 
		          
		            url = "";
		            emrat = "";
		            katee = "";
		            fotot = "";
		            kateurl = "";
		            mxyou = "";
		            urlperteplayeri="";
		            emratperteplayeri="";
		            
		        	SharedPreferences preferences6 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid2.this);
		        	SharedPreferences.Editor editor6 = preferences6.edit();
		        	editor6.putString("urlperteplayeri", "");
		        	editor6.commit();		        	
		        	SharedPreferences preferences7 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid2.this);
		        	SharedPreferences.Editor editor7 = preferences7.edit();
		        	editor7.putString("emriperteplayeri", "");
		        	editor7.commit();		        	
		            if(passink.equals("pass")){
		            	// Open categories load at once, using the URL at the tapped index.
		            	new DownloadXML().execute(kategoriaurl[position] + buffering());
		            } else {
		            	LayoutInflater li = LayoutInflater.from(MyActivityGrid2.this);
						View promptsView = li
								.inflate(R.layout.prompt, null);

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								MyActivityGrid2.this);

						// set prompt.xml to alertdialog builder
						alertDialogBuilder.setView(promptsView);

						final EditText userInput = (EditText) promptsView
								.findViewById(R.id.userInput);

						// set dialog buttons
						alertDialogBuilder
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												
												final String n1=userInput.getText().toString();
												if (passink.equals(n1)) {
													Toast.makeText(
															MyActivityGrid2.this
																	.getApplicationContext(),
															"Sakte", Toast.LENGTH_LONG)
															.show();
													// klposition holds the index saved when the category
													// was tapped, before this dialog was shown.
													new DownloadXML().execute(kategoriaurl[klposition] + buffering());
												} else {
													Toast.makeText(
															MyActivityGrid2.this
																	.getApplicationContext(),
															"Gabim", Toast.LENGTH_LONG)
															.show();
													// A wrong password only closes this dialog; unlike
													// the start-up prompt it does not finish the
													// activity.
													dialog.cancel();
												}
											
											}
										})
								.setNegativeButton("Mbyll",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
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
		        });
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		
	}

	private void setListAdapter(ArrayAdapter<String> adapter) {
		
	}
	
	
	/**
	 * Downloads and parses the category feed in the background, then on the UI thread turns its
	 * kategoria elements into the category arrays.
	 */
	private class DownloadXML1 extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... Url) {
			try {
				
				// Only spaces are percent-encoded; every other character in the URL passes through
				// as given.
				String paspace=Url[0].replaceAll(" ", "%20");
				URL url = new URL(paspace);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				try {
					// Rejects any document with a DOCTYPE; a parser that lacks this feature throws
					// here, and that is ignored so parsing still goes ahead.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				// normalize merges adjacent text nodes, so getNode can read an element's whole
				// text from its first child.
				doc.getDocumentElement().normalize();
				nodelist1 = doc.getElementsByTagName("kategoria");
			} catch (Exception e) {
				// nodelist1 keeps its earlier value, null on the first load, so onPostExecute's
				// loop throws and shows the category error toast.
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			try {

				// Only element nodes are read; a kategoria missing emri, linku or radhitja makes
				// the lookup throw into the catch below.
				for (int temp = 0; temp < nodelist1.getLength(); temp++) {
					
					Node nNode = nodelist1.item(temp);

					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						
						Element eElement = (Element) nNode;
						
						
						katee = katee
								+ getNode2("emri", eElement) + ",";
						kateurl = kateurl+ getNode2("linku", eElement) + ",";
						radhitja = radhitja + getNode("radhitja", eElement) + ",";
						
					}
				}

				// For two categories "News,Sport," becomes two entries, while an accumulator left
				// empty gives one empty entry.
				kategoriaurl = kateurl.split(",");
				radhitja1 = radhitja.split(",");
				kategoriaemrat = katee.split(",");
				
				// Numbers names for display from 1, e.g. "News" at index 0 becomes "1. News".
				for(int a=0;a<kategoriaemrat.length;a++){
					kategoriaemrat[a] = (a+1) + ". " + kategoriaemrat[a];
				}
				
				kateogorit();
				// a category behind a password opens only from its item, which asks for the password
				if (radhitja1[0].split("-").length != 3) {
					new DownloadXML().execute(kategoriaurl[0] + buffering());
				}
	
			} catch (Exception e) {
				Toast.makeText(MyActivityGrid2.this, "Gabim gjate shkarkimit te kategorive kontakto adminin", Toast.LENGTH_LONG).show();
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Same download and parse as DownloadXML1, but reading kanali elements, whose values become
	 * the channel grid.
	 */
	private class DownloadXML extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... Url) {
			try {
				
				String paspace=Url[0].replaceAll(" ", "%20");
				URL url = new URL(paspace);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				nodelist = doc.getElementsByTagName("kanali");
			} catch (Exception e) {
				// Clearing nodelist makes onPostExecute fail into its catch instead of redrawing
				// channels from an earlier download.
				nodelist = null;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void args) {
			try {
					

				// Each kanali element must have emri, linku, fotografia and ply; their text is
				// appended to accumulators that start empty or were cleared by the category tap.
				for (int temp = 0; temp < nodelist.getLength(); temp++) {
					
					Node nNode = nodelist.item(temp);

					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						
						Element eElement = (Element) nNode;

						emrat = emrat
								+ getNode("emri", eElement) + ",";
						url = url+ getNode("linku", eElement)
								+ ",";
						fotot = fotot + getNode("fotografia", eElement) + ",";
						mxyou = mxyou + getNode("ply", eElement) + ",";
					}
				}
				
				// The four arrays line up by index, one entry per channel, as long as each value
				// is non-empty and free of commas.
				urltek = url.split(",");
				emrattek = emrat.split(",");
					for(int a=0;a<emrattek.length;a++){
						emrattek[a] = (a+1) + ". " + emrattek[a];
					}
				mxy = mxyou.split(",");
				fototek = fotot.split(",");
				
					// Keeps only channels whose ply is aplayer, in grid order; e.g. types [mx,
					// aplayer, aplayer] with names A, B, C give "2. B,3. C,".
					for(int x=0;x<mxy.length;x++){
						if(mxy[x].equals("aplayer")){
							emratperteplayeri=emratperteplayeri+emrattek[x]+",";
							
							urlperteplayeri=urlperteplayeri+urltek[x]+",";
						}
					}
					
					
					kanaletmefoto();
				
			
					
				
			} catch (Exception e) {
				// a failed download shows the error and none of the previous category's channels
				Toast.makeText(MyActivityGrid2.this, "Error, Database not downloaded. Please try again later.", Toast.LENGTH_LONG).show();
				emrattek = new String[0];
				kanaletmefoto();
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	

	/**
	 * Builds one Product per channel from emrattek and fototek at the same index and binds them to
	 * the grid through a new ProductListAdapterWithCache, so fototek must be at least as long as
	 * emrattek. A tap first runs afatikohor, then opens the channel by its mxy type: youtube and
	 * youtubepl go to the YouTube app, vlc to VLC, njoftim shows the link text as a message,
	 * aplayer to PlayerVet, and any other value to MX Player.
	 */
	public void kanaletmefoto(){
	products = new ArrayList();
		for(int i=0;i<emrattek.length;i++){
			products.add(new Product(emrattek[i], fototek[i]));	
		}
		

		gvProducts = (GridView) findViewById(R.id.grid_products);
		adapterProducts = new ProductListAdapterWithCache(this, products);
		gvProducts.setAdapter(adapterProducts);

		gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				afatikohor();
			if(mxy[position].equals("youtube")){
				youtube(urltek[position]);
			} else if(mxy[position].equals("youtubepl")){
				youtubeplaylist(urltek[position]);
			}else if(mxy[position].equals("vlc")){
				
		    	try {
		    		// VLC is addressed by explicit component; if it is not installed,
		    		// ActivityNotFoundException opens its store page instead.
		    		Intent i = new Intent(Intent.ACTION_VIEW);
		    		i.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
		    	    i.setData(Uri.parse(urltek[position]));
		    	    startActivity(i);
		    	} catch (ActivityNotFoundException e) {
		    		Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=org.videolan.vlc.betav7neon");
		    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    		startActivity(intent);
		    	     }		
		    	
		    		
			}
			else if(mxy[position].equals("njoftim")){
				njoftim(urltek[position]);
			}
			
			else if(mxy[position].equals("aplayer")){
				
				// Saves the whole category's names and links, the aplayer-only lists and the
				// tapped grid position under separate keys before starting PlayerVet.
				SharedPreferences preferences56 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid2.this);
				
				SharedPreferences.Editor editor56 = preferences56.edit();
				editor56.putString("emrply", emrat);
				editor56.putString("urlply", url);
				editor56.commit();
				SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid2.this);
				
				SharedPreferences.Editor editor1 = preferences1.edit();
				editor1.putString("emrat", emratperteplayeri);
				editor1.commit();
				SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid2.this);
				
				SharedPreferences.Editor editor2 = preferences2.edit();
				editor2.putInt("numrikanalit", position);
				editor2.commit();
				SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(MyActivityGrid2.this);

				SharedPreferences.Editor editor3 = preferences3.edit();
				editor3.putString("urlja", urlperteplayeri);
				editor3.commit();
				Intent intent = new Intent(MyActivityGrid2.this, PlayerVet.class);
				startActivity(intent);
			}
			else {
				
				// The free MX Player package is tried first, then the pro one; each launch returns
				// so only one player opens, and with neither installed a dialog offers the free
				// one's store page.
				String urlmx = urltek[position];
				
				  Intent localIntent1 = new Intent("android.intent.action.VIEW");
                  localIntent1.setComponent(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
                  localIntent1.setData(Uri.parse(urlmx));
                  
                  Intent localIntent2 = new Intent("android.intent.action.VIEW");
                  localIntent1.putExtra("secure_uri", true);
                  
                  localIntent2.setComponent(new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"));
                  localIntent2.setData(Uri.parse(urlmx));
                  localIntent2.putExtra("secure_uri", true);
				  if (isPackageExisted("com.mxtech.videoplayer.ad")){
					  startActivity(localIntent1);   
                      return;
					}
                  if(isPackageExisted("com.mxtech.videoplayer.pro")){
                      startActivity(localIntent2);
                      return;
                      }
                  
                  AlertDialog.Builder localBuilder = new AlertDialog.Builder(MyActivityGrid2.this); 
          		  localBuilder.setMessage("To watch channels please instal MXplayer from PlayStore"); 
          	    	localBuilder.setCancelable(true);
          	    	
          	    	localBuilder.setPositiveButton(
          	    			"Yes", 
          	    			new DialogInterface.OnClickListener()
          	    			{
          	    				public void onClick(DialogInterface dialog, int which)
          	    				{
          	    					Intent localIntent = new Intent("android.intent.action.VIEW");
          	    		            localIntent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
          	    		            startActivity(localIntent);
          	    				}
          	    			}
          	    			);
          	    	localBuilder.setNegativeButton(
          	    			"No", 
          	    			new DialogInterface.OnClickListener()
          	    			{
          	    				public void onClick(DialogInterface dialog, int which) {}
          	    			}
          	    			);

          	    	localBuilder.create().show();
          	    	
              
			}
			}
			

			public void onItemClick1(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
	/**
	 * Shows the given text in a simple alert whose only button just closes it.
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
	/**
	 * Runs before each channel opens and repeats the start-up check: the stored data day is
	 * compared with today at day precision and, when today is later, afati is saved as 2.
	 */
	@SuppressLint("NewApi")
	public void afatikohor(){
		Settings.Global.getInt(getContentResolver(), "auto_time", 0);
		SharedPreferences pf31 = PreferenceManager
				.getDefaultSharedPreferences(this);
		// the stored value is read but not used for the check
		pf31.getFloat("afati", 0);
		float afati1 = 1.0F;
		if(afati1==2.0){
			Intent intent = new Intent(this, Faqaepare.class);
			startActivity(intent);
		}
		
		SharedPreferences pf222 = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing data setting falls back to the built-in default day.
		String data = pf222.getString("data", "10/10/2010");
		
		SimpleDateFormat curFormater = new SimpleDateFormat(
				"dd/MM/yyyy");
		String ss=curFormater.format(new Date());
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = curFormater.parse(data);
			date2 = curFormater.parse(ss);
		} catch (ParseException e1) {
		}
		
		//CHECKING DATE
		if (date2.after(date1)) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

					SharedPreferences.Editor editor = preferences.edit();
					editor.putFloat("afati", 2);
					editor.commit();
		}
	}
	private boolean lvBusy = false;
	
	 @Override    
	 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	            int totalItemCount) {
	    }

	 /**
	  * lvBusy is true while the user drags or the list flings and turns false when it settles, at
	  * which point the grid adapter is told to redraw.
	  */
	 @Override    
	  public void onScrollStateChanged(AbsListView view, int scrollState) {
	        switch (scrollState) {
	        // 当不滚动时       
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	            lvBusy = false;// 闲置状态
	            adapterProducts.notifyDataSetChanged();
	            break;
	        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	            lvBusy = true;// 滚动状态
	            break;
	        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	            lvBusy = true;// 触摸后滚动
	            break;
	        }
	    }

	 public boolean isLvBusy() {
	        return lvBusy;
	      }
	 
	 /**
	  * Returns true only if the package manager knows the package; getPackageInfo throws
	  * NameNotFoundException otherwise.
	  */
	 public boolean isPackageExisted(String targetPackage){
			PackageManager packageManager = getPackageManager();
			try {
				packageManager.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			return true;
		}
	 
	 /**
	  * Returns the text of the first sTag element under eElement, read from its first child node.
	  * If the tag is absent or the element is empty, the chain throws NullPointerException, which
	  * the callers' catch blocks handle.
	  */
	 private static String getNode(String sTag, Element eElement) {
			NodeList nlList = eElement.getElementsByTagName(sTag)
					.item(0).getChildNodes();

			Node nValue = nlList.item(0);

			return nValue.getNodeValue();
		}

/**
 * Same lookup as getNode; the category loader uses it for emri and linku.
 */
private static String getNode2(String sTag, Element eElement) {
			NodeList nlList = eElement.getElementsByTagName(sTag)
					.item(0).getChildNodes();

			Node nValue = nlList.item(0);

			return nValue.getNodeValue();
		}

	
/**
 * Passes the link value as a playlist id to the YouTube app's play-playlist intent.
 */
public void youtubeplaylist(String youtube) {

	String PLAYLIST_ID=youtube;
	Intent intent = YouTubeIntents.createPlayPlaylistIntent(this, PLAYLIST_ID);
	startActivity(intent);
}

/**
 * Treats the link value as a video id; the two true flags ask the YouTube app to force fullscreen
 * and to finish when the video ends.
 */
public void youtube(String youtube) {

	String VIDEO_ID = youtube;
	Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this,
			VIDEO_ID, true, true);
	startActivity(intent);
}

/**
 * Rewrites arr in place, replacing each listed lowercase letter with its paired letter and leaving
 * every other character unchanged. Because the branches form one else-if chain, each character is
 * replaced at most once per pass, even when its new letter also appears in the table.
 */
public void bufferingplayer() {
	

	for (int ia = 0; ia < arr.length; ia++) {

		if (arr[ia] == 'p') {
			arr[ia] = 'a';
		} else if (arr[ia] == 'v') {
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
public String buffering(){
	// Values go in exactly as stored, unencoded; e.g. udb "u" and pdb "p" give "&udb=u&pdb=p",
	// which starts with '&', so the feed URL it follows needs a query part already.
	String buffer="&udb="+udb+"&pdb="+pdb;
	return buffer;
}
}
