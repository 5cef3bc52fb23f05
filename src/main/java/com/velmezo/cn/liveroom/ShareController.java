/*
 * Runs the live room's bottom share sheet, a full-width popup with cancel, moments and chat
 * options. Each share click is first logged as an analytics button event for the live room page.
 * Both shares send the same title (start string, book name in 《》, end string), the description
 * plus theme, the launcher icon and the online domain link, and they differ only in the last
 * argument. Until setThemeBook runs, book and theme are empty, so the text holds only the fixed
 * strings.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velmezo.cn.R;
import com.velmezo.cn.login.webchat.WebChat;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

public class ShareController implements View.OnClickListener {
	private View mSharePopupView;
	private PopupWindow mSharePopupWindow;
	private Context mContext;
	private View mSharePopCancel;
	private View mSharePopMomentsLayout;
	private View mSharePopWebchatLayout;
	private String mTheme = "";
	private String mBook = "";

	public ShareController(LiveRoomActivity context) {
		mContext = context;
		mSharePopupView = context.getLayoutInflater().inflate(R.layout.liveplay_share, null, false);
		mSharePopupWindow = new PopupWindow(mSharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mSharePopupWindow.setFocusable(true);
		// Outside taps do not dismiss the sheet; only the cancel view or hide closes it.
		mSharePopupWindow.setOutsideTouchable(false);
		mSharePopupWindow.setTouchable(true);
		mSharePopCancel = mSharePopupView.findViewById(R.id.mSharePopCancel);
		mSharePopMomentsLayout = mSharePopupView.findViewById(R.id.mSharePopMomentsLayout);
		mSharePopWebchatLayout = mSharePopupView.findViewById(R.id.mSharePopWebchatLayout);
		mSharePopCancel.setOnClickListener(this);
		mSharePopWebchatLayout.setOnClickListener(this);
		mSharePopMomentsLayout.setOnClickListener(this);
	}

	public void show() {
		// The open is logged before the sheet is shown.
		YoumenController.getInstance().getYoumenObject().addButton("ShareDialog").commit(mContext, "PageLiveRoom");
		// Gravity.BOTTOM with zero offsets pins the sheet to the bottom edge.
		mSharePopupWindow.showAtLocation(mSharePopupView, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		mSharePopupWindow.dismiss();
	}

	public void setThemeBook(String theme, String book) {
		mTheme = theme;
		mBook = book;
	}

	@Override
	public void onClick(View view) {
		// last share argument: 1 shares to moments, 0 to a chat
		if(view.getId() == R.id.mSharePopCancel) {
			mSharePopupWindow.dismiss();
		}else if(view.getId() == R.id.mSharePopMomentsLayout) {
			YoumenController.getInstance().getYoumenObject().addButton("ShareMoments").commit(mContext, "PageLiveRoom");
			// With book "A" and theme "B", the title is start+《A》+end and the description is
			// desc+B. The icon is decoded again on each click, and the sheet stays open after
			// sharing.
			WebChat.getInstance().share(mContext.getString(R.string.live_room_share_title_start)+"《" + mBook + "》"+mContext.getString(R.string.live_room_share_title_end), mContext.getString(R.string.live_room_share_desc)+mTheme,
					BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.launch_icon), Utils.ONLINE_DOMAIN,1);
		}else if(view.getId() == R.id.mSharePopWebchatLayout) {
			YoumenController.getInstance().getYoumenObject().addButton("ShareWebchat").commit(mContext, "PageLiveRoom");
			WebChat.getInstance().share(mContext.getString(R.string.live_room_share_title_start)+"《" + mBook + "》"+mContext.getString(R.string.live_room_share_title_end), mContext.getString(R.string.live_room_share_desc)+mTheme,
					BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.launch_icon), Utils.ONLINE_DOMAIN,0);
		}
	}
}
