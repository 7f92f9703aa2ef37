/*
 * Activates the device with a remote server, using its Android ID as the username. onCreate sets
 * the two endpoint URLs and shows the ID, and kliko starts AsyncLogin, which POSTs the ID to li
 * behind a non-cancelable progress dialog. When the colon-separated reply starts with "sakte", the
 * ID is saved and AsyncLogin1 POSTs it again with salogin=1 to lo. That second task then writes
 * login values and the reply's second field to the default SharedPreferences and opens
 * Faqamekategori. Both tasks share the userisakte field, so AsyncLogin1 must start only after
 * AsyncLogin's onPostExecute has filled it.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

import tv.danmaku.ijk.media.example.R;

public class Faqaepare extends Activity {

	private EditText etEmail, etPassword;
	HttpClient httpclient;
	HttpPost httppost;
	StringBuffer buffer;
	HttpResponse response;
	List<NameValuePair> nameValuePairs;
	ProgressDialog dialog = null;
	Button bn;
	EditText mEdit;
	EditText mEdit1;
	String valueB;
	String valueA;
	String logou = "sakte";
	String li;
	String lo;
	String android_id;
	String[] logouti;
	String user;
	String pass;
	/**
	 * Both values are in milliseconds and are applied to each connection in both tasks.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 15000;
	String[] userisakte;
	char[] arr;
	String logi;
	TextView tx;
	EditText txtUserName;
	EditText txtPassword;
	TextView tv;
	TextView txnuniqueid;
	TextView tx1;
	String data;
    private String Content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqaepare);

		// li is the first endpoint, posted by AsyncLogin; lo is the second, posted by AsyncLogin1
		// only after li answers "sakte".
		li = "http://www.tvserver.example/megaiptv5/check.php";
		lo = "http://www.tvserver.example/megaiptv5/set.php";
		 bn = (Button) findViewById(R.id.button1);
		 txnuniqueid = (TextView)findViewById(R.id.textView2);

		 // The same ID is shown here and later sent as the username, stored as "username" and
		 // "userpassdb".
		 android_id = Settings.Secure.getString(getContentResolver(),
	                Settings.Secure.ANDROID_ID); 
		 txnuniqueid.setText(android_id);
		
	}

	  /**
	   * Maps each character through a fixed substitution table and returns the new string; the
	   * work is kept in the arr field. The chain is else-if, so each character is replaced at most
	   * once: 'p' becomes 'a' and is not then matched again by the 'a' branch. Characters without
	   * a branch, such as uppercase letters, digits and punctuation, pass through unchanged, and
	   * an empty string gives an empty string.
	   */
	  public String bufferingplayer(String text)  {
		arr = text.toCharArray();
		for (int i=0;i<arr.length;i++)
		 {
			if (arr[i] == 'p') { arr[i] = 'a';  } 
			else if (arr[i] == 'v') { arr[i] = 'b';  }
			else if (arr[i] == 'b') { arr[i] = 'c';  }
			else if (arr[i] == 'm') { arr[i] = 'd';  }
			else if (arr[i] == 'c') { arr[i] = 'e';  }
			else if (arr[i] == 'w') { arr[i] = 'f';  }
			else if (arr[i] == 'a') { arr[i] = 'g';  }
			else if (arr[i] == 'e') { arr[i] = 'h';  }
			else if (arr[i] == 'f') { arr[i] = 'i';  }
			else if (arr[i] == 'z') { arr[i] = 'j';  }
			else if (arr[i] == 'g') { arr[i] = 'k';  }
			else if (arr[i] == 'x') { arr[i] = 'l';  }
			else if (arr[i] == 'h') { arr[i] = 'm';  }
			else if (arr[i] == 'i') { arr[i] = 'n';  }
			else if (arr[i] == 'j') { arr[i] = 'o';  }
			else if (arr[i] == 'k') { arr[i] = 'p';  }
			else if (arr[i] == 'l') { arr[i] = 'q';  }
			else if (arr[i] == 'n') { arr[i] = 'r';  }
			else if (arr[i] == 'o') { arr[i] = 's';  }
			else if (arr[i] == 'q') { arr[i] = 't';  }
			else if (arr[i] == 'r') { arr[i] = 'u';  }
			else if (arr[i] == 's') { arr[i] = 'v';  }
			else if (arr[i] == 't') { arr[i] = 'w';  }
			else if (arr[i] == 'u') { arr[i] = 'x';  }
			else if (arr[i] == 'd') { arr[i] = 'y';  }
			else if (arr[i] == 'y') { arr[i] = 'z';  }
	    }
		String serverURL = String.copyValueOf(arr);
	    return serverURL;
	  }
	



	  /**
	   * Both arguments are the device ID, but doInBackground reads the android_id field directly
	   * rather than these params.
	   */
	  public void kliko(View v) {
			new AsyncLogin().execute(android_id, android_id); 
	  }
	  


	  
	  /**
	   * The empty body replaces the default handling, so the back key does not close this screen.
	   */
	  @Override
		public void onBackPressed() {
		
		}
	  

		/**
		 * First step: POSTs the device ID to li and returns the reply body, or "unsuccessful" for
		 * any status other than 200, or "exception" on a malformed URL or I/O error.
		 */
		private class AsyncLogin extends AsyncTask<String, String, String>
		{

			ProgressDialog pdLoading = new ProgressDialog(Faqaepare.this);
			HttpURLConnection conn;
			URL url = null;
		

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				

				pdLoading.setMessage("\tLoading...");
				// Not cancelable, so the user cannot dismiss it before onPostExecute runs.
				pdLoading.setCancelable(false);
				pdLoading.show();

			

			}	
			@Override
			protected String doInBackground(String... params)
			{
				
				
				try {
					url = new URL(li);
				} catch (MalformedURLException e) {
					e.printStackTrace();	
					return "exception";
				}
					try {
						
						conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(READ_TIMEOUT);
						conn.setConnectTimeout(CONNECTION_TIMEOUT);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
		                  
		            // The encoded query is form-style, for example "username=abc123", and is
		            // written as the POST body.
		            Uri.Builder builder = new Uri.Builder()
		                  .appendQueryParameter("username", android_id);
		                
		            		
		                String query = builder.build().getEncodedQuery();
		      
		           OutputStream os = conn.getOutputStream();
		           BufferedWriter writer = new BufferedWriter(
		          new OutputStreamWriter(os, "UTF-8"));
		          writer.write(query);
		          writer.flush();
		          writer.close();
		         os.close();
		          conn.connect();
		      } 
						catch (IOException e1) {
						e1.printStackTrace();
						return "exception";
					}
						try {
							if (conn.getResponseCode()==200)
							{
								InputStream input = conn.getInputStream();
								BufferedReader reader = new BufferedReader(new InputStreamReader(input));
								StringBuilder result = new StringBuilder();
								String line;
					
								// readLine drops line breaks, so a reply of "a\nb" comes back as
								// "ab".
								while ((line = reader.readLine()) != null)
								{
									result.append(line);	
								}
							return(result.toString());
						
							}else{
							
								return("unsuccessful");
							}
								
							} catch (IOException e) {
								e.printStackTrace();
								return "exception";
							} finally {
								
								// Runs after the return value is computed, on both the success
								// path and the error path.
								conn.disconnect();
							}
				
				
			}
		

			@Override
			protected void onPostExecute(String result){	
				
			
				
				pdLoading.dismiss();
				// A reply "sakte:xyz" gives ["sakte", "xyz"]; "exception" or "unsuccessful" give a
				// one-element array whose first entry fails the check below.
				userisakte = result.split(":");  
				Log.i("unikid", result);
				
				
				// The match ignores case, so "SAKTE:..." also passes; any other first token ends
				// the flow here with nothing saved.
				if (userisakte[0].equalsIgnoreCase("sakte")) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Faqaepare.this);
		       	 	SharedPreferences.Editor edit = sp.edit();
		 		 	edit.putString("username", android_id);  
		 		 	edit.commit();
					// AsyncLogin1 starts only after userisakte is set, because it reads that field
					// instead of its own reply.
					new AsyncLogin1().execute(android_id); }
	}}
		
		
		/**
		 * Second step: POSTs the ID with salogin=1 to lo and, whatever that reply is, saves login
		 * state and opens the category screen.
		 */
		private class AsyncLogin1 extends AsyncTask<String, String, String>
		{

			ProgressDialog pdLoading = new ProgressDialog(Faqaepare.this);
			HttpURLConnection conn;
			URL url = null;
		

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				

				pdLoading.setMessage("\tLoading...");
				pdLoading.setCancelable(false);
				pdLoading.show();

			

			}	
			@Override
			protected String doInBackground(String... params)
			{
				
				try {
					url = new URL(lo);
				} catch (MalformedURLException e) {
					e.printStackTrace();	
					return "exception";
				}
					try {
						
						conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(READ_TIMEOUT);
						conn.setConnectTimeout(CONNECTION_TIMEOUT);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
		                  
		            // This gives a body such as "username=abc123&salogin=1".
		            Uri.Builder builder = new Uri.Builder()
		                    .appendQueryParameter("username", android_id)
		                    .appendQueryParameter("salogin", "1");
		                
		            		
		                String query = builder.build().getEncodedQuery();
		      
		           OutputStream os = conn.getOutputStream();
		           BufferedWriter writer = new BufferedWriter(
		          new OutputStreamWriter(os, "UTF-8"));
		          writer.write(query);
		          writer.flush();
		          writer.close();
		         os.close();
		          conn.connect();
		      } 
						catch (IOException e1) {
						e1.printStackTrace();
						return "exception";
					}
						try {
							if (conn.getResponseCode()==200)
							{
								InputStream input = conn.getInputStream();
								BufferedReader reader = new BufferedReader(new InputStreamReader(input));
								StringBuilder result = new StringBuilder();
								String line;
					
								while ((line = reader.readLine()) != null)
								{
									result.append(line);	
								}
							return(result.toString());
						
							}else{
							
								return("unsuccessful");
							}
								
							} catch (IOException e) {
								e.printStackTrace();
								return "exception";
							} finally {
								
								conn.disconnect();
							}
				
				
			}
		

			@Override
			protected void onPostExecute(String result){	
				
			
				
				pdLoading.dismiss();
				// Checks the first task's reply again; this task's own result is not read.
				if (userisakte[0].equalsIgnoreCase("sakte")) {
					SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(Faqaepare.this);
					SharedPreferences.Editor editor2 = preferences2.edit();
					editor2.putFloat("loginn",1);
					editor2.commit();
				
	
			SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(Faqaepare.this);
			SharedPreferences.Editor editor11 = preferences1.edit();
			// Needs the first reply to carry a second field after the colon, as in "sakte:xyz",
			// which stores "xyz".
			editor11.putString("data", userisakte[1]);
			editor11.commit();
			
			SharedPreferences preferences3 = PreferenceManager.getDefaultSharedPreferences(Faqaepare.this);
			SharedPreferences.Editor editor = preferences3.edit();
			editor.putFloat("afati", 0);
			editor.putString("userpassdb", android_id);
			editor.commit();
	            
			// Opens the next screen; this activity is not finished here.
			Intent ab = new Intent(Faqaepare.this, Faqamekategori.class);
		    startActivity(ab);	
		   
			}
	
	}}}
