/*
 * Callback a hosting activity implements to receive the channel and the chosen StreamInfo link
 * once the user picks one.
 */
package com.zaldetia.playtv;

public interface OnChannelSelectedListener {
    void onLinkSelected(Channel channel, StreamInfo link);
}
