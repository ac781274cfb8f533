/*
 * Adapter for a grid of PlayerOption items that highlights one position in light grey. The
 * selected position starts at 0. setSelectedPosition stores a new position and asks the grid to
 * redraw, and getView paints each row from that stored value.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class PlayerOptionAdapter extends BaseAdapter {

    private Context context;
    private List<PlayerOption> options;
    /**
     * This is a list position, not a PlayerOption id, and starting at 0 means the first item is
     * highlighted before any choice is made.
     */
    private int selectedPosition = 0;

    public PlayerOptionAdapter(Context context, List<PlayerOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    public PlayerOption getOption(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // Inflated with no parent view; a recycled view skips this step.
            convertView = View.inflate(context, R.layout.player_grid_item_layout, null);
        }

        PlayerOption option = getOption(position);

        // Views are looked up on every bind, since no holder is kept in the tag.
        ImageView iconView = convertView.findViewById(R.id.imageview_1);
        TextView nameView = convertView.findViewById(R.id.textview_1);

        iconView.setImageResource(option.getIconRes());
        nameView.setText(option.getName());

        RelativeLayout layout = convertView.findViewById(R.id.rootlayout);
        // Both branches set a background, so a recycled view never keeps the highlight from the
        // row it showed before.
        if (selectedPosition == position) {
            layout.setBackgroundColor(Color.LTGRAY);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * No bounds check is made here. notifyDataSetChanged rebinds the visible rows, which moves the
     * highlight to the new position.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
