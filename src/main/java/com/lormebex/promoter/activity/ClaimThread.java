/*
 * On its own thread, sends the claim POST with the activity's userId, appId, serverId and ruleId
 * plus this device's id. It then parses the reply body as JSON and hands the activity's
 * messageHandler one Message whose what field encodes the outcome.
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
 *            com.lormebex.promoter.activity.ClaimThread
 * @classDescription
 *                   Claims the verified promoter code; message 1004 on success, else 1001
 */
final class ClaimThread extends Thread {
	private PromoterActivity activity;

	ClaimThread(final PromoterActivity act) {
		super();
		activity = act;
	}

	/**
	 * claimState is left as it is: 1004 sets it to 2, and with 1001 it stays 1.
	 */
	@Override
	public final void run() {
		// Thread.run does nothing here, since the thread was built without a Runnable.
		super.run();
		final ApiClient apiClient = ApiClient.getInstance();
		ApiResponse response = null;
		// DeviceInfoTarget returns the same id on every call on this device.
		final String deviceId = DeviceInfoTarget.getDeviceUniqueId(activity);
		response = apiClient.request("/v1/expand/expand_claim.do").addParam("userId", activity.userId)
				.addParam("appId", activity.appId).addParam("serverId", activity.serverId)
				.addParam("ruleId", activity.ruleId).addParam("deviceId", deviceId).execute();
		// A null response or a body that is not JSON sends no message.
		if (response != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				final JSONObject result = new JSONObject(response.getBody());
				final Message message = new Message();
				// optInt yields 0 when code is absent or not numeric, so such a reply also counts
				// as 1001.
				message.what = 100000 == result.optInt("code") ? 1004 : 1001;
				activity.messageHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
