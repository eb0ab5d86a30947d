/*
 * Exposes the app's push-message permission name as a string constant for code.
 */
package cn.com.minovio.child.education510100;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.com.minovio.child.education510100.permission.JPUSH_MESSAGE";
    }
}
