/*
 * Shows the room rules layout in a popup placed relative to an anchor view, and dismisses it on
 * request.
 */
package com.velmezo.cn.liveroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velmezo.cn.R;

public class RuleController {
	private View mRulePopupView;
	private PopupWindow mRulePopupWindow;
	
	public RuleController(LiveRoomActivity context) {
		mRulePopupView = context.getLayoutInflater().inflate(R.layout.liveplay_rule, null, false);
		mRulePopupWindow = new PopupWindow(mRulePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRulePopupWindow.setFocusable(true);
		mRulePopupWindow.setOutsideTouchable(true);
		// The popup itself takes no touches; because it is focusable and outside-touchable, a tap
		// elsewhere dismisses it.
		mRulePopupWindow.setTouchable(false);
	}

	public void show(View parent) {
		int[] location = new int[2];
		// Zero specs mean UNSPECIFIED, so the content's natural size is measured before the window
		// shows it.
		mRulePopupView.measure(0, 0);
		parent.getLocationInWindow(location);
		// For a 300-wide, 200-high popup and an 80-high anchor at window x 100: xoff = -300-100 =
		// -400, yoff = -200-60 = -260, so the popup's bottom lands a quarter of the anchor's
		// height below its top.
		mRulePopupWindow.showAsDropDown(parent, -mRulePopupView.getMeasuredWidth() - location[0], -mRulePopupView.getMeasuredHeight() - parent.getHeight() * 3 / 4);
	}

	public void hide() {
		mRulePopupWindow.dismiss();
	}
}
