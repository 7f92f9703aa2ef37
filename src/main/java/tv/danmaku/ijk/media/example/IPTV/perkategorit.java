/*
 * An ArrayAdapter of names paired by position with a list of picture URLs. Each getView inflates
 * list_item afresh, without reusing convertView, sets the name and loads a picture only when one
 * exists at that position.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.example.R;

// Category tiles of the grids: each with its name and picture
public class perkategorit extends ArrayAdapter<String> {
    private final ArrayList<String> fotot;

    public perkategorit(Context context, List<String> emrat, ArrayList<String> fotot) {
        super(context, R.layout.list_item, emrat);
        this.fotot = fotot;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        ((TextView) itemView.findViewById(R.id.title)).setText(getItem(position));
        // With 5 names and 3 URLs, positions 3 and 4 get a title but no picture.
        if (position < fotot.size()) {
            new ImageDownloader().download(fotot.get(position), (ImageView) itemView.findViewById(R.id.image));
        }
        return itemView;
    }
}
