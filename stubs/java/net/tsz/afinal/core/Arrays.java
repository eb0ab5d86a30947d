// Stand-in for afinal's net.tsz.afinal.core.Arrays, written for this app.
// The app only uses asList, which here returns a modifiable list of the values.
package net.tsz.afinal.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Arrays {

    @SafeVarargs
    public static <T> List<T> asList(T... values) {
        List<T> list = new ArrayList<T>();
        if (values != null) {
            Collections.addAll(list, values);
        }
        return list;
    }
}
