/*
 * Schedules a wakeup broadcast with the action "BESPOKE_TIME" that repeats every second through
 * one shared, lazily created instance. Each call to setAlarm cancels the previous alarm before it
 * schedules a new one.
 */
package net.brarinex.easywalking.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class MyAlarm {

    private static MyAlarm myAlarm;
    private AlarmManager alarmManager;

    private PendingIntent pi;

    /**
     * Creates the single instance on first use and returns that same object on later calls.
     */
    public static MyAlarm getInstance() {
        if (myAlarm == null) {
            myAlarm = new MyAlarm();
        }
        return myAlarm;
    }

    public void setAlarm(Context mContext) {
        // Cancels any alarm held from an earlier call so that only one repeating broadcast stays
        // scheduled.
        stopAlarm();
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("BESPOKE_TIME");
        pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Trigger time is based on elapsedRealtime, so the alarm type has to match it
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 1000, pi);
    }

    /**
     * Does nothing until setAlarm has run once, because alarmManager is still null before that.
     */
    public void stopAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(pi);
        }
    }
}
