/*
 * Runs the data-load POST off the calling thread and turns the reply's data object into a
 * RewardInfo with a list of RewardLevel progress values. Once the body parses and every level
 * entry is an object, it posts message 1000 to the activity's messageHandler, with or without that
 * RewardInfo as obj.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.http.ApiClient;
import com.lormebex.promoter.http.ApiResponse;
import com.lormebex.promoter.model.RewardInfo;
import com.lormebex.promoter.model.RewardLevel;
import com.lormebex.promoter.util.DeviceInfoTarget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 
 * @className
 *            com.lormebex.promoter.activity.DataLoadThread
 * @classDescription
 *                   Loads the promotion data; the result reaches the screen as message 1000
 */
final class DataLoadThread extends Thread {
	private PromoterActivity activity;

	DataLoadThread(final PromoterActivity act) {
		super();
		activity = act;
	}

	/**
	 * Message 1000 carries the RewardInfo built from the reply's data, or null when the reply has
	 * none (a refusal).
	 */
	@Override
	public final void run() {
		super.run();
		final ApiClient apiClient = ApiClient.getInstance();
		ApiResponse response = null;
		final String deviceId = DeviceInfoTarget.getDeviceUniqueId(activity);
		// isAndroid is passed as the int 1, which addParam sends as the text "1".
		response = apiClient.request("/v1/expand/expand_info.do").addParam("userId", activity.userId)
				.addParam("appId", activity.appId).addParam("serverId", activity.serverId)
				.addParam("ruleId", activity.ruleId).addParam("isAndroid", 1).addParam("deviceId", deviceId)
				.execute();
		// A null response or a body that is not JSON sends no message.
		if (response != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				// The reply's code field is never read here: only whether data is present and is
				// an object decides between a filled and an empty message.
				final JSONObject data = new JSONObject(response.getBody()).optJSONObject("data");
				final Message message = new Message();
				message.what = 1000;
				if (data != null) {
					final RewardInfo rewardInfo = new RewardInfo();
					// optString gives an empty string, and optInt gives 0, for any field the data
					// object lacks.
					rewardInfo.leftImageUrl = data.optString("leftImageUrl");
					rewardInfo.rightTopImageUrl = data.optString("rightTopImageUrl");
					rewardInfo.rightDownImageUrl = data.optString("rightDownImageUrl");
					rewardInfo.availableRewards = data.optInt("availableRewards");
					rewardInfo.verified = data.optInt("verified");
					rewardInfo.claimed = data.optInt("claimed");
					rewardInfo.currentProgress = data.optInt("currentProgress");
					rewardInfo.totalProgress = data.optInt("totalProgress");
					rewardInfo.rewardLevels = new ArrayList<RewardLevel>();
					final JSONArray levels = data.optJSONArray("rewardLevels");
					// Testing levels in the loop condition turns a missing rewardLevels array into
					// an empty, non-null list.
					for (int i = 0; levels != null && i < levels.length(); i++) {
						final RewardLevel level = new RewardLevel();
						// An element that is not an object makes getJSONObject throw, and the
						// catch below then drops the whole message. Example:
						// [{"progress":1},{"progress":3}] gives two levels with progress 1 and 3
						// and margin 0.
						level.progress = levels.getJSONObject(i).optInt("progress");
						rewardInfo.rewardLevels.add(level);
					}
					message.obj = rewardInfo;
				}
				activity.messageHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
