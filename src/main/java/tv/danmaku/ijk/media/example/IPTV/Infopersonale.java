/*
 * Fetches a personal record for the id stored under userpassdb and shows it on screen. onCreate
 * starts an AsyncTask that downloads the response as text on a background thread, storing it in
 * the activity's Content field. On the UI thread the text is split on ':' into three fields for
 * three TextViews, and the second field is saved under the data preference that Aplayer compares
 * with today's date. A failed request sets Error, and the user sees a toast instead.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.danmaku.ijk.media.example.R;

public class Infopersonale extends Activity {
    String Content;
    private ViewGroup mRightDrawer;
    String str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqa1);
		
		
	    Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID); 
	        
	    	String udb = PreferenceManager.getDefaultSharedPreferences(this).getString( "userpassdb", "" );
			   
			// The stored id is appended unencoded as the uniqueid query value.
			new LongOperation().execute("http://tvserver.example/megaiptv5/shfaqtedhenapersonale.php?uniqueid="+udb);

		
	}
    private class LongOperation extends AsyncTask<String, Void, Void> {

    
        /**
         * One HttpClient per task; it is shut down at the end of doInBackground, so each task
         * makes only one request.
         */
        private final HttpClient Client = new DefaultHttpClient();
        private String Error = null;
    
        protected void onPreExecute() {
        	
        }

       

        protected Void doInBackground(String... urls) {
       
        	try {
        		/* Get Server Response */
            	
            	HttpGet httpget = new HttpGet(urls[0]);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a String and throws for status codes of 300
            // and above, which lands in the handlers below.
            Content = Client.execute(httpget, responseHandler);

                
            } catch (ClientProtocolException e) {
            	Error = e.getMessage();
            	cancel(true);
            } catch (IOException e) {
            	Error = e.getMessage();
            	cancel(true);
            }
            // Runs after success and after both failures, as the catches do not return.
            Client.getConnectionManager().shutdown();
              
            return null; 
       

        }

        // a failed download cancels the task: its error is shown as onPostExecute shows it
        @Override
        protected void onCancelled() {
            onPostExecute(null);
        }

        protected void onPostExecute(Void Result) {
            
            if (Error != null) {
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(getApplicationContext(), "Error, Database not downloaded. Please try again later.", 1).show();
            } else {
            	
            	str = Content;
            	 final TextView tx1 = (TextView)findViewById(R.id.textView1);
            	 final TextView tx2 = (TextView)findViewById(R.id.textView2);
            	 final TextView tx3 = (TextView)findViewById(R.id.textView3);
            	Log.i("infop", str);
  
            	 // Expected shape is "a:b:c", where b must be dd/MM/yyyy for Aplayer to parse it.
            	 String[] separated = str.split(":");
            	try {
            	 tx1.setText( separated[0]);

            	
            		// With "A:B" these run and B is saved before separated[2] throws, so the date
            		// is stored even though the catch then replaces textView1 with the raw text.
            		tx2.setText(separated[1]);
        					SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(Infopersonale.this);
        					SharedPreferences.Editor editor1 = preferences1.edit();
        					editor1.putString("data", separated[1] );
        					editor1.commit();

            	
            	 tx3.setText(separated[2]);
            	
            	}  catch (Exception e) {
            		// With no ':' at all, separated[1] throws first and only the raw text is
            		// shown.
            		tx1.setText(str);
              	
            		}

            }
        }

    }

    
}
