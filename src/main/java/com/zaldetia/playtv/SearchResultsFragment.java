/*
 * Lists channels from the cached channel list whose names start with a search query, or the single
 * channel with a given id, sorted by name in a grid. The query and id come from the fragment
 * arguments. The host must implement both listener interfaces; it is told the query or the name of
 * the matched channel, and it receives the chosen link through the static selectChannel. Tapping a
 * channel that has several links first asks which link to use.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultsFragment extends android.support.v4.app.Fragment {
    /**
     * Static so the static selectChannel can reach the host; it holds the most recently attached
     * host and is cleared on any detach.
     */
    private static OnChannelSelectedListener channelListener;
    private OnSearchListener searchListener;
    private android.support.v4.app.FragmentActivity activity;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_search_results, container, false);
        activity = getActivity();
        SettingsStore config = new SettingsStore(activity);
        AdManager adManager = new AdManager(activity);

        // The arguments carry a query string, a channel id, or both, and an id of 0 means no id
        // lookup.
        Bundle bundle = getArguments();

        String query = bundle.getString("query");
        int cid = bundle.getInt("cid", 0);
        showSearchResults(query, cid);

        // Any nonzero search banner flag attaches a banner to this view.
        if (config.getSearchBannerFlag() != 0)
            adManager.attachBanner(activity, rootView);
        return rootView;
    }

    public void showSearchResults(String query, int cid) {
        if (query != null) {
            searchListener.onSearch(query);
        }

        final List<Channel> matchedChannels = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The cache preference only gates the search: if channelCache was never written, nothing
        // is shown at all, not even the no-results text.
        String channelJson = preferences.getString("channelCache", null);
        if (channelJson != null) {
            List<Channel> channels = ChannelHelper.loadChannels(activity, false);
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                int id = channel.getId();
                // A matching id ends the loop and tells the host that channel's name, but prefix
                // matches found earlier stay in the list; for example, query "sp" may already have
                // collected "Sports" before the id is reached.
                if (cid != 0 && cid == id) {
                    matchedChannels.add(channel);
                    searchListener.onSearch(channel.getName());
                    break;
                }
                // The match is a case-insensitive prefix test on the trimmed query, so a query
                // that is blank after trimming matches every channel.
                if (query != null && channel.getName().toUpperCase().startsWith(query.trim().toUpperCase()))
                    matchedChannels.add(channel);
            }

            if (matchedChannels.size() == 0) {
                TextView message = rootView.findViewById(R.id.textview_1);
                message.setText("No results found for \"" + query + "\"");
                rootView.findViewById(R.id.gridview_channels).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.textview_1)).setText("");

                Collections.sort(matchedChannels, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChannels((Channel) o1, (Channel) o2);
                    }

                    public int compareChannels(Channel ch1, Channel ch2) {
                        return ch1.getName().compareToIgnoreCase(ch2.getName());
                    }
                });

                ChannelAdapter adapter = new ChannelAdapter(activity, matchedChannels, false);
                GridView gridView = rootView.findViewById(R.id.gridview_channels);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        final Channel currentChannel = matchedChannels.get(position);
                        if (matchedChannels.size() != 0 && position >= 0) {
                            final List<StreamInfo> links = currentChannel.getLinks();
                            if (links.size() > 1) {
                                String[] options = new String[links.size()];
                                for (int i = 0; i < links.size(); i++) {
                                    String type = "Link " + Integer.toString(i + 1);
                                    String quality = links.get(i).getQuality();
                                    // Quality is appended only when it is neither empty nor the
                                    // literal text "null", giving labels such as "Link 2 (HD)".
                                    if (!quality.equals("null") && !quality.isEmpty())
                                        type += " (" + quality + ")";
                                    options[i] = type;
                                }

                                new AlertDialog.Builder(activity).setTitle("We have got multiple links for " + currentChannel.getName() + ". Please select one").setItems(options, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position picked in the list maps directly to the
                                        // index of the link.
                                        selectChannel(currentChannel, links.get(which));
                                    }
                                }).show();

                            } else if (links.size() == 1)
                                selectChannel(currentChannel, links.get(0));
                            else
                                Toast.makeText(activity, "Mo Links Available", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
    }

    /**
     * Does nothing while no host is attached, so a choice made after detach is lost.
     */
    public static void selectChannel(Channel channel, StreamInfo streamInfo) {
        if (channelListener != null)
            channelListener.onLinkSelected(channel, streamInfo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same context has to implement both interfaces; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnChannelSelectedListener && context instanceof OnSearchListener) {
            channelListener = (OnChannelSelectedListener) context;
            searchListener = (OnSearchListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelSelectedListener and OnSearchListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        channelListener = null;
        searchListener = null;
    }

    public interface OnSearchListener {
        void onSearch(String query);
    }
}
