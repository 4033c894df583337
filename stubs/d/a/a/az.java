/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app's
 * state holders extend: c() resets a state, and there is none to reset.
 */
package d.a.a;

public class az {

    protected az() {
    }

    public void c() {
    }
}
