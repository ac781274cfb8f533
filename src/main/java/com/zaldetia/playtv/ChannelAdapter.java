/*
 * Binds a list of Channel objects to item views for a grid or list, reusing each inflated view
 * through a ViewHolder kept in the view's tag. Logos load through Picasso, with a placeholder
 * while loading, on error, or when the load call itself throws. In favourite mode each bind reads
 * the stored favourite-id set from default shared preferences and shows or hides a favourite icon,
 * so a change to that set appears on the next redraw.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ChannelAdapter extends BaseAdapter {

    private Context context;
    private List<Channel> channels;
    private LayoutInflater inflater;
    private boolean showLabels;
    private boolean favouriteMode;

    /**
     * favouriteMode decides whether getView checks shared preferences for every item it binds.
     */
    ChannelAdapter(Context context, List<Channel> channels, boolean favouriteMode) {
        this.context = context;
        this.channels = channels;
        this.favouriteMode = favouriteMode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids change whenever the list order or contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh view is inflated and given a holder only when there is no recycled view; a
        // recycled view reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Channel channel = getChannel(position);

        holder.nameView.setText(channel.getName());

        try {
            // A recycled ImageView may still have a pending load for the channel it showed before,
            // so that load is cancelled first to keep a stale logo from landing on this row.
            com.squareup.picasso.Picasso.with(context).cancelRequest(holder.channelImage);
            com.squareup.picasso.Picasso.with(context).load(channel.getLogo())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.channelImage);

        } catch (Exception e) {
            // If setting up the load throws, the row still gets the placeholder rather than
            // keeping the previous row's image.
            holder.channelImage.setImageResource(R.drawable.placeholder);
        }

        if (favouriteMode) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Ids are stored as strings, so the int id is turned into text for the lookup, for
            // example id 42 becomes "42"; with nothing stored, the empty default set hides every
            // icon.
            Set<String> fav = prefs.getStringSet(context.getString(R.string.key_favourite_channel_ids), new HashSet<String>());
            if (fav.contains(channel.getId() + "")) {
                holder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.favouriteIcon.setVisibility(View.GONE);
            }
        } else if (showLabels) {
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView channelImage;
        TextView nameView;
        ImageView favouriteIcon;
        ImageView lockIcon;

        ViewHolder(View view) {
            channelImage = view.findViewById(R.id.imageview_channel);
            nameView = view.findViewById(R.id.textview_name);
            favouriteIcon = view.findViewById(R.id.imageview_favourite);
            lockIcon = view.findViewById(R.id.imageview_lock);
        }
    }
}
