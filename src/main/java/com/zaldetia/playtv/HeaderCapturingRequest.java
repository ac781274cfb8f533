/*
 * A Volley StringRequest with response caching turned off that keeps the headers of each response
 * it parses. It stores them in a public static map shared by every instance. Other code can read
 * that map to see the headers of the most recently parsed response from any request of this type.
 */
package com.zaldetia.playtv;

import java.util.Map;

public class HeaderCapturingRequest extends com.android.volley.toolbox.StringRequest {

    public static Map<String, String> responseHeaders;

    public HeaderCapturingRequest(int method, String url, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // With caching off, each request goes to the network, so the headers captured are from a
        // fresh response.
        setShouldCache(false);
    }

    public HeaderCapturingRequest(String url, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // This overwrites whatever an earlier response left, so when requests overlap, the map
        // holds the headers of whichever was parsed last.
        responseHeaders = response.headers;

        return super.parseNetworkResponse(response);
    }
}
