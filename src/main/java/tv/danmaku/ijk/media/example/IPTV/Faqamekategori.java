/*
 * Shows a horizontal, zooming carousel of categories fetched as XML from a server, and opens the
 * chosen category in another screen according to the type code that entry carries. onCreate checks
 * connectivity and a stored subscription state (the float "afati" and the "data" expiry date),
 * then starts DownloadXML for the categories, LongOperation for a backtick-separated notice
 * string, and DownloadImage for an icon kept in private storage. DownloadXML joins each field of
 * every kategoria element into a comma-separated string and splits it into parallel arrays indexed
 * by carousel position. kuteshkoj reads those arrays at one index, writes the selection to the
 * default SharedPreferences and starts the matching activity. A tap on the centred item or D-pad
 * keys choose the entry, and the keys move the shared index kl around the list with wrap-around.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.DefaultChildSelectionListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tv.danmaku.ijk.media.example.R;

public class Faqamekategori  extends Activity implements OnScrollListener,ItemClickListener {
    /**
     * True while the list is being flung or touch-scrolled and false once it is idle; read through
     * isLvBusy.
     */
    private boolean lvBusy2 = false;
    char[] arr;
    ProgressDialog pDialog;
    ProgressDialog pDialog1;
    String buff,comname;
    String m3uplayer;
    String urlplayerit;
    String kategoritruaj;

    GridView gvProducts2=null;
    List products2;
    ProductListAdapterWithCache adapterProducts2;
    String Content,Content1,str2;
String fotot="";
String kateemri;
String fototb="";
String url="";
String emrat="";
String katee="";

    String kateurl="";
    String mxyou="";
String radhitja="";
String fotobb[];

    String kategoriaemrat[];
    String kategoriaurl[];
    String tekm3uplayer[];
    String emrattek[];
    String fototek[];
    String radhitja2[];
    String radhitja1[];
    String urltek[];
    String passink,userpassdb;
String linkuifotosbackground="";
private int previousSelectedPosition = -2;
    TransitionDrawable transitiondrawable1;
    TransitionDrawable transitiondrawable2;
    String stringuperm3u,udb,lo,pdb,passi,content2;
String playerimxtek[];
String playerimx="";
private  LinearLayout relativeLayout;

    String kategorit[];

    String[] k;
    String[] s;
    String[] mxy;
    int klposition;

RecyclerView recyclerView;
TextView textview;
TextView tx;
ListView listView;
NodeList nodelist;
NodeList nodelist1;

        /**
         * Index of the carousel entry treated as selected; shared by the key handler, the
         * arrow-move methods and the centre-click listener, and kept within 0..emrattek.length-1
         * by their wrap-around.
         */
        int kl=0;

    @Override
    public void onClick(View view, int position) {
    }

    /**
     * Pairs each display name with the image URL at the same index, so fototek must have at least
     * as many entries as emrattek.
     */
    private ArrayList<AndroidVersion> prepareData(){

        ArrayList<AndroidVersion> android_version = new ArrayList<>();
        for(int i=0;i<emrattek.length;i++){
            AndroidVersion androidVersion = new AndroidVersion();
            androidVersion.setAndroid_version_name(emrattek[i]);

            androidVersion.setAndroid_image_url(fototek[i]);
            android_version.add(androidVersion);
        }
        return android_version;
    }
/**
 * Steps kl forward one entry and jumps there without animation, wrapping past the end; with 4
 * entries, kl 3 becomes 0.
 */
public  void klikotekst(View v){

    kl++;
    if(kl>emrattek.length-1){
        kl=0;
    }
    recyclerView.scrollToPosition(kl);
}
/**
 * Same forward wrap as klikotekst but with an animated scroll; used for the D-pad right key.
 */
