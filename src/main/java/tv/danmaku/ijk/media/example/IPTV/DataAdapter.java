/*
 * Feeds a RecyclerView from a list of AndroidVersion items. Each row inflates list_item, shows the
 * item's version name as its title and starts an ImageDownloader load of the item's image URL into
 * the row's picture. The list is kept as passed, not copied, so its current size decides
 * getItemCount.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.example.R;

// The carousel's items: the category's name and picture, each of the same size
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<AndroidVersion> items;

    public DataAdapter(Context context, ArrayList<AndroidVersion> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.title.setText(items.get(i).getAndroid_version_name());
        // A new downloader for each bind is enough, because Glide ties the load to the view; a
        // recycled row's earlier load is replaced by this one.
        new ImageDownloader().download(items.get(i).getAndroid_image_url(), viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;

        public ViewHolder(View view) {
            super(view);
            // Both views are found once per holder, so binding does not search the view tree
            // again.
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
