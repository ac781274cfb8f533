/*
 * Shows a grid dialog of video players filtered by a comma-separated flag string and reports the
 * pick through PlayerCallback once the dialog closes. Two one-element arrays carry the choice from
 * the button handlers to the dismiss listener. "Always" also stores the player id under the
 * default-player preference. "Just Once" only reports it. Any other way of closing reports
 * PlayerOption(-1).
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PlayerSelector {

    public interface PlayerCallback {
        void onPlayerChosen(PlayerOption option);
    }

    private Context context;

    public PlayerSelector(Context ctx) {
        this.context = ctx;
    }

    public void showPlayerDialog(String playerCompatibility, final PlayerCallback callback) {
        // One-element arrays, because the anonymous listeners below can only capture final locals
        // but must change these values.
        final boolean[] chosen = {false};
        final PlayerOption[] chosenOption = new PlayerOption[1];
        // Flag i turns on player i only when it is exactly "1"; for example "1,0,1" offers ids 0
        // and 2.
        String[] playerFlags = playerCompatibility.split(",");
        AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
        dBuilder.setTitle("Select Player");
        View gridLayout = View.inflate(context, R.layout.player_selector_grid_layout, null);
        GridView gvPlayers = gridLayout.findViewById(R.id.gridview_players);

        final List<PlayerOption> options = new ArrayList<>();
        // With fewer than ten flags, checking stops at the first missing index. Players already
        // added are kept.
        try {
            if (playerFlags[0].equals("1"))
                options.add(new PlayerOption(0, "MX Player", R.drawable.ic_mx));
            if (playerFlags[1].equals("1"))
                options.add(new PlayerOption(1, "XYZ Player", R.drawable.ic_xyz));
            if (playerFlags[2].equals("1"))
                options.add(new PlayerOption(2, "321 Player", R.drawable.ic_321));
            if (playerFlags[3].equals("1"))
                options.add(new PlayerOption(3, "Android Player", R.drawable.ic_android));
            if (playerFlags[4].equals("1"))
                options.add(new PlayerOption(4, "VLC Player", R.drawable.ic_vlc));
            if (playerFlags[5].equals("1"))
                options.add(new PlayerOption(5, "XMTV Player", R.drawable.ic_xmtv));
            if (playerFlags[6].equals("1"))
                options.add(new PlayerOption(6, "WebVideoCast", R.drawable.ic_webcast));
            if (playerFlags[7].equals("1"))
                options.add(new PlayerOption(7, "BubbleUPnPCast", R.drawable.ic_bubble));
            if (playerFlags[8].equals("1"))
                options.add(new PlayerOption(8, "LocalCast", R.drawable.ic_localcast));
            if (playerFlags[9].equals("1"))
                options.add(new PlayerOption(9, "Web Player", R.drawable.ic_web));
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        // The adapter holds the selected position that both buttons read back.
        final PlayerOptionAdapter adapter = new PlayerOptionAdapter(context, options);
        gvPlayers.setAdapter(adapter);
        gvPlayers.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gvPlayers.setSelection(0);
        gvPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // A tap only marks the item; nothing is reported until a button is pressed.
                adapter.setSelectedPosition(pos);
            }
        });

        // Null listeners still make each button dismiss the dialog; onShow replaces them when
        // there are options.
        dBuilder.setView(gridLayout)
                .setPositiveButton("Always", null)
                .setNegativeButton("Just Once", null);
        final AlertDialog dialog = dBuilder.create();
        // Buttons exist only once the dialog is shown, so their listeners are swapped in here
        // rather than on the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // With no player offered, both buttons keep their plain dismissal, reported as
                // PlayerOption(-1).
                if (options.isEmpty())
                    return;
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = adapter.getSelectedPosition();
                        chosenOption[0] = options.get(position);
                        // The id is stored as a string, matching the string-valued default-player
                        // preference in SettingsActivity.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit().putString(context.getString(R.string.key_default_player),
                                String.valueOf(chosenOption[0].getId())).apply();
                        Toast.makeText(context, "Video player can be changed in the app settings", Toast.LENGTH_LONG).show();
                        // Set before dismiss so that onDismiss, which runs afterwards, reports
                        // this option instead of -1.
                        chosen[0] = true;
                        dialog.dismiss();
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = adapter.getSelectedPosition();
                        chosenOption[0] = options.get(position);
                        chosen[0] = true;
                        dialog.dismiss();
                    }
                });
            }
        });

        // Runs for every dismissal, including back and outside taps, so the callback fires exactly
        // once per shown dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (chosen[0])
                    callback.onPlayerChosen(chosenOption[0]);
                else
                    callback.onPlayerChosen(new PlayerOption(-1));
            }
        });

        // If show throws, the dialog never dismisses and the callback is never called.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
