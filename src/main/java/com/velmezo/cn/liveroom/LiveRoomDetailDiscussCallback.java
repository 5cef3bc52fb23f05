/*
 * Handles the OkHttp reply to a request for a room's discussion users. The body is read once,
 * checked as a BaseApiResult, and on code 0 its "discussUsers" array becomes a list of
 * LivePlayDiscussUserItem posted on the default EventBus as a discuss-users update. Network
 * failures and replies that don't parse both go to the analytics error report with the stored
 * context.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class LiveRoomDetailDiscussCallback implements Callback {
	private Context mContext;

	public LiveRoomDetailDiscussCallback(Context context) {
		this.mContext = context;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		YoumenController.getInstance().reportErr(mContext, e);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {

		ResponseBody body = response.body();
		Gson gson = new Gson();
		// OkHttp lets a body be read only once, so the text is kept and parsed twice: first as a
		// result, then as a raw tree.
		String json = body.string();
		BaseApiResult tempResult = Utils.getInstance().fromJsonOrNull(gson, json, BaseApiResult.class);
		// An answer that is not an API result (an error page, an empty body) counts as a failure.
		if (tempResult == null) {
			onFailure(call, new IOException("roomdiscuss answered " + response.code()));
			return;
		}
		Utils utils = Utils.getInstance();
		// A non-zero code posts nothing and reports nothing.
		if (tempResult.getCode() == 0) {
			JsonObject rootJO = JsonParser.parseString(json).getAsJsonObject();
			JsonArray ja = utils.getJsonArray(rootJO, "discussUsers");
			// When getJsonArray yields null, no event is posted, so listeners keep their old list.
			if(ja != null) {
				// The anonymous TypeToken subclass keeps the element type, so Gson builds
				// LivePlayDiscussUserItem objects rather than maps.
				Type listType =
						new TypeToken<ArrayList<LivePlayDiscussUserItem>>() {
						}.getType();
				ArrayList<LivePlayDiscussUserItem> result = gson.fromJson(ja.toString(), listType);
				EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_UPDATE_DISCUSSUSERS, result));
			}
		}

	}

}
