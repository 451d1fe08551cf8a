/*
 * Binds a list of Listing objects to rows of the listing layout for an AdapterView. The adapter
 * keeps a reference to the caller's list rather than a copy. So count and item lookups always
 * reflect that list as it currently is. getView reuses a recycled row when one is passed in and
 * keeps its child views in a ViewHolder stored as the row's tag. That avoids repeated lookups.
 */
package id.co.selvetia.iscsender;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListingAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Listing> mDataSource;

    public ListingAdapter(Context context, ArrayList<Listing> items) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = items;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        // A row is inflated and its views looked up only when no recycled row is offered; reused
        // rows get their holder back from the tag.
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.listing, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = rowView.findViewById(R.id.group_list_name);
            holder.subtitleTextView = rowView.findViewById(R.id.group_list_trans);
            holder.thumbnail = rowView.findViewById(R.id.group_list_thumbnail);
            holder.reportText = rowView.findViewById(R.id.group_list_report); // ID Trans
            holder.priceTag = rowView.findViewById(R.id.group_list_price); //Harga
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        Listing listing = (Listing) getItem(position);

        holder.titleTextView.setText(listing.Name);
        holder.subtitleTextView.setText(listing.Desc);
        holder.reportText.setText(listing.ID);
        // Val must be a decimal integer string, e.g. "15000" becomes 15000 before Function.cur; a
        // non-numeric value throws NumberFormatException and the row is not built.
        holder.priceTag.setText(Function.cur(Integer.parseInt(listing.Val)));
        // Every row gets the same launcher icon, whatever the item.
        holder.thumbnail.setImageResource(R.mipmap.ic_launcher_round);


        return rowView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
        public ImageView thumbnail;
        public TextView reportText;
        public TextView priceTag;
    }
}
