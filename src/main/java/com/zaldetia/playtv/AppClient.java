/*
 * An empty GenericJson subtype, so every value it holds comes from generic JSON keys.
 */
package com.zaldetia.playtv;

import com.google.api.client.json.GenericJson;

public class AppClient extends GenericJson {}
