// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this app.
// The failure passed to RequestCallBack.onFailure (I/O error or HTTP error status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
