/*
 * Turns a stream into the link a player opens, either at once or after one Volley GET. resolve
 * passes a token-0 stream straight to the callback. For any other kind it fetches the stream's URL
 * with the stream's own User-Agent and Referer, and reveal turns the answer body into the link
 * according to the token. Success and every failure reach the same ResultCallback, and the request
 * goes onto the queue shared through LiveNetTV.getRequestQueue.
 */
package com.zaldetia.playtv;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a stream into the link a player opens. Token kind 0 is the link itself; any other kind
 * fetches the stream's URL, whose answer is the link hidden by that kind.
 */
public class LinkResolver {

    public interface ResultCallback {
        /**
         * resolved is the same StreamInfo that was passed to resolve, so the caller knows which
         * stream the value belongs to.
         */
        void onResolved(StreamInfo resolved, String value);

        /**
         * The message is the HTTP status code as text when the server answered, "timeout" for a
         * Volley timeout, and "" otherwise, including when the answer could not be revealed.
         */
        void onError(String message);
    }

    private Context context;

    public LinkResolver(Context context) {
        this.context = context;
    }

    public void resolve(final StreamInfo streamInfo, final ResultCallback callback) {
        // Kind 0 needs no network, so the callback runs before resolve returns.
        if (streamInfo.getToken() == 0) {
            callback.onResolved(streamInfo, streamInfo.getUrl());
            return;
        }

        // HeaderCapturingRequest records the answer's headers, which the default kind in reveal
        // needs for its Date.
        HeaderCapturingRequest request = new HeaderCapturingRequest(Request.Method.GET, streamInfo.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String link;
                        try {
                            link = reveal(streamInfo.getToken(), response);
                        } catch (Exception e) {
                            // Too short for its kind, or an unreadable date
                            e.printStackTrace();
                            // An empty message only tells the caller that this answer could not be
                            // turned into a link.
                            callback.onError("");
                            return;
                        }
                        callback.onResolved(streamInfo, link);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A status code is checked before the timeout, so a server that answered with an
                // error is reported by its number.
                if (error.networkResponse != null)
                    callback.onError(String.valueOf(error.networkResponse.statusCode));
                else if (error instanceof TimeoutError)
                    callback.onError("timeout");
                else
                    callback.onError("");
            }
        }) {
            // The player_* pair is for the players; the fetch sends the stream's own pair
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Empty values send no header at all rather than a blank one.
                if (!streamInfo.getUserAgent().isEmpty())
                    headers.put("User-Agent", streamInfo.getUserAgent());
                if (!streamInfo.getReferer().isEmpty())
                    headers.put("Referer", streamInfo.getReferer());
                return headers;
            }
        };
        LiveNetTV.getRequestQueue(context).add(request);
    }

    private static String reveal(int token, String body) throws Exception {
        switch (token) {
            case 1:
                return TokenUtils.stripFirstKey(body);
            case 2:
                return TokenUtils.stripSecondKey(body);
            case 3:
                return TokenUtils.stripThirdKey(body);
            default:
                // Any kind other than 1, 2 or 3 passes the body and the Date header last recorded
                // by HeaderCapturingRequest to decrypt.
                return TokenUtils.decrypt(body, HeaderCapturingRequest.responseHeaders.get("Date"));
        }
    }
}