public void klasalevizdjathas(){
    kl++;
    if(kl>emrattek.length-1){
        kl=0;
    }

    recyclerView.smoothScrollToPosition(kl);
}
    /**
     * Steps kl back one entry with wrap-around; with 4 entries, kl 0 becomes 3. Used for the D-pad
     * left key.
     */
    public void klasalevizmajtas(){
        kl--;
        if(kl<0){
            kl=emrattek.length-1;
        }

        recyclerView.smoothScrollToPosition(kl);
    }
    /**
     * Installs the carousel: the zoom post-layout listener scales items by their distance from the
     * centre, and CenterScrollListener lets a finished scroll settle on one item.
     */
    private void initRecyclerView(RecyclerView recyclerView, CarouselLayoutManager layoutManager, DataAdapter adapter) {
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());



        layoutManager.setMaxVisibleItems(2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new CenterScrollListener());

        // A click on the centred child both records it as the current entry and opens it, so later
        // key presses continue from the clicked item.
        DefaultChildSelectionListener.initCenterItemListener(new DefaultChildSelectionListener.OnCenterItemClickListener() {
            @Override
            public void onCenterItemClicked(@NonNull final RecyclerView recyclerView, @NonNull final CarouselLayoutManager carouselLayoutManager, @NonNull final View v) {


                // The layout position matches the adapter index, which is the same index used by
                // the parallel category arrays.
                final int position = recyclerView.getChildLayoutPosition(v);
                kl=position;
                kuteshkoj(position);

            }
        }, recyclerView, layoutManager);


    }

    @SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.kryesore1);

        setTitle("MegaIPTV v.5.0");

       relativeLayout = (LinearLayout) findViewById(R.id.bg1);
        // A carousel manager is installed before any data arrives so the empty view can lay out;
        // kanaletmefoto later replaces it with a freshly configured one.
        final CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Without an active connection the screen closes at once; everything else sits in the else
        // branch, so no download starts.
        if (!isNetworkAvailable())
        {
            Toast.makeText(getApplicationContext(), "Nuk keni internet", Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
userpassdb= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this).getString("userpassdb", "");

            // An "afati" value of 2 is written once the expiry date has passed, and it sends the
            // user straight to Faqaepare.
            float afati= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this).getFloat("afati", 0);
 if(afati==2){
     Intent intent = new Intent(this, Faqaepare.class);
     startActivity(intent);
     finish();
 }
            else
            {
 // The expiry date is stored as dd/MM/yyyy text; when it is missing the fixed default is parsed
 // instead.
 String data= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this).getString("data", "10/10/2010");

     try{
         SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
         Date oldDate = dateFormat.parse(data);


         Date today = new Date();



         // Milliseconds from now to midnight of the expiry day; toDays truncates toward zero. On
         // the expiry day itself the difference is a few hours negative and becomes 0, so the
         // warning reads 0 days. A day later it is about -1, and the warning stays hidden.
         long diffInMillisec = oldDate.getTime() - today.getTime();

         long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillisec);

         // The renewal reminder shows only in the last six day values, 5 down to 0.
         if (diffInDays<=5 && diffInDays>=0){
             TextView txnjoftimdata = (TextView)findViewById(R.id.textView5);


             txnjoftimdata.setVisibility(View.VISIBLE);
             txnjoftimdata.setText("  Mos harro te kryeni ri-abonimin per " + diffInDays + " dite  ");
         }
     }catch (Exception e){

     }

    // Shows the stored date text as it is, not a reformatted date.
    TextView dataeskadimit=(TextView)findViewById(R.id.textView4);
 dataeskadimit.setText("ABONIMI JUAJ MBARON:"+data);
    // Formatting today and parsing it back drops the time of day, so after() becomes true only
    // from the day following the expiry date. For an expiry of 10/10/2010, 10/10 is not after it
    // and 11/10 is.
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
    String dt = df.format(new Date());
    Date d = null;
    Date datatash = null;
    try {
        d = df.parse(data);
        datatash = df.parse(dt);
    } catch (ParseException e) {
    }
    if (datatash.after(d)){
        SharedPreferences preferences3= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
        SharedPreferences.Editor editor=preferences3.edit();
        // afatikohor, called below, reads this flag again, so the redirect happens in this same
        // launch.
        editor.putFloat("afati", 2);
        editor.commit();
    };
// The package name and stored user value travel in the category request query.
comname= getApplicationContext().getPackageName();
    SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
    udb=pf.getString("userpassdb", "");
    pdb=pf.getString("puserpassdb", "");

    Log.i("urlja", "http://media-portal.example/megaiptv5/kryesore.php?kategoria=kategorit&udb="+udb+"&comname="+comname);
    new DownloadXML().execute("http://media-portal.example/megaiptv5/kryesore.php?kategoria=kategorit&udb="+udb+"&comname="+comname);

    // Repeats the expiry check and redirect, covering a flag written just above.
    afatikohor();
