package fsa.wes.ddt.plugin;

import android.content.Context;

import d.a.a.an;
import d.a.a.f;
import d.a.a.l;

import fsa.wes.ddt.state.PrimaryState;
import fsa.wes.ddt.state.SecondaryState;

import java.lang.reflect.Constructor;

public class PluginController extends an {

    /**
     * volatile is required by the double-checked locking below; without it another thread could
     * see a partly built instance.
     */
    private volatile static PluginController instance;

    /**
     * Only the first call's context reaches the constructor; later calls ignore the argument.
     */
    public static PluginController getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginController.class) {
                if (instance == null) {
                    instance = new PluginController(context);
                }
            }
        }
        return instance;
    }

    private PluginController(Context context) {
        super(context);
    }

    private Class pluginClass;
    private Object pluginObject;

    /**
     * Loads the class named by l.a(a) plus f.a() and creates one object through its Context
     * constructor. Every Throwable is dropped, so fields stay null after a failure and are retried
     * on the next call.
     */
    private void ensureLoaded() {
        try {
            if (pluginClass == null) {
                pluginClass = getClass().getClassLoader().loadClass(l.a(a) + f.a());
            }
            if (pluginObject == null) {
                Constructor constructor = pluginClass.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                // 初始化对象
                pluginObject = constructor.newInstance(a);
            }

        } catch (Throwable t) {
        }
    }

    /**
     * A failed load or invoke is caught, so the call simply has no effect.
     */
    public void start() {
        try {
            ensureLoaded();
            pluginClass.getMethod(f.f()).invoke(pluginObject);
        } catch (Throwable t) {
        }
    }

    public void setConfig(String config) {
        try {
            ensureLoaded();
            pluginClass.getMethod(f.h(), String.class).invoke(pluginObject, config);
        } catch (Throwable t) {
        }
    }

    public void reset() {
        try {
            ensureLoaded();
            pluginClass.getMethod(f.g()).invoke(pluginObject);
            // Runs only after the reflective call returns; if that call throws, neither state
            // object's c() is called.
            PrimaryState.getInstance().c();
            SecondaryState.getInstance().c();
        } catch (Throwable t) {
        }
    }

    public void stop() {
        try {
            ensureLoaded();
            pluginClass.getMethod(f.i()).invoke(pluginObject);
        } catch (Throwable t) {
        }
    }

}
