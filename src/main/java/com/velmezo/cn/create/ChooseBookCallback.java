/*
 * Turns the book-list response into a ChooseMessageEvent posted on EventBus, which the activity
 * receives on the main thread. Every event carries the addDataFlag given at construction, so the
 * receiver knows whether to replace or append. On an HTTP failure or a business failure, the
 * callback reports the exception and posts an event with succFlag false and no books.
 */
package com.velmezo.cn.create;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChooseBookCallback extends BaseCallback {

    public ChooseBookCallback(Context context, int addDataFlag) {
        super(context, addDataFlag);
    }

    @Override
    public void onHttpFail(int errCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        ChooseMessageEvent event = new ChooseMessageEvent("event_choose_book_update", null, mAddDataFlag, false);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onHttpSucc(String result) throws Exception {
        Gson gson = new Gson();
        BaseApiResult baseResult = gson.fromJson(result, BaseApiResult.class);
        Utils utils = Utils.getInstance();
        // Only code 0 is handled. Any other code, or a missing "books" array, posts no event, so
        // the activity's list stays as it was.
        if (baseResult.getCode() == 0) {
            JsonArray array = utils.getJsonArray(JsonParser.parseString(result).getAsJsonObject(), "books");
            if (array != null) {
                // The TypeToken keeps the generic element type, so Gson builds BookDetail objects
                // rather than generic maps.
                Type listType = (new TypeToken<ArrayList<BookDetail>>() {}).getType();
                ArrayList<BookDetail> books = gson.fromJson(array.toString(), listType);
                ChooseMessageEvent event = new ChooseMessageEvent("event_choose_book_update", books, mAddDataFlag, true);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onBusinessFail(int errCode, String result, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        ChooseMessageEvent event = new ChooseMessageEvent("event_choose_book_update", null, mAddDataFlag, false);
        EventBus.getDefault().post(event);
    }
}
