/*
 * Pulls the resultStatus value out of an Alipay result string by splitting it on semicolons and
 * taking the text between the "resultStatus={" prefix and the closing brace.
 */
package net.brarinex.easywalking.been;

import android.text.TextUtils;

/**
 * 支付宝支付结果: "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		// Null or empty input leaves resultStatus null, so callers must null-check
		// getResultStatus.
		if (TextUtils.isEmpty(rawResult))
			return;
		String prefix = "resultStatus={";
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith(prefix) && resultParam.endsWith("}")) {
				// If several parts match, the last one wins; parts without the closing brace are
				// ignored.
				resultStatus = resultParam.substring(prefix.length(), resultParam.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
