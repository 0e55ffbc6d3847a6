/*
 * Shows an exhibitor's products in a ListView, each row with a name and an image. The same List is
 * passed to ArrayAdapter and kept in list, and the add, addAll, isEmpty and getItem overrides work
 * on that field directly, notifying after changes. getView reuses a recycled row when one is
 * passed, colors the name with the event's nav text color and has Picasso load the image from the
 * event's base path plus the product's path.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PWExhibitorProductsListAdapter extends ArrayAdapter<PWProduct> {

    private static final String TAG = "PWExhibitorProductsListAdapter";
    private List<PWProduct> list = null;
    private Context mContext;
    private PWEvent event;

    public PWExhibitorProductsListAdapter(Context context, int textViewResourceId,List<PWProduct> productList, PWEvent event) {
        super(context, textViewResourceId,productList);
        list = productList;
        mContext = context;
        this.event = event;
    }

    @Override
    public void add(PWProduct object) {
        // Appends to the list field instead of calling ArrayAdapter.add, then notifies so the
        // ListView redraws.
        list.add(object);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole contents, so passing an empty list empties the adapter.
     */
    public void addAll(ArrayList<PWProduct> products) {
        list.clear();
        list.addAll(products);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty(){
        return list.isEmpty();
    }

    @Override
    public PWProduct getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PWEventHelper eventHelper = PWEventHelper.getPwEventHelper(mContext);

        // Setup View Reuse
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated against parent with attachToRoot false, so layout params come from the
            // parent while the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.event_product_list_item, parent, false);
        }

        PWProduct viewingProduct = this.list.get(position);

        // Get views
        TextView productName = (TextView) convertView .findViewById(R.id.product_name);
        ImageView productImage = (ImageView) convertView .findViewById(R.id.product_logo);

        // Set items
        productName.setText(list.get(position).getName());
        productName.setTextColor(mContext.getResources().getColor(eventHelper.getRightNavTextColor(event.getEventString())));

        // Plain concatenation with no separator added: base path "img/" and product path "p1.png"
        // give "img/p1.png".
        String imagePath =  this.event.getImageBasePath() +list.get(position).getImagePath();

        Picasso.with(getContext())
                .load(imagePath)
                .into(productImage);

        // nothing featured in these list currently
        ImageView favoriteItem = (ImageView) convertView.findViewById(R.id.product_favorite_star);
        // The star is cleared on every row, including recycled rows.
        favoriteItem.setImageResource(android.R.color.transparent);

        return convertView;
    }
}
