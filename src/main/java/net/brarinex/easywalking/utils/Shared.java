package net.brarinex.easywalking.utils;

/// Base64 alphabet and padding character
class Shared {
    /**
     * 64 symbols; each 6-bit group indexes one character here.
     */
    static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Fills output up to a multiple of four characters.
     */
    static char pad = '=';
}
