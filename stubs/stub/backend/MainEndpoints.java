/*
 * Part of the stand-in backend (see Backend): the endpoints of the main screens. The bikes and the
 * fences are the ones the ride part keeps under the state's "ride" key; the parking spots, the
 * notices with the daily pop-up and the two city lists live under "main".
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;

final class MainEndpoints {

    /** Bikes and parking spots farther than this from the asked position are left out (metres). */
    static final double RADIUS = 3000;

    static void register(Backend b) {
        b.on("bike/location/list/gcj", req -> {
            double lat = Double.parseDouble(req.need("lat")), lon = Double.parseDouble(req.need("lon"));
            JsonArray found = new JsonArray();
            for (JsonElement e : b.obj("ride").getAsJsonArray("bikes")) {
                JsonObject bike = e.getAsJsonObject();
                if (Backend.num(bike, "state") == RideEndpoints.FREE
                        && distance(lat, lon, bike.get("latitude").getAsDouble(), bike.get("longitude").getAsDouble()) <= RADIUS) {
                    JsonObject o = new JsonObject();
                    o.add("latitude", bike.get("latitude"));
                    o.add("longitude", bike.get("longitude"));
                    o.add("bikecode", bike.get("bikeCode"));
                    o.add("biketype", bike.get("biketype"));
                    o.add("redBike", bike.get("redBike"));
                    found.add(o);
                }
            }
            return b.ok(found);
        });
        b.on("forbid/fence/query/wx", req -> b.ok(b.obj("ride").getAsJsonObject("fences")));
        b.on("parking/space/gcj", req -> {
            double lat = Double.parseDouble(req.need("lat")), lon = Double.parseDouble(req.need("lon"));
            JsonArray found = new JsonArray();
            for (JsonElement e : b.obj("main").getAsJsonArray("parking")) {
                JsonObject p = e.getAsJsonObject();
                if (distance(lat, lon, Double.parseDouble(Backend.str(p, "latitude")), Double.parseDouble(Backend.str(p, "longitude"))) <= RADIUS) {
                    found.add(p);
                }
            }
            return b.ok(found);
        });
        b.on("pop/notice/get", req -> {
            JsonObject main = b.obj("main");
            JsonArray notices = new JsonArray();
            for (JsonElement n : main.getAsJsonArray("notices")) {
                JsonObject o = new JsonObject();
                o.add("details", n);
                notices.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("noticeFlag", notices.size() > 0);
            data.add("noticeVO", notices);
            data.addProperty("lotteryFlag", main.has("lottery") && main.get("lottery").getAsBoolean());
            data.addProperty("popFlag", main.has("pop"));
            data.add("pop", main.get("pop"));
            return b.ok(data);
        });
        // The city lists are plain files in GBK on a host the app fixes.
        b.on("app/City.txt", req -> cities(b, "cities"));
        b.on("app/City2.txt", req -> cities(b, "vipCities"));
    }

    private static byte[] cities(Backend b, String key) {
        JsonObject o = new JsonObject();
        o.add("city", b.obj("main").getAsJsonArray(key));
        return b.gson.toJson(o).getBytes(Charset.forName("GBK"));
    }

    /** Metres between two points on a sphere of the earth's radius. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
