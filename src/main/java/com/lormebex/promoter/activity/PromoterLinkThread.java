/*
 * Off the calling thread, asks the server for the user's share text and posts message 1002 with
 * that text as a String in obj.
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
 *            com.lormebex.promoter.activity.PromoterLinkThread
 * @classDescription
 *                   Fetches the user's share text; the screen shares it on message 1002
 */
final class PromoterLinkThread extends Thread {
	private PromoterActivity activity;

	PromoterLinkThread(final PromoterActivity act) {
		super();
		activity = act;
	}

	/**
	 * Only a successful reply sends a message.
	 */
	@Override
	public final void run() {
		super.run();
		final ApiClient apiClient = ApiClient.getInstance();
		ApiResponse response = null;
		// Only userId, appId and serverId go with this request, with no ruleId or deviceId.
		response = apiClient.request("/v1/expand/expand_link.do").addParam("userId", activity.userId)
				.addParam("appId", activity.appId).addParam("serverId", activity.serverId).execute();
		// A null response or a body that is not JSON sends no message.
		if (response != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				final JSONObject result = new JSONObject(response.getBody());
				// Any other code is dropped silently, with no 1001 such as the claim and reward
				// threads send.
				if (100000 == result.optInt("code")) {
					final Message message = new Message();
					message.what = 1002;
					// A success reply without data or content makes these getters throw
					// JSONException, so no message is sent.
					message.obj = result.getJSONObject("data").getString("content");
					activity.messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
