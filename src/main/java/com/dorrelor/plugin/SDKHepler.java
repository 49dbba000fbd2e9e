package com.dorrelor.plugin;

import com.dalrevex.sdk.config.DorreLorConstant;
import com.dalrevex.sdk.info.BackCPPayment;
import com.dalrevex.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHepler {






	/**
	 *
	 * @param statrstr
	 * @return 获取SDK生成的订单
	 */
	public static String getDorreLorOrderId( String statrstr ) {
		// Returns data.orderid only when the text parses and state.code is "0". It returns null
		// for null, empty, malformed or nonzero-code input.
		if( statrstr == null || statrstr.equals("") )
			return null;
		JSONObject state = null;
		try {
			state = new JSONObject( statrstr );
			if( state.getJSONObject("state").getString("code").equals("0") ) {
				return state.getJSONObject("data").getString("orderid");
			}
		} catch( JSONException e ) {
			LogUtil.logError( "SDKHelper----OrderidHepler----JSON解析错误" );
		}
		return null;
	}

	/**
	 * 判断支付方式
	 * @param Payment
	 * @return
	 */
	public static String getPayType(  BackCPPayment Payment ) {

		// Also writes the result into the payment itself. Ids 10001–10005 map to PAY_TYPE
		// constants as strings, and any other id gets a fixed label.
		switch ( Payment.getPaychid() ) {
			case DorreLorConstant.PAYMENT_ALIPAY:
				Payment.setPayType(DorreLorConstant.PAY_TYPE.ALIPAY + "");
				break;

			case DorreLorConstant.PAYMENT_TENPAY:
				Payment.setPayType(DorreLorConstant.PAY_TYPE.TENPAY + "");
				break;

			case DorreLorConstant.PAYMENT_BILL:
				Payment.setPayType(DorreLorConstant.PAY_TYPE.BILL + "");
				break;

			case DorreLorConstant.PAYMENT_UNIONPAY:
				Payment.setPayType(DorreLorConstant.PAY_TYPE.UNIONPAY + "");
				break;

			case DorreLorConstant.PAYMENT_YEEPAY:
				Payment.setPayType(DorreLorConstant.PAY_TYPE.YEEPAY + "");
				break;

			default:
				Payment.setPayType("其他支付渠道");
				break;
		}
		return Payment.getPayType();
	}



}
