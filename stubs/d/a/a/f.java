/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app's
 * plugin glue reads: the SDK keeps its plugin class and method names hidden, so each one here is
 * null. The glue's loads and calls then fail inside its own catch, so no plugin loads and its calls
 * have no effect.
 */
package d.a.a;

public class f {

    public static String a() {
        return null;
    }

    public static String b() {
        return null;
    }

    public static String c() {
        return null;
    }

    public static String d() {
        return null;
    }

    public static String e() {
        return null;
    }

    public static String f() {
        return null;
    }

    public static String g() {
        return null;
    }

    public static String h() {
        return null;
    }

    public static String i() {
        return null;
    }
}
