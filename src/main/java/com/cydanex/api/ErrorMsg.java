/*
 * Reads a JSON server reply and, when its integer result field is anything other than 1, logs a
 * warning and shows the reply's msg text through Utils.showError.
 */
package com.cydanex.api;

import android.content.Context;

import com.cydanex.utils.Debuger;
import com.cydanex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误信息错误码
 */
public class ErrorMsg {

	/**
	 * 展示错误信息
	 * @param msg json字符串
	 * @param context 上下文
	 */
	public static void showErrorMsg(String msg,Context context){
		if(!checkMsgOk(msg)){
			Debuger.log_w("ErrorMsg", "result is not 1");
			errorMsg(msg,context);
		}
	}
	
	private static boolean checkMsgOk(String msg){
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(msg);
			int result = jsonObj.getInt("result");
			if(1 == result){
				ret = true;
			}else{
				ret = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Parses the string a second time; if it is not JSON, lacks result or lacks msg, the
	 * JSONException is caught and nothing is shown.
	 */
	private static void errorMsg(String msg,Context context){
		try {
			JSONObject jsonObj = new JSONObject(msg);
			int result = jsonObj.getInt("result");
			if(1 != result){
				Debuger.log_w("ErrorMsg","result is not 1 show error msg");
				Utils.showError(context, jsonObj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
