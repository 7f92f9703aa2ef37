/*
 * Asks the package manager for launcher activities, shows their labels in a plain list and, on a
 * click, starts the app at the same index.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

// The box's launchable apps by name; the one picked is started
public class Appat extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Aplikacionet");
        final PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
        // Filled in the same order as apps, so a list position is also an index into apps.
        List<String> emrat = new ArrayList<String>();
        for (ResolveInfo app : apps) {
            emrat.add(app.loadLabel(pm).toString());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emrat));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts the package's own launch intent rather than the resolved activity, so
                // launcher entries from one package all open the same target.
                startActivity(pm.getLaunchIntentForPackage(apps.get(position).activityInfo.packageName));
            }
        });
        setContentView(listView);
    }
}
