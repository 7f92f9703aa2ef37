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
    private final ArrayList<AndroidVersion> android;

    public DataAdapter(Context context, ArrayList<AndroidVersion> android) {
        this.context = context;
        this.android = android;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.tv_android.setText(android.get(i).getAndroid_version_name());
        new ImageDownloader1().download(android.get(i).getAndroid_image_url(), viewHolder.img_android);
    }

    @Override
    public int getItemCount() {
        return android.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_android;
        final ImageView img_android;

        public ViewHolder(View view) {
            super(view);
            tv_android = (TextView) view.findViewById(R.id.title);
            img_android = (ImageView) view.findViewById(R.id.image);
        }
    }
}
