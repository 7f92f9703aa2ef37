/*
 * Checks the stored preferences at startup and may start the Faqaepare screen, when "loginn" is 0
 * or "afati" is 2. Once today's date is later than the stored "data" date, it writes 2 to "afati".
 * It then fetches a category XML list on the DownloadXML task. doInBackground stores the
 * "kategoria" nodes in the shared nodelist field. onPostExecute runs on the UI thread: it turns
 * each node's emri, linku and fotografia text into parallel arrays, numbers the names, and calls
 * kanaletmefoto to fill the GridView through ProductListAdapterWithCache. The back key opens the
 * home screen instead of closing this activity.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tv.danmaku.ijk.media.example.R;

public class MainActivity extends Activity   {

    ProgressDialog dialog = null;
    Button b;
    StringBuffer buffer;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    EditText et,pass;
    String username1;
    String[] s,userisakte,mxy,radhitja1,radhitja2;
    String[] urltek,emrattek,fototek;
    List<NameValuePair> nameValuePairs;
    TextView tv_2;
    /**
     * These strings hold one value per category, each followed by a comma, so they must start
     * empty and be filled only once per activity instance.
     */
    String url = "",emrat="",katee="",kateurl="",mxyou="",radhitja="",fotot="";
    String restoredText;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute, which AsyncTask runs only after the background step ends.
     */
    NodeList nodelist,nodelist1;
    String[] k,kategorit,kategoriaurl,kategoriaemrat;
    /** Store our product objects in a List */
    List products;
    /** The GridView that shows a list of products */
    GridView gvProducts = null;
    /** Custom Adapter for our GridView */
    ProductListAdapterWithCache adapterProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The flag is read as a float with default 0, so a missing key counts the same as a stored
        // 0.
        float loginFlag = PreferenceManager.getDefaultSharedPreferences(this).getFloat("loginn", 0);
        username1 = PreferenceManager.getDefaultSharedPreferences(this).getString("usernamel", "");

        // startActivity does not end onCreate, so the date check and the download below still run
        // after the other screen is started.
        if(loginFlag == 0){
            Intent intent = new Intent(this, Faqaepare.class);
            startActivity(intent);
        }
        if(PreferenceManager.getDefaultSharedPreferences(this).getFloat("afati", 0) == 2){
            Intent intent = new Intent(this, Faqaepare.class);
            startActivity(intent);
        }
        // When no date is stored, the default string is parsed instead, and any current date is
        // after it, so "afati" becomes 2.
        String data = PreferenceManager.getDefaultSharedPreferences(this).getString("data", "10/10/2010");
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Today is formatted and parsed back, which drops the time of day; after() is then false
        // on the stored day itself and true only from the next day.
        String dt = df.format(new Date());
        Date d = null, datatash = null;
        try {
            d = df.parse(data);
            datatash = df.parse(dt);
        } catch (ParseException e) { }

        // The "afati" check above has already run, so the value written here takes effect only on
        // a later onCreate.
        if(datatash.after(d)){
            SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences3.edit();
            editor.putFloat("afati", (float) 2);
            editor.commit();
        }

        // The task runs asynchronously; onCreate returns before the grid is filled.
        new DownloadXML().execute("http://iptv-lists.example/xmltest1.php");

    }

    private class DownloadXML extends AsyncTask<String,Void,Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Void doInBackground(String... Url) {
            try {
                // Spaces are replaced with %20 by hand, because java.net.URL does not encode them.
                String paspace = Url[0].replaceAll(" ", "%20");
                URL url = new URL(paspace);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity expansion and external entities are turned off; if the platform parser
                // rejects a feature, the catch lets parsing go on without it.
                dbf.setExpandEntityReferences(false);
                try {
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // the platform parser may not support these features
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                // normalize() merges adjacent text nodes, so getNode can read a tag's whole text
                // from its first child.
                doc.getDocumentElement().normalize();
                // Store all elements to catalog in a list
                nodelist = doc.getElementsByTagName("kategoria");

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                for(int temp = 0; temp < nodelist.getLength(); temp++){
                    Node nNode = nodelist.item(temp);

                    if(nNode.getNodeType() == Node.ELEMENT_NODE){
                        Element eElement = (Element) nNode;

                        // String.split drops trailing empty strings, so "A,B," yields two entries.
                        // A comma inside a value would split it in two and misalign the three
                        // arrays.
                        emrat+=getNode("emri", eElement)+",";
                        url+=getNode("linku",eElement)+",";
                        fotot+=getNode("fotografia",eElement)+",";
                    }
                }

                urltek = url.split(",");
                emrattek = emrat.split(",");
                for(int u=0; u<emrattek.length; u++){
                    // Turns ["Alpha","Beta"] into ["1. Alpha","2. Beta"], the same "N. name" form
                    // that PlayerVet builds and parses back with numri.
                    emrattek[u] = (u+1) + ". " + emrattek[u];
                }
                fototek = fotot.split(",");
                // kanaletmefoto indexes fototek by the position in emrattek, so it relies on both
                // arrays having the same length.
                kanaletmefoto();

            }
            catch(Exception e){
                // Any exception from the loop, the splits or the grid setup lands here, including
                // a null nodelist after a failed download.
                Toast.makeText(MainActivity.this, "Gabim gjate shkarkimit te kategorive kontakto adminin", Toast.LENGTH_LONG).show();
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }
    /*
        Private Method to retrieve node values based on tag name
    */
    private static String getNode(String sTag, Element eElement) {
        // This reads the first descendant with the tag and returns its first child's value. A
        // missing tag or an empty element leaves item(0) null, which throws NullPointerException
        // into the caller's catch.
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = (Node) nlList.item(0);

        return nValue.getNodeValue();
    }
    // Displays the channels with their images in the GridView
    public void kanaletmefoto(){
        // The list is rebuilt on each call, pairing each numbered name with the image URL at the
        // same index.
        products = new ArrayList<Product>();
        for (int i=0; i < emrattek.length;i ++){
            products.add(new Product(emrattek[i],fototek[i]));
        }
        // get reference to the GridView and set the adapter
        gvProducts =(GridView)findViewById(R.id.gridView1);
        // The adapter reads each Product's title and img_url and starts an image download for
        // every view it builds.
        adapterProducts = new ProductListAdapterWithCache(MainActivity.this,products);
        gvProducts.setAdapter(adapterProducts);
        gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick1(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });
    }
    /**
     * This needs kanaletmefoto to have run, since adapterProducts is set there. Idle clears the
     * busy flag and calls notifyDataSetChanged so the visible items are rebuilt; both scrolling
     * states set the flag.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // When the ListView stops
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Set the flag for busy state to false
                lvBusy = false;
                // Activate the asynchronous image loading
                adapterProducts.notifyDataSetChanged();
                break;
            // When ListView is rolling
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                lvBusy = true;
                break;
            // When the user flying ListView
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                lvBusy = true;
                break;
        }
    }
    /**
     * Getter to access the flag
     * that indicates if the ListView if flying or rolling
     */
    public boolean isLvBusy() {
        return lvBusy;
    }
    /**
     * Read through isLvBusy; declaring a field after the methods that use it is legal in Java.
     */
    private boolean lvBusy = false;
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished. The home screen
        // comes to the front and this activity stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
