/*
 * Abstract subclass of RefreshableActivity that adds no members.
 */
package cn.com.minovio.child;

public abstract class RefreshableFragmentActivity extends RefreshableActivity {
}
