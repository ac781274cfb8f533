/*
 * Shows the user's favourite channels in a grid. Favourite ids come from default shared
 * preferences, and the full channel list from ChannelHelper.loadChannels is filtered to those ids
 * and sorted by name, ignoring case. When nothing matches, an empty view shows instead. Tapping a
 * channel opens a link picker when it has several StreamInfo links, plays a single link directly,
 * or shows a toast when there are none. The chosen link reaches the host activity through a static
 * OnChannelSelectedListener, which onAttach sets and onDetach clears.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class FavouriteFragment extends android.support.v4.app.Fragment {

    private android.support.v4.app.FragmentActivity activity;
    private LinearLayout emptyView;
    private SharedPreferences prefs;
    private ChannelAdapter adapter;
    private List<Channel> favourites;
    /**
     * Being static, one listener is shared by every instance: the most recent onAttach replaces
     * it, and onDetach on any instance clears it for all.
     */
    private static OnChannelSelectedListener listener;
    private GridView gridView;

    /**
     * Needs prefs and favourites set before it is called, as onCreateView does. It only appends to
     * favourites and never clears the list, so a second call would add duplicates.
     */
    private void loadFavourites() {
        Set<String> fav = prefs.getStringSet(getString(R.string.key_favourite_channel_ids), null);

        // A missing or empty set leaves favourites empty, which leads to the empty view.
        if (fav != null && fav.size() != 0) {
            // The cached JSON is only tested for presence here. The channels themselves come from
            // ChannelHelper.loadChannels, and without a cache the user gets a restart toast and
            // the list stays empty.
            String channelJson = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("channelCache", null);
            if (channelJson != null) {
                List<Channel> channels = ChannelHelper.loadChannels(getActivity(), false);

                for (int i = 0; i < channels.size(); i++) {
                    Channel c = channels.get(i);
                    // Ids are compared as strings, matching how ChannelAdapter reads the same
                    // preference set.
                    if (fav.contains(c.getId() + "")) {
                        favourites.add(c);
                    }
                }

                // The names "bbc", "Alpha" and "cnn" sort to "Alpha", "bbc", "cnn", because case
                // is ignored.
                Collections.sort(favourites, new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        // Cast to Channel before calling compareChannels method below
                        return compareChannels((Channel) obj1, (Channel) obj2);
                    }

                    public int compareChannels(Channel c1, Channel c2) {
                        return c1.getName().compareToIgnoreCase(c2.getName());
                    }
                });
            } else {
                Toast.makeText(getActivity(), "please restart the app", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        activity = getActivity();
        emptyView = view.findViewById(R.id.textview_1);
        gridView = view.findViewById(R.id.gridview_channels);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        favourites = new ArrayList<>();
        loadFavourites();

        // With no favourites the grid never receives an adapter, so only the empty view has
        // content.
        if (favourites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.requestFocus();
        } else {
            emptyView.setVisibility(View.GONE);
            // Passing false for favouriteMode skips the favourite icon, since every item here is a
            // favourite anyway.
            adapter = new ChannelAdapter(getActivity(), favourites, false);
            gridView.setAdapter(adapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                // Returns early when there are no favourites or the position is negative, so
                // favourites.get below always gets an index it can use.
                if (favourites.size() == 0 || (position < 0)) {
                    return;
                }

                gridView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                final Channel channel = favourites.get(position);
                final List<StreamInfo> links = channel.getLinks();

                // For several links, each entry is labelled by its 1-based index plus the quality
                // when one is known: quality "HD" at index 0 gives "Link 1 (HD)", while "" or the
                // text "null" at index 1 gives just "Link 2".
                if (links.size() > 1) {
                    String[] array = new String[links.size()];

                    for (int i = 0; i < links.size(); i++) {
                        String name = "Link " + (i + 1);
                        String quality = links.get(i).getQuality();
                        if (!quality.equals("null") && !quality.isEmpty()) {
                            name += " (" + quality + ")";
                        }
                        array[i] = name;
                    }

                    new AlertDialog.Builder(getActivity())
                            .setTitle("We have got multiple links for " + channel.getName() + ". Please select one")
                            .setItems(array, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index of the tapped label, and labels were
                                    // built in list order, so it picks the matching StreamInfo.
                                    selectLink(channel, links.get(which));
                                }
                            })
                            .show();
                } else if (links.size() == 1) {
                    selectLink(channel, links.get(0));
                } else {
                    Toast.makeText(getActivity(), "No Links Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails fast when the host cannot receive the callback, rather than failing later when a
        // link is picked.
        if (!(activity instanceof OnChannelSelectedListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnChannelSelectedListener");
        }
        // Attach the activity to this fragment so that when a channel is selected, the
        // activity function will run
        listener = (OnChannelSelectedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Static, so the dialog callback above can call it. It does nothing when no listener is
     * attached, for example after onDetach.
     */
    public static void selectLink(Channel channel, StreamInfo link) {
        if (listener != null) {
            // Calling the onLinkSelected function on the activity. The function defined in the interface is abstract
            // but because the activity implements the interface, the activity's function of that name will
            // run here
            listener.onLinkSelected(channel, link);
        }
    }
}
