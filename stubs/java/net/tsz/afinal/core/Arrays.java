// Stand-in for afinal's net.tsz.afinal.core.Arrays, written for this app.
// The app only uses asList, which, like afinal's (a copy of java.util.Arrays),
// returns a fixed-size list backed by the values: set works, add/remove/clear throw.
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {

    @SafeVarargs
    public static <T> List<T> asList(T... values) {
        return java.util.Arrays.asList(values);
    }
}
