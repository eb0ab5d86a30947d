// Stand-in for AndroidEventBus (org.simple.eventbus), written for this app.
// A tag bus: register() finds the object's @Subscriber methods (one parameter,
// any visibility, whole class hierarchy); post(event, tag) calls every registered
// method whose tag equals the tag and whose parameter type accepts the event.
// Delivery happens on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {

    /** Tag used by post(event) and by @Subscriber without a tag. */
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Target>> registry = new IdentityHashMap<Object, List<Target>>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Target> targets = findTargets(subscriber.getClass());
        synchronized (registry) {
            if (!registry.containsKey(subscriber)) {
                registry.put(subscriber, targets);
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (registry) {
            registry.remove(subscriber);
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        String wanted = tag == null ? DEFAULT_TAG : tag;
        List<Object> receivers = new ArrayList<Object>();
        List<Target> methods = new ArrayList<Target>();
        synchronized (registry) {
            for (Map.Entry<Object, List<Target>> e : registry.entrySet()) {
                for (Target t : e.getValue()) {
                    if (t.tag.equals(wanted) && t.type.isInstance(event)) {
                        receivers.add(e.getKey());
                        methods.add(t);
                    }
                }
            }
        }
        for (int i = 0; i < receivers.size(); i++) {
            deliver(receivers.get(i), methods.get(i), event);
        }
    }

    private void deliver(final Object receiver, final Target target, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(receiver, target, event);
            return;
        }
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                invoke(receiver, target, event);
            }
        });
    }

    private void invoke(Object receiver, Target target, Object event) {
        synchronized (registry) {
            if (!registry.containsKey(receiver)) {
                return; // unregistered before the event arrived
            }
        }
        try {
            target.method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Target> findTargets(Class<?> cls) {
        List<Target> found = new ArrayList<Target>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                Class<?> param = m.getParameterTypes()[0];
                // an overriding method already found in a subclass stands for this one
                String key = m.getName() + "(" + param.getName() + ")";
                if (Modifier.isPrivate(m.getModifiers())) {
                    key = c.getName() + "#" + key;
                }
                if (!seen.add(key)) {
                    continue;
                }
                m.setAccessible(true);
                found.add(new Target(m, s.tag(), boxed(param)));
            }
        }
        return found;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static final class Target {
        final Method method;
        final String tag;
        final Class<?> type;

        Target(Method method, String tag, Class<?> type) {
            this.method = method;
            this.tag = tag;
            this.type = type;
        }
    }
}
