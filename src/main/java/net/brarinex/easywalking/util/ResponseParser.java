/*
 * Turns JSON response strings into beans. parseHttpBase reads the shared code, msg and data
 * envelope, and parseBaseOrder fills an order from keys whose names differ between responses. Both
 * return null on any parse or type error instead of throwing.
 */
package net.brarinex.easywalking.util;

import android.text.TextUtils;

import net.brarinex.easywalking.been.BaseOrder;
import net.brarinex.easywalking.been.HttpBaseBean;

import org.json.JSONObject;

public class ResponseParser {

	/**
	 * code and msg are required, so a missing one throws and null is returned. data is kept as its
	 * string form only when present and not JSON null, so an object under data becomes its JSON
	 * text.
	 */
	public static HttpBaseBean parseHttpBase(String jsonStr) {
		HttpBaseBean base = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			base = new HttpBaseBean();
			base.setCode(json.getInt("code"));
			base.setMsg(json.getString("msg"));
			if(!json.isNull("data")){
				String host = json.getString("data");
				base.setContent(host);
			}
		} catch (Exception e) {
			e.printStackTrace();
			base = null;
		}
		return base;
	}
	
	/**
	 * 解析基本的订单信息
	 */
	public static BaseOrder parseBaseOrder(String bString) {
		// Null or empty input returns null without parsing.
		if (TextUtils.isEmpty(bString))
			return null;
		try {
			JSONObject json = new JSONObject(bString);
			BaseOrder order = new BaseOrder();
			
			// imei is the only key read without an isNull guard, so JSON without it yields null.
			order.setImei(json.getString("imei"));
			// Each field is set from one key and then from an alias. isNull keeps the current
			// value when a key is absent or null, so the later key wins when both exist: bikeCode
			// "A" with bikecode "B" gives "B".
			order.setBikeCode(json.isNull("bikeCode") ? order.getBikeCode() : json.getString("bikeCode"));
			order.setBikeCode(json.isNull("bikecode") ? order.getBikeCode() : json.getString("bikecode"));
			order.setBikeNumber(json.isNull("bikeNumber") ? order.getBikeNumber() : json.getString("bikeNumber"));
			order.setBikeNumber(json.isNull("bikenumber") ? order.getBikeNumber() : json.getString("bikenumber"));
			order.setResserveId(json.isNull("resserveId") ? order.getResserveId() : json.getString("resserveId"));
			order.setResserveId(json.isNull("reserveDataId") ? order.getResserveId() : json.getString("reserveDataId"));
			order.setReserveDate(json.isNull("createDate") ? order.getReserveDate() : json.getLong("createDate"));
			order.setReserveDate(json.isNull("reserveDate") ? order.getReserveDate() : json.getLong("reserveDate"));
			// A value of the wrong type, such as text under an int key, makes the getter throw and
			// the whole parse return null.
			order.setFreeTime(json.isNull("freeTime") ? order.getFreeTime() : json.getInt("freeTime"));
			order.setFreeTime(json.isNull("reserveFreeTime") ? order.getFreeTime() : json.getInt("reserveFreeTime"));
			order.setReserveCost(json.isNull("totalCost") ? order.getReserveCost() : json.getInt("totalCost"));
			order.setReserveCost(json.isNull("reserveCost") ? order.getReserveCost() : json.getInt("reserveCost"));
			order.setCyclingId(json.isNull("id") ? order.getCyclingId() : json.getString("id"));
			order.setCyclingId(json.isNull("cyclingDataId") ? order.getCyclingId() : json.getString("cyclingDataId"));
			order.setCyclingCost(json.isNull("cyclingCost") ? order.getCyclingCost() : json.getInt("cyclingCost"));
			order.setCyclingStartDate(json.isNull("cyclingStartDate") ? order.getCyclingStartDate()
					: json.getLong("cyclingStartDate"));
			// createDate feeds both reserveDate, unless reserveDate is present, and
			// cyclingStartDate, where it overrides the cyclingStartDate key.
			order.setCyclingStartDate(json.isNull("createDate") ? order.getCyclingStartDate() : json.getLong("createDate"));
			order.setLatitude(json.isNull("latitude") ? order.getLatitude() : json.getDouble("latitude"));
			order.setLongitude(json.isNull("longitude") ? order.getLongitude() : json.getDouble("longitude"));
			order.setStatus(json.isNull("status") ? order.getStatus() : json.getInt("status"));
			order.setDateTime(json.isNull("dateTime") ? order.getDateTime() : json.getLong("dateTime"));
			order.setLockStatus(json.isNull("lockStatus") ? order.getLockStatus() : json.getInt("lockStatus"));
			order.setBiketype(json.isNull("biketype") ? order.getBiketype() : json.getInt("biketype"));
			order.setScenic(json.isNull("scenic") ? order.isScenic() : json.getBoolean("scenic"));
			order.setPriceAndUnit(json.isNull("priceAndUnit") ? order.getPriceAndUnit() : json.getString("priceAndUnit"));
			// btName is the last writer of bikeNumber, so when present it overrides both
			// bikeNumber and bikenumber.
			order.setBikeNumber(json.isNull("btName") ? order.getBikeNumber(): json.getString("btName"));
			order.setBtKey(json.isNull("btKey") ? order.getBtKey(): json.getString("btKey"));
			order.setBtMac(json.isNull("btMac") ? order.getBtMac(): json.getString("btMac"));
			order.setPunishAmount(json.isNull("punishAmount") ? order.getPunishAmount(): json.getString("punishAmount"));
			order.setRedBike(json.isNull("redBike") ? order.getRedBike(): json.getInt("redBike"));
			order.setAreaMsg(json.isNull("areaMsg") ? order.getAreaMsg(): json.getString("areaMsg"));
			order.setRideFenceAmount(json.isNull("rideFenceAmount") ? order.getRideFenceAmount(): json.getString("rideFenceAmount"));
			order.setBikeversion(json.isNull("bikeversion") ? order.getBikeversion(): json.getInt("bikeversion"));
			order.setLockversion(json.isNull("lockversion") ? order.getLockversion(): json.getInt("lockversion"));
			
			return order;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
