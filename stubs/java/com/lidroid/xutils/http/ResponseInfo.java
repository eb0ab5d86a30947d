// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this app.
// The successful response handed to RequestCallBack.onSuccess; result is the body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
