/*
 * Sends the promotion code typed in the activity's edit text, with its userId, appId, the device
 * id and isAndroid 1, to the server off the UI thread. A reply code of 100000 sets the activity's
 * claimState to 1 and any other code sets it to 0; message 1001 then goes to the activity's
 * messageHandler.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.http.ApiClient;
import com.lormebex.promoter.http.ApiResponse;
import com.lormebex.promoter.util.DeviceInfoTarget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @className
 *            com.lormebex.promoter.activity.ExpandCodeThread
 * @classDescription
 *                   提交推广码，结果通过消息1001通知界面
 */
final class ExpandCodeThread extends Thread {
	private PromoterActivity activity;

	ExpandCodeThread(final PromoterActivity act) {
		super();
		activity = act;
	}

	@Override
	public final void run() {
		super.run();
		final ApiClient apiClient = ApiClient.getInstance();
		ApiResponse response = null;
		final String deviceId = DeviceInfoTarget.getDeviceUniqueId(activity);
		final String expandCode = activity.editText.getText().toString();
		Log.d("PromoterActivity", "expandCode=" + expandCode);
		response = apiClient.request("/v1/expand/expand_user.do").addParam("userId", activity.userId)
				.addParam("appId", activity.appId).addParam("isAndroid", 1).addParam("deviceId", deviceId)
				.addParam("expandCode", expandCode).execute();
		// With a null response, or a body that is not JSON, no message is sent and claimState
		// keeps its old value.
		if (response != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				final JSONObject result = new JSONObject(response.getBody());
				final int code = result.optInt("code");
				final Message message = new Message();
				message.what = 1001;
				if (100000 == code) {
					activity.claimState = 1;
				} else {
					activity.claimState = 0;
				}
				// claimState is written before the message is sent, so the handler reads the new
				// value.
				activity.messageHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
