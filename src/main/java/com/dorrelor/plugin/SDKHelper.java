/*
 * Helpers for the plugin: one pulls the SDK order id out of a server JSON response, and the other
 * maps a payment's channel id to a pay type string, storing it on the payment.
 */
package com.dorrelor.plugin;

import com.dalrevex.sdk.config.DorreLorConstant;
import com.dalrevex.sdk.info.BackCPPayment;
import com.dalrevex.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {






	/**
	 *
	 * @param response
	 * @return 获取SDK生成的订单
	 */
	public static String getDorreLorOrderId( String response ) {
		// A null or empty response gives null without parsing.
		if( response == null || response.equals("") )
			return null;
		JSONObject json = null;
		try {
			json = new JSONObject( response );
			// Only state.code "0" yields an id; for example,
			// {"state":{"code":"0"},"data":{"orderid":"A1"}} returns "A1". Any other code, or a
			// missing field (caught as JSONException), returns null.
			if( json.getJSONObject("state").getString("code").equals("0") ) {
				return json.getJSONObject("data").getString("orderid");
			}
		} catch( JSONException e ) {
			LogUtil.logError( "SDKHelper----OrderidHepler----JSON解析错误" );
		}
		return null;
	}

	/**
	 * 判断支付方式
	 * @param payment
	 * @return
	 */
	public static String getPayType(  BackCPPayment payment ) {

		// Writes the pay type into the payment and also returns it, so the caller gets the stored
		// value; a channel id with no matching case gets a fixed label.
		switch ( payment.getPaychid() ) {
			case DorreLorConstant.PAYMENT_ALIPAY:
				payment.setPayType(DorreLorConstant.PAY_TYPE.ALIPAY + "");
				break;

			case DorreLorConstant.PAYMENT_TENPAY:
				payment.setPayType(DorreLorConstant.PAY_TYPE.TENPAY + "");
				break;

			case DorreLorConstant.PAYMENT_BILL:
				payment.setPayType(DorreLorConstant.PAY_TYPE.BILL + "");
				break;

			case DorreLorConstant.PAYMENT_UNIONPAY:
				payment.setPayType(DorreLorConstant.PAY_TYPE.UNIONPAY + "");
				break;

			case DorreLorConstant.PAYMENT_YEEPAY:
				payment.setPayType(DorreLorConstant.PAY_TYPE.YEEPAY + "");
				break;

			default:
				payment.setPayType("其他支付渠道");
				break;
		}
		return payment.getPayType();
	}



}
