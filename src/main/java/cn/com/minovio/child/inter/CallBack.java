/*
 * Declares a single callback that hands back any number of string results.
 */
package cn.com.minovio.child.inter;

public interface CallBack {
    void onResult(String...result);
}
