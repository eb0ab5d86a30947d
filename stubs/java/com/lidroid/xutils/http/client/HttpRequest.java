// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this app.
// In the library this is the request object; the app only uses its HttpMethod enum.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private HttpRequest() {
    }
}
