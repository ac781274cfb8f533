package com.zaldetia.playtv;

import java.util.Map;

/**
 * The response map is static, so all instances share it and it always holds the map from the most
 * recently handled response.
 */
public class HeaderCapturingRequest extends com.a.a.a.t {

    public static Map<String, String> responseHeaders;

    public HeaderCapturingRequest(int method, String url, com.a.a.p.b<String> listener, com.a.a.p.a_2 errorListener) {
        super(method, url, listener, errorListener);
        a(false);
    }

    public HeaderCapturingRequest(String url, com.a.a.p.b<String> listener, com.a.a.p.a_2 errorListener) {
        super(url, listener, errorListener);
        a(false);
    }

    @Override
    protected com.a.a.p<String> a(com.a.a.j response) {
        responseHeaders = response.c;

        return super.a(response);
    }
}