new LongOperation().execute("http://media-portal.example/megaiptv5/njoftim/shfaqnjoftim.php");

    // The background URL cached by an earlier LongOperation is shown at once; LongOperation
    // replaces it when its response arrives.
    linkuifotosbackground=pf.getString("fotojaebackgroundit", "");
    Glide.with(this).load(linkuifotosbackground).into(new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // View.setBackground exists only from API 16, so older devices keep the layout's own
            // background.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                relativeLayout.setBackground(resource);
            }
        }
    });

    try {
        // The downloaded icon ends up in private storage as myimage.png through DownloadImage.
        new DownloadImage().execute("http://media-portal.example/megaiptv5/fotot/ikonabrendakanalit.png");


    }catch (Exception e){

    }

            }



        }

		



	}
    /**
     * Writes the bitmap as PNG into app-private storage, replacing any file of that name. A null
     * bitmap from a failed download throws inside the try, and the exception is only logged.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {
        try (FileOutputStream foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Position 1000 is reserved for the personal-info screen. Any other value indexes the parallel
	 * arrays filled by DownloadXML and must be below their length.
	 */
	public void kuteshkoj(int position){
        if (position==1000){
            Intent intent = new Intent(this, Infopersonale.class);
            startActivity(intent);

        }else{
            // The radhitja entry is split on '-', and only a third part is used, as passi. For
            // example "3-x-abc" gives passi "abc", while "3" gives "pa".
            radhitja2 = radhitja1[position].split("-");
            if (radhitja2.length==3){
                passi=radhitja2[2];}else{
                passi="pa";
            }
            // The mtreu entry is split on '-': part 0 is the type code, and parts 1 and 2 are the
            // m3u string and user agent for the player branches, which need at least three parts.
            tekm3uplayer = playerimxtek[position].split("-");







            // Compares the whole mtreu entry, not part 0. For a notice, the linku field holds the
            // message text that the dialog shows.
            if(playerimxtek[position].equals("njoftim")){
                 njoftim(urltek[position]);
              }else if(tekm3uplayer[0].equals("m3upf")){
                stringuperm3u=tekm3uplayer[1];
                String useragent=tekm3uplayer[2];
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor edit=sp.edit();
                edit.putString("urljaplayerit",urltek[position]);
                edit.putString("stringuperm3u", stringuperm3u);
                edit.putString("useragent", useragent);
                edit.putString("passi", passi);
                edit.putString("fototb",fotobb[position]);
                edit.putString("emrikate",emrattek[position]);
                edit.commit();}
            else if(tekm3uplayer[0].equals("m3u")){
                stringuperm3u=tekm3uplayer[1];
                String useragent=tekm3uplayer[2];
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor edit=sp.edit();
                edit.putString("urljaplayerit",urltek[position]);
                edit.putString("stringuperm3u", stringuperm3u);
                edit.putString("useragent", useragent);
                edit.putString("passi", passi);
                edit.putString("fototb",fotobb[position]);
                edit.putString("emrikate",emrattek[position]);
                edit.commit();
                Intent intent = new Intent(this, MyActivityGrid3.class);
                startActivity(intent);}
            else if(tekm3uplayer[0].equals("info")){
                Intent intent = new Intent(this, Infopersonale.class);
                startActivity(intent);}
            else if(tekm3uplayer[0].equals("kontakt")){
                Intent intent = new Intent(this, KontaktForm.class);
                startActivity(intent);}

            else if(tekm3uplayer.length==4
                    ){

                stringuperm3u=tekm3uplayer[1];
                String useragent=tekm3uplayer[2];
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor edit=sp.edit();
                edit.putString("urljaplayerit",urltek[position]);
                edit.putString("stringuperm3u", stringuperm3u);
                edit.putString("useragent", useragent);
                edit.putString("passi", passi);
                edit.putString("fototb",fotobb[position]);
                edit.putString("emrikate",emrattek[position]);
                edit.commit();}
            else if(tekm3uplayer[0].equals("m3upfv")){
                stringuperm3u=tekm3uplayer[1];
                String useragent=tekm3uplayer[2];
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor edit=sp.edit();
                edit.putString("urljaplayerit",urltek[position]);
                edit.putString("stringuperm3u", stringuperm3u);
                edit.putString("useragent", useragent);
                edit.putString("passi", passi);
                edit.putString("fototb",fotobb[position]);
                edit.putString("emrikate",emrattek[position]);
                edit.commit();}
            else if(tekm3uplayer[0].equals("m3uv")){
                stringuperm3u=tekm3uplayer[1];
                String useragent=tekm3uplayer[2];
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor edit=sp.edit();
                edit.putString("urljaplayerit",urltek[position]);
                edit.putString("stringuperm3u", stringuperm3u);
                edit.putString("useragent", useragent);
                edit.putString("passi", passi);
                edit.putString("fototb",fotobb[position]);
                edit.putString("emrikate",emrattek[position]);
                edit.commit();}
            else if(tekm3uplayer[0].equals("app")){
                Intent ab = new Intent(Faqamekategori.this, Appat.class);
                startActivity(ab);}

            else if(tekm3uplayer[0].equals("web")){
                Intent intent = new Intent(this, Webbrowser.class);
                intent.putExtra("url", urltek[position]);
                startActivity(intent);
            }

            else if(tekm3uplayer[0].equals("refresh")){
finish();
                Toast.makeText(Faqamekategori.this, "The Application is restarting", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, Faqamekategori.class);
                intent.putExtra("vlerereklames", 1);
                startActivity(intent);}


            else if(tekm3uplayer[0].equals("grid")||tekm3uplayer[0].equals("gridfilm")){
                stringuperm3u="jo";
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor edit=sp.edit();
                edit.putString("urljaplayerit",urltek[position]);
                edit.putString("stringuperm3u", stringuperm3u);
                edit.putString("passi", passi);
                edit.putString("gridfilm", tekm3uplayer[0]);
                edit.putString("emrikate",emrattek[position]);
                edit.putString("fototb",fotobb[position]);
                edit.commit();
                Intent intent = new Intent(this, MyActivityGridlist.class);
                startActivity(intent);}
                else{
                stringuperm3u="jo";
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor edit=sp.edit();
                edit.putString("urljaplayerit",urltek[position]);
                edit.putString("stringuperm3u", stringuperm3u);
                edit.putString("gridfilm", tekm3uplayer[0]);
                edit.putString("passi", passi);
                edit.putString("emrikate",emrattek[position]);
                edit.putString("fototb",fotobb[position]);
                edit.commit();
                Intent intent = new Intent(this, MyActivityGrid.class);
                startActivity(intent);}

        }

    }
    /**
     * Builds the carousel items from the current arrays. initRecyclerView then installs a new
     * layout manager and adapter, so the result is a freshly configured carousel each call.
     */
    public void kanaletmefoto() {
        ArrayList<AndroidVersion> androidVersions = prepareData();
        DataAdapter adapter = new DataAdapter(getApplicationContext(),androidVersions);
        recyclerView.setAdapter(new DataAdapter(this,androidVersions));
        recyclerView.addOnScrollListener(new CenterScrollListener());
        initRecyclerView(recyclerView, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true), adapter);
    }

@Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // until the categories have loaded there is nothing to move along or open
        if (emrattek == null) {
            return super.dispatchKeyEvent(event);
        }
        // Only key-up events act, so holding a key down does not repeat the move or open;
        // returning true keeps the focused view from also handling the key.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER )  && event.getAction() == KeyEvent.ACTION_UP) {

            kuteshkoj(kl);
            return true;
        }else

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {

            klasalevizdjathas();
            return true;
        }else
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {

            klasalevizmajtas();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }



	/**
	 * The refresh item restarts this screen; every item returns true, so none falls through to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
            finish();
            Toast.makeText(Faqamekategori.this, "The Application is restarting", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, Faqamekategori.class);
			startActivity(intent);
		}
		return true;
	}






    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Idle clears the busy flag and refreshes the list adapter so rows deferred during scrolling
     * can be drawn; fling and touch scroll both set it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // No scrolling
            case OnScrollListener.SCROLL_STATE_IDLE:
                lvBusy2 = false;
                adapterProducts2.notifyDataSetChanged();

                break;
            // items flinged
            case OnScrollListener.SCROLL_STATE_FLING:
                lvBusy2 = true;
                break;
            // Touch Scroll
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                lvBusy2 = true;
                break;
        }
    }




    public boolean isLvBusy() {
        return lvBusy2;
    }











    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reports whether a package is installed: the lookup throws NameNotFoundException for unknown
     * names, which maps to false.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(targetPackage , PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
    /**
     * Returns the text of the first child of the first element with that tag, for example "News"
     * from <emri>News</emri>. A missing tag or empty element makes item(0) null and throws a
     * NullPointerException.
     */
    private static String getNode(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = (Node) nlList.item(0);
        return nValue.getNodeValue();
    }
    /**
     * Back sends the user to the home screen instead of finishing, so this activity stays in its
     * task.
     */
    @Override
    public void onBackPressed(){
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }

    /**
     * Posts a form with username=userpassdb and salogin="0" to the address bufferingplayer decodes
     * from lo, showing a progress dialog while the request runs.
     */
    private void login(final String username, String salogin) {

        class LoginAsync extends AsyncTask<String, Void, String> {

            private Dialog loadingDialog;


            @Override
            protected void onPreExecute(){
                super.onPreExecute();

                loadingDialog = ProgressDialog.show(Faqamekategori.this, "Please wait", "Loading...");
            }


            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("username", userpassdb));
                nameValuePairs.add(new BasicNameValuePair("salogin", "0"));
                StringBuilder sb = null;
                String result = null;
                try{
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(bufferingplayer(lo));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "UTF-8"), 8);
                    sb = new StringBuilder();
                    String line;
                    // Reads the body line by line, re-adding a newline after each; onPostExecute
                    // trims the result before comparing it.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                }catch(ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }



                return result;
            }

            @Override
            protected void onPostExecute(String result){

                String s = result.trim();


                loadingDialog.dismiss();


                // Both outcomes store the expired flag through afati and close this screen; the
                // reply text does not change what happens.
                if(s.equalsIgnoreCase("success")){
                  afati();
                    finish();
                }else {
                   afati();
                    finish();


                }
            }
        }

        LoginAsync la = new LoginAsync();
        la.execute(username, salogin);
    }
    /**
     * Fetches and parses the category XML off the main thread and builds the carousel data on the
     * main thread.
     */
    private class DownloadXML extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... Url) {
            try {
                // Spaces are escaped by hand because java.net.URL does not encode them.
                String paspace = Url[0].replaceAll(" ", "%20");
                URL url = new URL(paspace);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();


                // Locate the Tag Name
                nodelist = doc.getElementsByTagName("kategoria");


            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;


        }

        @Override
        protected void onPostExecute(Void args) {

            // On failure only a toast appears; emrattek stays null, so dispatchKeyEvent passes
            // keys through.
            if (nodelist == null) {
                Toast.makeText(Faqamekategori.this, "Gabim gjate shkarkimit te kategorive kontakto adminin", Toast.LENGTH_LONG).show();
                return;
            }
            for (int temp = 0; temp < nodelist.getLength(); temp++) {
                Node nNode = nodelist.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // Every field gets a trailing comma and split drops the final empty piece, so
                    // two categories "A" and "B" give "A,B," and then ["A","B"]. A comma inside a
                    // value would shift every later index.
                    emrat = emrat + getNode("emri", eElement) + ",";
                    url = url + getNode("linku", eElement) + ",";
                    fotot = fotot + getNode("fotografia", eElement) + ",";
                    fototb = fototb + getNode("fototb", eElement) + ",";

                    radhitja = radhitja + getNode("radhitja", eElement) + ",";
               playerimx=playerimx + getNode("mtreu", eElement) + ",";





                }

            }

            // These arrays are parallel: index i in each belongs to the same category and to
            // carousel position i.
            playerimxtek=playerimx.split(",");
            urltek = url.split(",");
            emrattek = emrat.split(",");
            radhitja1=radhitja.split(",");
            fotobb=fototb.split(",");
           // Numbering is added after the split, so emrat keeps the raw names; index 0 "News"
           // becomes "1. News".
           for(int i=0;i<emrattek.length ;i++){
               emrattek[i]=(i+1)+". "+emrattek[i];}

fototek = fotot.split(",");
         // kategoritruaj starts null, so the first load always builds the carousel; a later result
         // with identical names skips the rebuild.
         if(!emrat.equals(kategoritruaj)){
                kategoritruaj= emrat;

                kanaletmefoto();


            }
        }





    }
    /**
     * Downloads the notice string with the app name as User-Agent. BasicResponseHandler throws for
     * status codes of 300 and above, which lands in the ClientProtocolException branch and cancels
     * the task.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Error = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... urls) {

            try {


                HttpGet httpget =new HttpGet(urls[0]);
                httpget.setHeader("User-Agent", getResources().getString(R.string.app_name));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                content2 = Client.execute(httpget, responseHandler);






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
        @Override
        protected void onCancelled() {
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(Void unused) {





            // Error is set only when the request threw, so a successful request with any body
            // takes the else branch.
            if (Error != null) {

                Toast.makeText(Faqamekategori.this.getApplicationContext(), "Error, Database not downloaded. Please try again later.", Toast.LENGTH_LONG).show();

            } else {
                // The body is split on backticks: part 0 is the status text, part 1 the background
                // image URL and part 2 the radio image URL. For "Hi`u1", the text shows "Hi", u1
                // is saved and fotoradio is left as before.
                str2 = content2;
                String delims = "`";
                String[] ndarje = str2.split(delims);
                try {
                    TextView statusText = (TextView) Faqamekategori.this.findViewById(R.id.textView6);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(ndarje[0]);
                }
                catch (Exception e){

                }
                // A missing part 1 throws here and skips both saving and loading the background;
                // part 2 has its own try, so its absence still lets part 1 be saved.
                try{
                SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
                SharedPreferences.Editor editor = preferences3.edit();
                editor.putString("fotojaebackgroundit", ndarje[1]);
                    try{
                        editor.putString("fotoradio", ndarje[2]);
                    }catch (Exception e){

                    }
                editor.commit();
                // The new URL is shown immediately as well as cached for the next onCreate.
                linkuifotosbackground = ndarje[1];
                    Glide.with(Faqamekategori.this).load(linkuifotosbackground).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                relativeLayout.setBackground(resource);
                            }
                        }
                    });
                }
                catch (Exception e){
                }

            }

        }
    }
    /**
     * Writes the expired flag and reads it straight back, so the branch below is always taken:
     * Faqaepare opens and this screen finishes. The date comparison after it can only rewrite the
     * same value.
     */
    public void afati() {

        SharedPreferences preferences4 = PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
        SharedPreferences.Editor editor4 = preferences4.edit();
        editor4.putFloat("afati", 2);
        editor4.commit();

        float af = PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this).getFloat("afati", 0);

        if (af == 2) {
            Intent intent = new Intent(this, Faqaepare.class);
            startActivity(intent);
            finish();
        }

        String data = PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this).getString("data", "10/10/2010");

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String dt = df.format(new Date());
        Date d = null;
        Date datatash = null;
        try {
            d = df.parse(data);
            datatash = df.parse(dt);
        } catch (ParseException e) {
        }
        if (datatash.after(d)) {
            SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
            SharedPreferences.Editor editor = preferences3.edit();
            editor.putFloat("afati", 2);
            editor.commit();
        }

    }


    /**
     * Builds a query fragment from the stored user values read in onCreate; empty strings if
     * onCreate has not run that far.
     */
    public String buffering(){

        return "&udb=" + udb + "&pdb=" + pdb;}

