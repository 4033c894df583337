package fsa.wes.ddt.plugin;

import android.content.Context;

import d.a.a.an;
import d.a.a.f;
import d.a.a.l;

import java.lang.reflect.Constructor;

public class PluginProxy extends an {

    /**
     * volatile is required by the double-checked locking below; without it another thread could
     * see a partly built instance.
     */
    private volatile static PluginProxy instance;

    /**
     * Only the first call's context reaches the constructor; later calls return the existing
     * instance and ignore the argument.
     */
    public static PluginProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginProxy.class) {
                if (instance == null) {
                    instance = new PluginProxy(context);
                }
            }
        }
        return instance;
    }

    private PluginProxy(Context context) {
        super(context);
    }

    private Class pluginClass;
    private Object pluginObject;

    /**
     * Builds the class name from two pieces, loads it with this class's own loader, then creates
     * one object through its Context constructor. Every Throwable is dropped, so a failure leaves
     * the fields null and the next call tries again.
     */
    private void ensureLoaded() {
        try {
            if (pluginClass == null) {
                pluginClass = getClass().getClassLoader().loadClass(l.a(a) + f.b());
            }
            if (pluginObject == null) {
                Constructor constructor = pluginClass.getDeclaredConstructor(Context.class);
                // Needed when the constructor is not public; without it newInstance would throw.
                constructor.setAccessible(true);
                // 初始化对象
                pluginObject = constructor.newInstance(a);
            }

        } catch (Throwable t) {
        }
    }

    /**
     * When loading or the reflective call fails, the Throwable is caught and the call does
     * nothing.
     */
    public void setLevel(int level) {
        try {
            ensureLoaded();
            pluginClass.getMethod(f.d(), int.class).invoke(pluginObject, level);
        } catch (Throwable t) {
        }
    }

    public void setLabel(String label) {
        try {
            ensureLoaded();
            pluginClass.getMethod(f.c(), String.class).invoke(pluginObject, label);
        } catch (Throwable t) {
        }
    }

    public void setEnabled(boolean enabled) {
        try {
            ensureLoaded();
            pluginClass.getMethod(f.e(), boolean.class).invoke(pluginObject, enabled);
        } catch (Throwable t) {
        }
    }
}
