package tv.danmaku.ijk.media.example.IPTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.danmaku.ijk.media.example.R;

public class ProductListAdapterWithCache extends ArrayAdapter<Product> {

    //The List that stores the Product objects
    private List<Product> mylist;

    //Ctor
    public ProductListAdapterWithCache(Context _context,List<Product> _mylist){
        // The list is shared with ArrayAdapter, so getItem reads the same objects this adapter
        // holds.
        super(_context,R.layout.list_item,_mylist);
        mylist = _mylist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        new LinearLayout(getContext());

        //Inflate a new View Hierarchy from the xml resource
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
        // A fresh view is inflated for every row, so no text or picture from another row carries
        // over.
        View itemView = li.inflate(R.layout.list_item, parent, false);
        //Each item in the ListView is represented by a product object
        Product product = getItem(position);

        //Set the title of the product
        TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
        txtTitle.setText(product.title);

        ImageView img = (ImageView)itemView.findViewById(R.id.image);

        ImageDownloader imageDownloader = new ImageDownloader();
        //Download the image from the server
        imageDownloader.download(product.img_url,img);

        return itemView;
    }
}
