/*
 * Stand-in for the UMeng share SDK (a social share service, not rebuilt here): its debug switch.
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
}
