// Stand-in for the Easemob chat SDK 2.x (com.easemob), written for this app.
// Result callback of asynchronous chat operations such as login and logout.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
