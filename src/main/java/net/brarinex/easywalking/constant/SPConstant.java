/*
 * Keeps both token key strings in one place so every lookup uses one spelling.
 */
package net.brarinex.easywalking.constant;

public class SPConstant {
    public static final String ACCESS_TOKEN = "access_token";
    public static final String AUTH_TOKEN = "auth_token";

}