/**
 * Shows the message in a dialog whose single button only dismisses it.
 */
public void njoftim(String njoftim){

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
  * Loads an image from a URL into a Drawable off the main thread, yielding null when the address
  * is malformed or the read fails.
  */
 private class LoadBackground extends AsyncTask<String, Void, Drawable> {

        private String imageUrl , imageName;

        public  LoadBackground(String url, String file_name) {
            this.imageUrl = url;
            this.imageName = file_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... urls) {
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
         * URL.getContent returns whatever the protocol's content handler produces; doInBackground
         * casts it to an InputStream.
         */
        private Object fetch(String address) throws MalformedURLException,IOException {
            URL url = new URL(address);
            Object content = url.getContent();
            return content;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
        }


    }
   // Decodes an encoded address by mapping each letter through a fixed substitution table
   public String bufferingplayer(String g){

        // The array is a field, so concurrent calls would share it; copyValueOf copies the result
        // out before the next call reuses it.
        arr=g.toCharArray();
// Each character is tested once against the chain, so a replaced letter is never replaced again in
// the same pass. The table covers all 26 lowercase letters (for example 'p' becomes 'a'), and
// digits, punctuation and uppercase letters pass through unchanged.
for (int ia=0;ia<arr.length;ia++){

            if(arr[ia]=='p'){
                arr[ia]='a';
            }
            else if(arr[ia]=='v'){
                arr[ia]='b';
            }
            else if(arr[ia]=='b'){
                arr[ia]='c';
            }
           else if(arr[ia]=='m'){
                arr[ia]='d';
            }
         else if(arr[ia]=='c'){
                arr[ia]='e';
            }
         else if(arr[ia]=='w'){
                arr[ia]='f';
            }
         else if(arr[ia]=='a'){
                arr[ia]='g';
            }
         else if(arr[ia]=='e'){
                arr[ia]='h';
            }

         else if(arr[ia]=='f'){
                arr[ia]='i';
            }
         else if(arr[ia]=='z'){
                arr[ia]='j';
            }
         else if(arr[ia]=='g'){
                arr[ia]='k';
            }
         else if(arr[ia]=='x'){
                arr[ia]='l';
            }
         else if(arr[ia]=='h'){
                arr[ia]='m';
            }
         else if(arr[ia]=='i'){
                arr[ia]='n';
            }
         else if(arr[ia]=='j'){
                arr[ia]='o';
            }
         else if(arr[ia]=='k'){
                arr[ia]='p';
            }
         else if(arr[ia]=='l'){
                arr[ia]='q';
            }
         else if(arr[ia]=='n'){
                arr[ia]='r';
            }
         else if(arr[ia]=='o'){
                arr[ia]='s';
            }
         else if(arr[ia]=='q'){
                arr[ia]='t';
            }
         else if(arr[ia]=='r'){
                arr[ia]='u';
            }
         else if(arr[ia]=='s'){
                arr[ia]='v';
            }
         else if(arr[ia]=='t'){
                arr[ia]='w';
            }
         else if(arr[ia]=='u'){
                arr[ia]='x';
            }
         else if(arr[ia]=='d'){
                arr[ia]='y';
            }
         else if(arr[ia]=='y'){
                arr[ia]='z';
            }

        }
       String serverURL = String.copyValueOf(arr);
       return serverURL;
    }
    @SuppressLint("NewApi")
    public void afatikohor(){
        @SuppressLint("WrongConstant") int isTimeAutomatic = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);



            // Sends the user to Faqaepare when the expired flag is already set, including a flag
            // written earlier in onCreate.
            float af= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this).getFloat("afati", 0);
            if (af==2){
                Intent intent = new Intent(this, Faqaepare.class);
                startActivity(intent);
                finish();
            }



        String data= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this).getString("data", "10/10/2010");


        // Same whole-day comparison as onCreate: the flag is written only from the day after the
        // stored date.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String dt = df.format(new Date());
        Date d=null;
        Date datatash=null;
        try {
            d = df.parse(data);
            datatash=df.parse(dt);
        } catch (ParseException e) {
        }
        if (datatash.after(d)){
            SharedPreferences preferences3= PreferenceManager.getDefaultSharedPreferences(Faqamekategori.this);
            SharedPreferences.Editor editor=preferences3.edit();
            editor.putFloat("afati", 2);
            editor.commit();
        }
    }
    /**
     * Downloads an image, decodes it to a Bitmap and saves it as myimage.png; any failure yields a
     * null bitmap that saveImage catches and logs.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";
        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null also reaches saveImage.
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadImageBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            saveImage(getApplicationContext(), result, "myimage.png");
        }
    }

}
