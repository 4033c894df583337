/*
 * Keeps a stack of every Activity created and not yet destroyed, fed by the lifecycle callbacks
 * once the singleton is registered with the Application. exitApp finishes them from the most
 * recently created down to the oldest and leaves the stack empty. Only the created and destroyed
 * callbacks touch the stack.
 */
package net.brarinex.easywalking.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * 记录打开的页面, 由 MyApplication 注册
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityStackManager instance;
    private final Stack<Activity> activities = new Stack<>();

    /**
     * synchronized so that two threads asking at the same time get the same instance.
     */
    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // remove drops the given Activity wherever it sits, since Activities are not always
        // destroyed in the order they were created.
        activities.remove(activity);
    }

    /**
     * 退出应用: 关闭所有打开的页面
     */
    public void exitApp() {
        while (!activities.isEmpty()) {
            // pop takes each entry off before finish. The later onActivityDestroyed then finds it
            // gone and removes nothing.
            activities.pop().finish();
        }
    }
}
