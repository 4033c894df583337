/*
 * Carries the values returned when a WeChat Pay order is placed: prepay id, nonce string,
 * timestamp and signature, all Strings. It does not extend HttpBaseBean and has no setters.
 */
package net.brarinex.easywalking.been;

/**
 * 微信支付下单返回的预支付信息
 */
public class EAppWinXinPayResVO {
	private String prepayId;
	private String nonceStr;
	/**
	 * The timestamp is kept as a String, not a number.
	 */
	private String timeStamp;
	private String sign;

	public String getPrepayId() {
		return prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}
}
