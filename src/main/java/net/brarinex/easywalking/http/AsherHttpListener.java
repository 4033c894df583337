/*
 * Receives a request's response text or failure, tagged by an int.
 */
package net.brarinex.easywalking.http;

public interface AsherHttpListener {
    public void onAsherHttpsucces(String succesJson, int asherType);

    public void onAsherHttperror(int asherType);
}
