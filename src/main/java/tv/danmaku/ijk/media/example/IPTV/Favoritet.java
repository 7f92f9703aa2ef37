/*
 * Toggles a channel in a favourites list kept in default SharedPreferences under emratsaveset as
 * one comma-joined string. Each channel holds five fields: name, link, photo, player and user
 * agent, each followed by a comma. The stored string is parsed into five parallel lists, the
 * channel is removed if present or appended if not, a toast reports which, and the lists are
 * joined and saved again.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;

public class Favoritet {
ArrayList<String> emratlist = new ArrayList<String>();
ArrayList<String> linqetlist = new ArrayList<String>();
ArrayList<String> fototlist = new ArrayList<String>();
ArrayList<String> playerlist = new ArrayList<String>();
ArrayList<String> ualist = new ArrayList<String>();

public void shtokanalnefavorite(Context cx, String emrikanalit, String linkukanalit, String fotoekanalit, String player, String ua) {

	 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cx);

	 String emrat = sharedPref.getString("emratsaveset", "");


	 // The -1 limit keeps the empty piece after the final comma, so n channels give 5n+1 pieces;
	 // "A,u,f,p,x," gives 6 pieces and the loop runs once at i=0.
	 String[] abc = emrat.split(",", -1);
	 
	   if (!emrat.equals("")) {             

	   for(int i=0;i< abc.length-1;i+=5) {
		   emratlist.add(abc[i]);
		   linqetlist.add(abc[i+1]);
		   fototlist.add(abc[i+2]);
		   playerlist.add(abc[i+3]);
		   ualist.add(abc[i+4]);
       }
	   
	   }
 
			
			// emrikanalit must contain a dot; the text after the first dot is the key, so
			// "12.Sport" is stored as "Sport".
			String[] abc1 = emrikanalit.split("\\.", 2);

			
		
			
			if (emratlist.contains(abc1[1])) {
				// The same index is removed from all five lists to keep them aligned.
				int poz = emratlist.indexOf(abc1[1]);
				emratlist.remove(poz);
				linqetlist.remove(poz);
				fototlist.remove(poz);
				playerlist.remove(poz);
				ualist.remove(poz);
				Toast.makeText(cx, "Ju e hoqet kanalin ''"+ abc1[1] + "'' nga kategorine FAVORITE",
						   Toast.LENGTH_LONG).show();
			}	else {
				emratlist.add(abc1[1]);
				linqetlist.add(linkukanalit);
				fototlist.add(fotoekanalit);
				playerlist.add(player);
				ualist.add(ua);
				Toast.makeText(cx, "Ju e shtuat kanalin ''"+ abc1[1] + "'' ne kategorine FAVORITE",
						   Toast.LENGTH_LONG).show();
			
			}
	

	
	StringBuilder sb = new StringBuilder();
	
	for (int i=0;i<emratlist.size();i++) {
		
		// Every field gets a trailing comma, matching the layout the parse above expects.
		sb.append( emratlist.get(i)+","+ linqetlist.get(i)+","+ fototlist.get(i)+","+playerlist.get(i)+","+ualist.get(i)+","  );
    	}

	 SharedPreferences.Editor editor = sharedPref.edit();
	 editor.putString("emratsaveset", sb.toString());
	 editor.commit();
	
}
	
	
}
