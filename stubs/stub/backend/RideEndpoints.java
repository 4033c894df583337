/*
 * Part of the stand-in backend (see Backend): the endpoints of the ride screens. The bikes, the
 * fences, the prices and the free minutes live under the state's "ride" key, with the reservations
 * and rides the app makes ("reservations", "rides"). Money in cents; a ride is paid from the user's
 * balance, or left as a debt (the unpaid order) when the balance is short. A bike stays where it
 * was seeded (the lock has no position to report here), so the return's fence checks use that.
 * Per-user fields added here (debt, noParkingCount, outAreaCount) may be absent and read as 0.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static stub.backend.Backend.yuan;

final class RideEndpoints {

    static final int FREE = 0, HELD = 1, RESERVED = 2, RIDING = 3;

    static void register(Backend b) {
        b.on("user/use/bike", req -> {
            JsonObject user = req.user();
            checkUser(b, user);
            JsonObject bike = bike(b, req.need("bikeCode"));
            String uid = Backend.str(user, "id");
            if (Backend.num(bike, "state") != FREE && !uid.equals(Backend.str(bike, "userId"))) {
                return b.fail(400, "车辆使用中");
            }
            if (Backend.num(bike, "state") == FREE) {
                bike.addProperty("state", HELD);
                bike.addProperty("userId", uid);
            }
            return b.ok(order(b, bike));
        });
        b.on("user/reserve/byrandom/hint", req -> {
            req.user();
            List<JsonObject> free = new ArrayList<>();
            for (JsonElement e : ride(b).getAsJsonArray("bikes")) {
                JsonObject bike = e.getAsJsonObject();
                if (Backend.num(bike, "state") == FREE && Backend.num(bike, "biketype") != 2
                        && Backend.num(bike, "redBike") == 0) {
                    free.add(bike);
                }
            }
            if (free.isEmpty()) {
                return b.fail(400, "附近暂无可预约的车辆");
            }
            JsonObject bike = free.get(new Random().nextInt(free.size()));
            JsonObject data = new JsonObject();
            data.add("latitude", bike.get("latitude"));
            data.add("longitude", bike.get("longitude"));
            data.add("bikecode", bike.get("bikeCode"));
            return b.ok(data);
        });
        b.on("user/reserve/bybike/gcj", req -> {
            JsonObject user = req.user();
            checkUser(b, user);
            JsonObject bike = bike(b, req.need("bikeCode"));
            JsonObject ride = ride(b);
            long balance = Backend.num(user, "balance");
            if (Backend.num(bike, "scenic") != 0 && balance < Backend.num(ride, "scenicPrepay")) {
                return fee(b, 436, "景区车辆需预存费用", Backend.num(ride, "scenicPrepay"));
            }
            if (Backend.num(user, "noParkingCount") > 0 && balance < Backend.num(ride, "punishAmount")) {
                return fee(b, 439, "您有违停还车记录，请预存违停费用", Backend.num(ride, "punishAmount"));
            }
            if (Backend.num(user, "outAreaCount") > 0 && balance < Backend.num(ride, "rideFenceAmount")) {
                return fee(b, 442, "您有超区还车记录，请预存调度费用", Backend.num(ride, "rideFenceAmount"));
            }
            String uid = Backend.str(user, "id");
            if (current(b, "reservations", uid) != null || current(b, "rides", uid) != null) {
                return b.fail(400, "您有进行中的订单");
            }
            if (Backend.num(bike, "biketype") == 2) {
                return b.fail(400, "该车先到先得，不可预约");
            }
            if (Backend.num(bike, "state") != FREE) {
                return b.fail(400, "车辆已被占用");
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", b.newId());
            r.addProperty("userId", uid);
            r.addProperty("bikeCode", Backend.str(bike, "bikeCode"));
            r.addProperty("reserveDate", System.currentTimeMillis());
            r.addProperty("status", 0);
            ride.getAsJsonArray("reservations").add(r);
            bike.addProperty("state", RESERVED);
            bike.addProperty("userId", uid);
            return b.ok(reservation(b, r));
        });
        b.on("user/reserve/cancel/num", req -> {
            long left = Math.max(0, Backend.num(ride(b), "cancelLimit") - cancelsToday(b, Backend.str(req.user(), "id")));
            return b.ok("今日还可取消" + left + "次预约，确定取消吗？");
        });
        b.on("user/reserve/cancel", req -> {
            JsonObject user = req.user();
            String uid = Backend.str(user, "id");
            JsonObject r = current(b, "reservations", uid);
            if (r == null || !req.need("reservationId").equals(Backend.str(r, "id"))) {
                return b.fail(400, "预约不存在");
            }
            if (cancelsToday(b, uid) >= Backend.num(ride(b), "cancelLimit")) {
                return b.fail(400, "今日取消次数已用完");
            }
            pay(user, reserveCost(b, r));
            r.addProperty("status", 2);
            r.addProperty("cancelDate", System.currentTimeMillis());
            free(bike(b, Backend.str(r, "bikeCode")));
            return b.ok(null);
        });
        b.on("user/cacel/reserve", req -> {
            String uid = Backend.str(req.user(), "id");
            JsonObject bike = bike(b, req.need("bikeCode"));
            if (Backend.num(bike, "state") != HELD || !uid.equals(Backend.str(bike, "userId"))) {
                return b.fail(400, "车辆未被您占用");
            }
            free(bike);
            return b.ok(null);
        });
        b.on("user/cycling/bybike", req -> {
            JsonObject user = req.user();
            String uid = Backend.str(user, "id");
            JsonObject bike = bike(b, req.need("bikeCode"));
            JsonObject riding = current(b, "rides", uid);
            if (riding != null) {
                if (Backend.str(bike, "bikeCode").equals(Backend.str(riding, "bikeCode"))) {
                    return b.ok(rideOrder(b, riding));
                }
                return b.fail(400, "您有进行中的行程");
            }
            JsonObject r = current(b, "reservations", uid);
            if (r != null && Backend.str(bike, "bikeCode").equals(Backend.str(r, "bikeCode"))) {
                return b.ok(rideOrder(b, startRide(b, user, bike, r)));
            }
            if (r != null || Backend.num(bike, "state") != FREE && !uid.equals(Backend.str(bike, "userId"))) {
                return b.fail(400, r != null ? "您有进行中的预约" : "车辆使用中");
            }
            checkUser(b, user);
            return b.ok(rideOrder(b, startRide(b, user, bike, null)));
        });
        b.on("user/cycling/byreserve", req -> {
            JsonObject user = req.user();
            String uid = Backend.str(user, "id");
            String id = req.need("reservationId");
            for (JsonElement e : ride(b).getAsJsonArray("reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (id.equals(Backend.str(r, "id")) && uid.equals(Backend.str(r, "userId"))) {
                    if (Backend.num(r, "status") == 1) {
                        JsonObject riding = current(b, "rides", uid);
                        if (riding != null && id.equals(Backend.str(riding, "reservationId"))) {
                            return b.ok(rideOrder(b, riding));
                        }
                    } else if (Backend.num(r, "status") == 0) {
                        return b.ok(rideOrder(b, startRide(b, user, bike(b, Backend.str(r, "bikeCode")), r)));
                    }
                    break;
                }
            }
            return b.fail(400, "预约已失效");
        });
        b.on("user/balance/alert", req -> {
            JsonObject user = req.user();
            String uid = Backend.str(user, "id");
            JsonObject data = new JsonObject();
            JsonObject riding = current(b, "rides", uid);
            JsonObject r = current(b, "reservations", uid);
            if (riding == null && r == null) {
                JsonObject last = last(b, uid);
                data.addProperty("state", 0);
                data.add("cycleEndInfo", last == null ? null : last.get("bill"));
                return b.ok(data);
            }
            long cost;
            if (riding != null) {
                long totalkm = parseLong(req.param("totalkm"));
                if (totalkm > Backend.num(riding, "totalkm")) {
                    riding.addProperty("totalkm", totalkm);
                }
                cost = rideCost(b, riding);
                data.addProperty("calorie", Backend.num(riding, "totalkm") * Backend.num(ride(b), "caloriesPerKm") / 10000);
            } else {
                cost = reserveCost(b, r);
                data.addProperty("calorie", 0);
            }
            long left = Backend.num(user, "balance") - cost;
            data.addProperty("state", riding != null ? 2 : 1);
            data.addProperty("elapsedCost", cost);
            JsonObject reply = b.ok(data);
            int code = left < 0 ? 418 : left < Backend.num(ride(b), "lowBalance") ? 417 : 202;
            reply.addProperty("code", code);
            reply.addProperty("msg", code == 418 ? "余额不足，请结束行程" : code == 417 ? "余额不足，请及时充值" : "ok");
            return reply;
        });
        b.on("plt/cycling/tempLock", req -> lockStatus(b, req, 1));
        b.on("plt/cycling/tempOpenLock", req -> lockStatus(b, req, 0));
        b.on("user/cycling/return/bike", req -> {
            JsonObject user = req.user();
            JsonObject riding = myRide(b, req, user);
            JsonObject bike = bike(b, Backend.str(riding, "bikeCode"));
            JsonObject ride = ride(b);
            int source = (int) parseLong(req.param("requestSource"));
            long punish = 0;
            int punishType = 0;
            boolean beacon = req.param("bluetoothMac") != null && !req.param("bluetoothMac").isEmpty();
            if (source == 10) {
                punish = Backend.num(ride, "punishAmount");
                punishType = 1;
                user.addProperty("noParkingCount", Backend.num(user, "noParkingCount") + 1);
            } else if (source == 14) {
                punish = Backend.num(ride, "rideFenceAmount");
                punishType = 2;
                user.addProperty("outAreaCount", Backend.num(user, "outAreaCount") + 1);
            } else if (!beacon && !inside(b, "bigFence", bike)) {
                return b.fail(441, "您当前在运营区域外，无法还车");
            } else if (!beacon && inside(b, "superblock", bike)) {
                return b.fail(440, "您当前在禁停区内，无法还车");
            }
            return endRide(b, user, riding, bike, parseLong(req.param("totalkm")), punish, punishType);
        });
        b.on("user/remote/return/bike", req -> {
            JsonObject user = req.user();
            JsonObject riding = myRide(b, req, user);
            return endRide(b, user, riding, bike(b, Backend.str(riding, "bikeCode")), parseLong(req.param("totalkm")), 0, 0);
        });
        b.on("user/cycling/return/bike/detail", req -> {
            String uid = Backend.str(req.user(), "id");
            String id = req.need("cyclingId");
            for (JsonElement e : ride(b).getAsJsonArray("rides")) {
                JsonObject r = e.getAsJsonObject();
                if (id.equals(Backend.str(r, "id")) && uid.equals(Backend.str(r, "userId"))) {
                    r.addProperty("cyclingPath", req.param("cyclingPath"));
                    r.addProperty("latandlonType", req.param("latandlonType"));
                    if (parseLong(req.param("totalkm")) > Backend.num(r, "totalkm")) {
                        r.addProperty("totalkm", parseLong(req.param("totalkm")));
                    }
                    return b.ok(null);
                }
            }
            return b.fail(400, "行程不存在");
        });
        b.on("user/inprogress/info/gcj", req -> {
            String uid = Backend.str(req.user(), "id");
            JsonObject riding = current(b, "rides", uid);
            if (riding != null) {
                return b.ok(rideOrder(b, riding));
            }
            JsonObject r = current(b, "reservations", uid);
            return r != null ? b.ok(reservation(b, r)) : b.fail(300, "当前没有进行中的订单");
        });
        // the lock-borne ads (audio on unlock, wheel pictures), fetched from a host the code fixes
        b.on("yx/app/ad", req -> {
            for (JsonElement e : b.list("users")) {
                if (String.valueOf(req.param("token")).equals(Backend.str(e.getAsJsonObject(), "access_token"))) {
                    return b.ok(ride(b).getAsJsonArray("lockAds"));
                }
            }
            return b.fail(401, "token expired");
        });
        b.on("user/bluetooth/verify", req -> {
            JsonObject report = new JsonObject();
            report.addProperty("userId", Backend.str(req.user(), "id"));
            report.addProperty("bikeCode", req.need("bikeCode"));
            report.addProperty("exceptionType", req.need("exceptionType"));
            report.addProperty("date", System.currentTimeMillis());
            list(ride(b), "bleExceptions").add(report);
            return b.ok(null);
        });
    }

    private static JsonObject ride(Backend b) {
        JsonObject ride = b.obj("ride");
        list(ride, "reservations");
        list(ride, "rides");
        return ride;
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject bike(Backend b, String code) {
        for (JsonElement e : ride(b).getAsJsonArray("bikes")) {
            if (code.equals(Backend.str(e.getAsJsonObject(), "bikeCode"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Backend.Fail(400, "车辆不存在");
    }

    private static void free(JsonObject bike) {
        bike.addProperty("state", FREE);
        bike.remove("userId");
    }

    /** Real name (434) and no unpaid order (435) come before any bike. */
    private static void checkUser(Backend b, JsonObject user) {
        if (Backend.num(user, "status") == 0) {
            throw new Backend.Fail(434, "用车前请先完成实名认证");
        }
        if (Backend.num(user, "debt") > 0) {
            throw new Backend.Fail(435, "您有未支付的订单，请先支付");
        }
    }

    private static JsonObject fee(Backend b, int code, String msg, long amount) {
        JsonObject data = new JsonObject();
        data.addProperty("amount", yuan(amount));
        data.addProperty("priceAndUnit", Backend.str(ride(b), "priceAndUnit"));
        JsonObject reply = b.ok(data);
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The reservation or ride of this user that is still going, or null. */
    private static JsonObject current(Backend b, String key, String uid) {
        for (JsonElement e : ride(b).getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (uid.equals(Backend.str(o, "userId")) && Backend.num(o, "status") == 0) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject last(Backend b, String uid) {
        JsonObject last = null;
        for (JsonElement e : ride(b).getAsJsonArray("rides")) {
            if (uid.equals(Backend.str(e.getAsJsonObject(), "userId"))) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    private static long cancelsToday(Backend b, String uid) {
        long count = 0;
        LocalDate today = LocalDate.now();
        for (JsonElement e : ride(b).getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            if (uid.equals(Backend.str(r, "userId")) && Backend.num(r, "status") == 2 && today.equals(
                    java.time.Instant.ofEpochMilli(Backend.num(r, "cancelDate")).atZone(ZoneId.systemDefault()).toLocalDate())) {
                count++;
            }
        }
        return count;
    }

    /** Started blocks of unitMinutes times unitPrice; nothing within freeMinutes. */
    private static long cost(Backend b, long millis, long freeMinutes) {
        JsonObject ride = ride(b);
        long minutes = (millis + 59999) / 60000;
        if (minutes <= freeMinutes) {
            return 0;
        }
        long unit = Backend.num(ride, "unitMinutes");
        return (minutes + unit - 1) / unit * Backend.num(ride, "unitPrice");
    }

    private static long reserveCost(Backend b, JsonObject r) {
        long end = Backend.num(r, "status") == 0 ? System.currentTimeMillis() : Backend.num(r, "endDate");
        long over = end - Backend.num(r, "reserveDate") - Backend.num(ride(b), "reserveFreeMinutes") * 60000;
        return over <= 0 ? 0 : cost(b, over, 0);
    }

    private static long rideCost(Backend b, JsonObject riding) {
        return Backend.num(riding, "reserveCost")
                + cost(b, System.currentTimeMillis() - Backend.num(riding, "cyclingStartDate"), Backend.num(ride(b), "freeMinutes"));
    }

    private static JsonObject startRide(Backend b, JsonObject user, JsonObject bike, JsonObject reservation) {
        JsonObject riding = new JsonObject();
        riding.addProperty("id", b.newId());
        riding.addProperty("userId", Backend.str(user, "id"));
        riding.addProperty("bikeCode", Backend.str(bike, "bikeCode"));
        riding.addProperty("cyclingStartDate", System.currentTimeMillis());
        riding.addProperty("status", 0);
        riding.addProperty("lockStatus", 0);
        riding.addProperty("totalkm", 0);
        if (reservation != null) {
            reservation.addProperty("status", 1);
            reservation.addProperty("endDate", System.currentTimeMillis());
            riding.addProperty("reservationId", Backend.str(reservation, "id"));
            riding.addProperty("reserveCost", reserveCost(b, reservation));
        }
        ride(b).getAsJsonArray("rides").add(riding);
        bike.addProperty("state", RIDING);
        bike.addProperty("userId", Backend.str(user, "id"));
        return riding;
    }

    private static JsonObject endRide(Backend b, JsonObject user, JsonObject riding, JsonObject bike,
                                      long totalkm, long punish, int punishType) {
        long now = System.currentTimeMillis();
        if (totalkm > Backend.num(riding, "totalkm")) {
            riding.addProperty("totalkm", totalkm);
        }
        long cyclingCost = rideCost(b, riding);
        long total = cyclingCost + punish;
        JsonObject bill = new JsonObject();
        bill.addProperty("cyclingStartDate", Backend.num(riding, "cyclingStartDate"));
        bill.addProperty("cyclingEndDate", now);
        bill.addProperty("totalCost", total);
        bill.addProperty("cyclingCost", cyclingCost);
        bill.addProperty("punishCost", punish == 0 ? "0" : yuan(punish));
        bill.addProperty("punishType", punishType);
        if (pay(user, total)) {
            bill.addProperty("payTypeStr", "余额支付");
        } else {
            user.addProperty("debt", Backend.num(user, "debt") + total);
            bill.addProperty("payTypeStr", "未支付");
            bill.addProperty("accountOrderNo", "R" + Backend.str(riding, "id"));
        }
        bill.addProperty("chargeItem", Backend.str(ride(b), "priceAndUnit"));
        long red = Backend.num(bike, "redBike") != 0 ? Backend.num(ride(b), "redcarAmount") : 0;
        user.addProperty("redcarBalance", Backend.num(user, "redcarBalance") + red);
        user.addProperty("totalKm", Backend.num(user, "totalKm") + Backend.num(riding, "totalkm"));
        bill.addProperty("redcarAmount", red / 100.0);
        bill.addProperty("balance", Backend.num(user, "balance"));
        bill.addProperty("detailId", Backend.str(riding, "id"));
        bill.addProperty("bikeCode", Backend.str(bike, "bikeCode"));
        riding.addProperty("status", 1);
        riding.addProperty("cyclingEndDate", now);
        riding.add("bill", bill);
        free(bike);
        return b.ok(bill);
    }

    /** Takes the amount from the sale balance first, then the normal balance; false if short. */
    private static boolean pay(JsonObject user, long amount) {
        long sale = Backend.num(user, "saleBalance");
        long normal = Backend.num(user, "normalBalance");
        if (amount > sale + normal) {
            return false;
        }
        long fromSale = Math.min(sale, amount);
        user.addProperty("saleBalance", sale - fromSale);
        user.addProperty("normalBalance", normal - (amount - fromSale));
        user.addProperty("balance", Backend.num(user, "balance") - amount);
        return true;
    }

    private static JsonObject myRide(Backend b, Backend.Req req, JsonObject user) {
        JsonObject riding = current(b, "rides", Backend.str(user, "id"));
        if (riding == null || !req.need("cyclingId").equals(Backend.str(riding, "id"))) {
            throw new Backend.Fail(400, "行程不存在或已结束");
        }
        return riding;
    }

    private static Object lockStatus(Backend b, Backend.Req req, int status) {
        JsonObject riding = current(b, "rides", Backend.str(req.user(), "id"));
        if (riding == null || !req.need("bikeNumber").equals(Backend.str(bike(b, Backend.str(riding, "bikeCode")), "btName"))) {
            return b.fail(400, "行程不存在");
        }
        riding.addProperty("lockStatus", status);
        return b.ok(null);
    }

    /** The fields every order carries: the bike, its lock and the fees a return may cost. */
    private static JsonObject order(Backend b, JsonObject bike) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"imei", "bikeCode", "btName", "btMac", "latitude", "longitude",
                "biketype", "redBike", "bikeversion", "lockversion"}) {
            o.add(key, bike.get(key));
        }
        o.addProperty("scenic", Backend.num(bike, "scenic") != 0);
        o.addProperty("priceAndUnit", Backend.str(ride(b), "priceAndUnit"));
        o.addProperty("punishAmount", yuan(Backend.num(ride(b), "punishAmount")));
        o.addProperty("rideFenceAmount", yuan(Backend.num(ride(b), "rideFenceAmount")));
        o.addProperty("dateTime", System.currentTimeMillis());
        return o;
    }

    private static JsonObject reservation(Backend b, JsonObject r) {
        JsonObject o = order(b, bike(b, Backend.str(r, "bikeCode")));
        o.addProperty("reserveDataId", Backend.str(r, "id"));
        o.addProperty("reserveDate", Backend.num(r, "reserveDate"));
        o.addProperty("reserveFreeTime", Backend.num(ride(b), "reserveFreeMinutes") * 60000);
        o.addProperty("reserveCost", reserveCost(b, r));
        return o;
    }

    private static JsonObject rideOrder(Backend b, JsonObject riding) {
        JsonObject o = order(b, bike(b, Backend.str(riding, "bikeCode")));
        o.addProperty("cyclingDataId", Backend.str(riding, "id"));
        o.addProperty("cyclingStartDate", Backend.num(riding, "cyclingStartDate"));
        o.addProperty("cyclingCost", rideCost(b, riding));
        o.addProperty("lockStatus", Backend.num(riding, "lockStatus"));
        return o;
    }

    /** Whether the bike stands inside one of the polygons (points [lon, lat]) of that fence kind. */
    private static boolean inside(Backend b, String kind, JsonObject bike) {
        double x = bike.get("longitude").getAsDouble(), y = bike.get("latitude").getAsDouble();
        JsonObject fences = ride(b).getAsJsonObject("fences");
        if (fences == null || !fences.has(kind)) {
            return false;
        }
        for (JsonElement polygon : fences.getAsJsonArray(kind)) {
            JsonArray p = polygon.getAsJsonArray();
            boolean in = false;
            for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
                double xi = p.get(i).getAsJsonArray().get(0).getAsDouble(), yi = p.get(i).getAsJsonArray().get(1).getAsDouble();
                double xj = p.get(j).getAsJsonArray().get(0).getAsDouble(), yj = p.get(j).getAsJsonArray().get(1).getAsDouble();
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    in = !in;
                }
            }
            if (in) {
                return true;
            }
        }
        return false;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
