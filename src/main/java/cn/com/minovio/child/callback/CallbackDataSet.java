/*
 * Contract for a component that can be told its displayed data changed.
 */
package cn.com.minovio.child.callback;

/**
 * 回调通知刷新
 */
public interface CallbackDataSet {
    void callNotifyDataSetChanged();
}
