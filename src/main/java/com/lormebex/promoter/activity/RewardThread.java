/*
 * Off the calling thread, posts the reward request with userId, appId, serverId and ruleId. It
 * reports to the activity's messageHandler with a Message whose what field alone tells the result.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.http.ApiClient;
import com.lormebex.promoter.http.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @className
 *            com.lormebex.promoter.activity.RewardThread
 * @classDescription
 *                   Receives the available rewards; message 1003 on success, else 1001
 */
final class RewardThread extends Thread {
	private PromoterActivity activity;

	RewardThread(final PromoterActivity act) {
		super();
		activity = act;
	}

	/**
	 * No deviceId is sent and nothing from the reply's data is kept; obj stays null.
	 */
	@Override
	public final void run() {
		super.run();
		final ApiClient apiClient = ApiClient.getInstance();
		ApiResponse response = null;
		response = apiClient.request("/v1/expand/expand_reward.do").addParam("userId", activity.userId)
				.addParam("appId", activity.appId).addParam("serverId", activity.serverId)
				.addParam("ruleId", activity.ruleId).execute();
		// A null response or a body that is not JSON sends no message.
		if (response != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				final JSONObject result = new JSONObject(response.getBody());
				final Message message = new Message();
				// optInt gives 0 for a missing or non-numeric code, which lands on 1001; only
				// exactly 100000 gives 1003.
				message.what = 100000 == result.optInt("code") ? 1003 : 1001;
				activity.messageHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
