package com.zaldetia.playtv;

/**
 * Posted on the bus when a channel is added to or removed from the favourites; it carries nothing.
 */
public class FavouritesChanged {
}
