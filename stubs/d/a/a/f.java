/*
 * Stand-in for the offer-wall ad SDK (an ad service, not rebuilt here), under the name the app's
 * plugin glue reads: the plugin class names and method names, in plain text. No plugin by these
 * names ships here, so the glue's loads fail and its calls have no effect.
 */
package d.a.a;

public class f {

    public static String a() {
        return "OffersPlugin";
    }

    public static String b() {
        return "BadgePlugin";
    }

    public static String c() {
        return "setLabel";
    }

    public static String d() {
        return "setLevel";
    }

    public static String e() {
        return "setEnabled";
    }

    public static String f() {
        return "start";
    }

    public static String g() {
        return "reset";
    }

    public static String h() {
        return "setConfig";
    }

    public static String i() {
        return "stop";
    }
}
