/*
 * Maps a numeric player id to one PlayerLauncher2 call that starts playback, then logs a "Player
 * Selected" Answers event carrying a short label for that player. The label and the launch call
 * are chosen in the same branch, so adding a player means adding both together.
 */
package com.zaldetia.playtv;

import android.app.Activity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class PlayerLauncher {

    /**
     * Ids 0 to 9 each pick a player; any other id launches nothing. VLC is the only one that gets
     * no streamInfo.
     */
    public static void launchPlayer(Activity activity, int playerId, Channel channel, String streamUrl, StreamInfo streamInfo) {
        // The label stays empty for ids outside 0 to 9, and the event below is still logged, with
        // an empty name.
        String playerString = "";

        if (playerId == 0) {
            playerString = "MX";
            PlayerLauncher2.playWithMxPlayer(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 1) {
            playerString = "XYZ";
            PlayerLauncher2.playWithXyzPlayer(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 2) {
            playerString = "321";
            PlayerLauncher2.playWith321MediaPlayer(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 3) {
            playerString = "Android";
            PlayerLauncher2.playInAndroidPlayer(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 4) {
            playerString = "VLC";
            PlayerLauncher2.playWithVlc(activity, channel.getName(), streamUrl);
        } else if (playerId == 5) {
            playerString = "XMTV";
            PlayerLauncher2.playWithXmtvPlayer(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 6) {
            playerString = "Webcast";
            PlayerLauncher2.playWithWebVideoCaster(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 7) {
            playerString = "Bubble";
            PlayerLauncher2.playWithBubbleUpnp(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 8) {
            playerString = "Localcast";
            PlayerLauncher2.playWithLocalCastPlayer(activity, channel.getName(), streamUrl, streamInfo);
        } else if (playerId == 9) {
            playerString = "Web";
            // The web view player is given the whole Channel, where every other branch passes only
            // its name.
            PlayerLauncher2.playInWebViewFullscreen(activity, channel, streamUrl, streamInfo);
        }

        // Logged after the launch call returns, so if a PlayerLauncher2 method throws, no event is
        // recorded.
        Answers.getInstance().logCustom(new CustomEvent("Player Selected")
                .putCustomAttribute("name", playerString));
    }

}
