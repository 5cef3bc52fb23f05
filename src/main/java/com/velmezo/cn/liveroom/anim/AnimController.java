/*
 * Plays one overlay animation at a time in a live room. Praise, tread, stop-say and call icons
 * either spin and fly from one screen point to another or grow where they are placed, and text
 * labels grow beside a given point. The constructor lays a transparent full-size LinearLayout over
 * the window, and each start method puts one of the reused views into it, positioned by left and
 * top margins taken from the given coordinates. A shared busy flag is set by the start method and
 * cleared by the listener, which also removes the view when the animation ends.
 */
package com.velmezo.cn.liveroom.anim;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmezo.cn.R;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.velmezo.cn.util.YoumenController;

/**
 * Needs a LiveRoomActivity, which serves both as the Context and as the interface that supplies
 * the discuss controller used for praise, tread and stop-say counts.
 */
public class AnimController {

	/**
	 * Type codes given to each ImageViewAnimationListener. In onAnimationEnd they pick which view
	 * to remove and whether to send a count.
	 */
	private final int TYPE_PRAISE = 1;
	private final int TYPE_TREAD = 2;
	private final int TYPE_START_MEET = 4;
	private final int TYPE_PHONE = 5;
	private final int TYPE_START_SPEAK = 6;
	private final int TYPE_STOP_SPEAK = 7;
	private final int TYPE_PRAISE_STOP_SAY = 8;
	/**
	 * Busy flag shared by every animation. A start method sets it before adding its view, and only
	 * onAnimationEnd clears it. It also stops a reused view from being added a second time, which
	 * addView rejects for a view that already has a parent.
	 */
	private boolean mIsInAnimating = false;
	private Context mContext;
	private LiveRoomInnerInterface mParent;
	private LayoutInflater mInflater;
	private static AnimController mAnimController;
	/**
	 * Created once in the constructor and reused for every run. Each view sits in the overlay only
	 * from its start method until its animation ends.
	 */
	final ImageView mAnimPraiseImageView;
	final ImageView mAnimTreadImageView;
	final ImageView mAnimPraiseStopSayImageView;
	final  ImageView mAnimPhoneImageView;
	final TextView mAnimStartMeetTextView;
	final TextView mAnimStartSpeakTextView;
	final TextView mAnimStopSpeakTextView;
	private LinearLayout mAnimLayout;
	private int ONE_CHAR_LENGTH = 10;
	/**
	 * Display density cut to an int by the constructor, so 2.75 becomes 2. setDefaultAttrTextView
	 * multiplies measured text widths by it.
	 */
	private int mDensity = 2;
	/**
	 * A default Paint used only to measure label text. It uses its own default text size, not the
	 * label's.
	 */
	private Paint mPaint;

	public AnimController(LiveRoomActivity parent) {
		// The decor view is the window's root, so the overlay added later is drawn over the
		// activity content.
		ViewGroup parentView = (ViewGroup) parent.getWindow().getDecorView();
		mContext = parent;
		mParent = parent;

		mAnimLayout = new LinearLayout(mContext);
		mAnimPraiseImageView = new ImageView(mContext);
		mAnimTreadImageView = new ImageView(mContext);
		mAnimPraiseStopSayImageView = new ImageView(mContext);
		mAnimPhoneImageView = new ImageView(mContext);
		mAnimStartMeetTextView = new TextView(mContext);

		mAnimStartSpeakTextView = new TextView(mContext);
		mAnimStopSpeakTextView = new TextView(mContext);
		mInflater = parent.getLayoutInflater();
		mAnimLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// This fixed id lets findViewById(Integer.MAX_VALUE) on the decor view return this
		// overlay.
		mAnimLayout.setId(Integer.MAX_VALUE);
		mAnimLayout.setBackgroundResource(android.R.color.transparent);
		// Each instance adds its own overlay to the decor view, and nothing in this class removes
		// it.
		parentView.addView(mAnimLayout);
		mIsInAnimating = false;

		mPaint = new Paint();
		mDensity = (int)mContext.getResources().getDisplayMetrics().density;

	}

	/**
	 * 接收到别人赞的动画
	 */
	public void startPraiseReceiverAnimation(int[] receiverBarrageLoc,
			int[] meBarrageLoc) {

		//统计
		YoumenController.getInstance().getYoumenObject().add("animType", "praiseReceiver").commit(mContext, "Anim");

		// When busy, the praise is passed on at once, so it is counted even though no animation
		// plays. When idle, the count is sent from onAnimationEnd instead.
		if (mIsInAnimating) {

			mParent.getLivePlayerDiscussController().receivePraise();

			return;

		}
		mIsInAnimating = true;
		mAnimPraiseImageView.setImageResource(R.mipmap.liveplay_praise);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Receiver variant: the icon is placed at the local user's position and only grows there.
		params.leftMargin = meBarrageLoc[0];
		params.topMargin = meBarrageLoc[1];
		mAnimPraiseImageView.setLayoutParams(params);
		mAnimLayout.addView(mAnimPraiseImageView);
		mAnimPraiseImageView.startAnimation((getScaleSmallAnimation(TYPE_PRAISE)));

	}

	/**
	 * 赞的动画
	 */
	public void startPraiseAnimation(int[] clickLoc, int[] treadRegionLoc) {

		//统计
		YoumenController.getInstance().getYoumenObject().add("animType", "praise").commit(mContext, "Anim");

		if (mIsInAnimating) {

			mParent.getLivePlayerDiscussController().receivePraise();

			return;
		}

		mIsInAnimating = true;
		mAnimPraiseImageView.setImageResource(R.mipmap.liveplay_praise);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The icon is first laid at the click point. getTransRotateAnimation translates it by the
		// difference to treadRegionLoc, so it ends over that point.
		params.leftMargin = clickLoc[0];
		params.topMargin = clickLoc[1];
		mAnimPraiseImageView.setLayoutParams(params);
		mAnimLayout.addView(mAnimPraiseImageView);
		mAnimPraiseImageView.startAnimation((getTransRotateAnimation(clickLoc,
				treadRegionLoc, TYPE_PRAISE)));

	}

	/**
	 * 接收别人踩的动画
	 */
	public void startTreadReceiverAnimation(int[] receiverBarrageLoc,
			int[] meBarrageLoc) {
		//统计
		YoumenController.getInstance().getYoumenObject().add("animType", "treadReceiver").commit(mContext, "Anim");

		// Same busy rule as praise: the tread is counted now instead of after the animation.
		if (mIsInAnimating) {

			mParent.getLivePlayerDiscussController().receiveTread();

			return;
		}

		mIsInAnimating = true;
		mAnimTreadImageView.setImageResource(R.mipmap.liveplay_tread);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Grows at the local user's position, like the praise receiver animation.
		params.leftMargin = meBarrageLoc[0];
		params.topMargin = meBarrageLoc[1];
		mAnimTreadImageView.setLayoutParams(params);
		mAnimLayout.addView(mAnimTreadImageView);
		mAnimTreadImageView
				.startAnimation((getScaleSmallAnimation(TYPE_TREAD)));

	}

	/**
	 * 踩的动画
	 * 
	 */
	public void startTreadAnimation(int[] clickLoc, int[] treadRegionLoc) {

		//统计
		YoumenController.getInstance().getYoumenObject().addButton("animType_tread").commit(mContext, "PageLiveRoom");

		// Busy tread is counted at once, and the click gets no animation.
		if (mIsInAnimating) {
			mParent.getLivePlayerDiscussController().receiveTread();
			return;
		}

		mIsInAnimating = true;
		mAnimTreadImageView.setImageResource(R.mipmap.liveplay_tread);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = clickLoc[0];
		params.topMargin = clickLoc[1];
		mAnimTreadImageView.setLayoutParams(params);
		mAnimLayout.addView(mAnimTreadImageView);
		mAnimTreadImageView.startAnimation((getTransRotateAnimation(clickLoc,
				treadRegionLoc, TYPE_TREAD)));

	}

	/**
	 * Flies the stop-say icon from receiverBarrageLoc to meBarrageLoc using the spinning flight.
	 */
	public void startPraiseStopSayAnimation(int[] receiverBarrageLoc,
			int[] meBarrageLoc) {
		//统计
		YoumenController.getInstance().getYoumenObject().addButton("animType_stopSay").commit(mContext, "PageLiveRoom");

		// Counted before the busy check, as on the receiver side: onAnimationEnd does not count it.
		mParent.getLivePlayerDiscussController().receivedStopSay();
		if (mIsInAnimating) {
			return;
		}

		mIsInAnimating = true;

		mAnimPraiseStopSayImageView.setImageResource(R.mipmap.liveplay_stop_say);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = receiverBarrageLoc[0];
		params.topMargin = receiverBarrageLoc[1];
		mAnimPraiseStopSayImageView.setLayoutParams(params);
		mAnimLayout.addView(mAnimPraiseStopSayImageView);
		mAnimPraiseStopSayImageView
				.startAnimation(getTransRotateAnimation(receiverBarrageLoc,
						meBarrageLoc, TYPE_PRAISE_STOP_SAY));

	}

	/**
	 * Receiver side of stop-say: it counts first, then, if idle, grows the icon at meBarrageLoc.
	 */
	public void startPraiseStopSayReceiverAnimation(int[] receiverBarrageLoc,
			int[] meBarrageLoc) {

		//统计
		YoumenController.getInstance().getYoumenObject().addButton("animType_stopSayReceiver").commit(mContext, "PageLiveRoom");

		mParent.getLivePlayerDiscussController().receivedStopSay();
		if (mIsInAnimating) {
			return;
		}

		mIsInAnimating = true;

		mAnimPraiseStopSayImageView.setImageResource(R.mipmap.liveplay_stop_say);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = meBarrageLoc[0];
		params.topMargin = meBarrageLoc[1];
		mAnimPraiseStopSayImageView.setLayoutParams(params);
		mAnimLayout.addView(mAnimPraiseStopSayImageView);
		mAnimPraiseStopSayImageView
				.startAnimation(getScaleSmallAnimation(TYPE_PRAISE_STOP_SAY));

	}

	/**
	 * Flies the call icon from atParentLoc to noteLoc. The icon gets a fixed square size from a
	 * dimension resource instead of wrapping its image.
	 */
	public void startPhoneOpenAnimation(int[] atParentLoc, int[] noteLoc) {

		//统计
		YoumenController.getInstance().getYoumenObject().addButton("animType_phoneOpen").commit(mContext, "PageLiveRoom");

		if (mIsInAnimating) {
			return;
		}
		mIsInAnimating = true;
		// 语音图标
		mAnimPhoneImageView.setImageResource(R.mipmap.liveplay_call);
		/*
		 * 初始化语音图标的位置
		 */
		LinearLayout.LayoutParams noteParam = new LinearLayout.LayoutParams(
				(int) mContext.getResources().getDimension(R.dimen.liveplay_discuss_lianmai_icon),
				(int) mContext.getResources().getDimension(R.dimen.liveplay_discuss_lianmai_icon));

		/*
		 * 设置语音图标的起始位置
		 */
		noteParam.leftMargin = atParentLoc[0];
		noteParam.topMargin = atParentLoc[1];

		mAnimPhoneImageView.setLayoutParams(noteParam);
		mAnimLayout.addView(mAnimPhoneImageView);
		mAnimPhoneImageView.startAnimation(getTransRotateAnimation(atParentLoc,
				noteLoc, TYPE_PHONE));

	}

	public void startPhoneCloseAnimation(int[] atParentLoc, int[] noteLoc) {

		// It reuses the same phone view and the TYPE_PHONE cleanup as the open animation, so it
		// waits on the same busy flag.
		if (mIsInAnimating) {
			return;
		}
		mIsInAnimating = true;
		// Only the image differs from the open animation. Position, size and flight are the same.
		mAnimPhoneImageView.setImageResource(R.mipmap.liveplay_call_close);
		/*
		 * 初始化语音图标的位置
		 */
		LinearLayout.LayoutParams noteParam = new LinearLayout.LayoutParams(
				(int) mContext.getResources().getDimension(R.dimen.liveplay_discuss_lianmai_icon),
				(int) mContext.getResources().getDimension(R.dimen.liveplay_discuss_lianmai_icon));

		/*
		 * 设置语音图标的起始位置
		 */
		noteParam.leftMargin = atParentLoc[0];
		noteParam.topMargin = atParentLoc[1];

		mAnimPhoneImageView.setLayoutParams(noteParam);
		mAnimLayout.addView(mAnimPhoneImageView);
		mAnimPhoneImageView.startAnimation(getTransRotateAnimation(atParentLoc,
				noteLoc, TYPE_PHONE));

	}

	public void startPhoneOpenNoteAnimation(int[] atParentLoc) {

	}

	public void startPhoneCloseNoteAnimation(int[] atParentLoc) {

	}

	/**
	 * Shows content as a label at receiverLoc and grows it. The label is positioned from the same
	 * string before its text is set.
	 */
	public void startOneSelfStartTalkAnimation(int[] receiverLoc,
			String content) {

		if (mIsInAnimating) {
			return;
		}

		mIsInAnimating = true;
		setDefaultAttrTextView(receiverLoc, mAnimStartSpeakTextView,
				content);
		mAnimStartSpeakTextView.setText(content);
		mAnimLayout.addView(mAnimStartSpeakTextView);
		mAnimStartSpeakTextView.startAnimation(getScaleBigAnimation(TYPE_START_SPEAK));

	}

	/**
	 * The label reads startName followed by the stop-talk string, or the string alone when
	 * startName is null. This shares the stop-speak view and type with the receiver variant, and
	 * the busy flag keeps the two from overlapping.
	 */
	public void startOneStopTalkAnimation(int[] receiverLoc, String startName) {

		if (mIsInAnimating) {
			return;
		}
		mIsInAnimating = true;
		String content = null;
		if (startName != null) {
			content = startName
					+ mContext
							.getString(R.string.live_room_one_stop_talk);
		} else {
			content = mContext
					.getString(R.string.live_room_one_stop_talk);
		}

		setDefaultAttrTextView(receiverLoc, mAnimStopSpeakTextView, content);
		mAnimStopSpeakTextView.setText(content);
		mAnimLayout.addView(mAnimStopSpeakTextView);
		mAnimStopSpeakTextView.startAnimation(getScaleBigAnimation(TYPE_STOP_SPEAK));

	}

	/**
	 * Same label and view as above, without a name.
	 */
	public void startOneStopTalkReceiverAnimation(int[] receiverStopTalkLoc) {

		if (mIsInAnimating) {
			return;
		}
		mIsInAnimating = true;
		String content = mContext
						.getString(R.string.live_room_one_stop_talk);
		setDefaultAttrTextView(receiverStopTalkLoc, mAnimStopSpeakTextView, content);
		mAnimStopSpeakTextView.setText(content);
		mAnimLayout.addView(mAnimStopSpeakTextView);
		mAnimStopSpeakTextView.startAnimation(getScaleBigAnimation(TYPE_STOP_SPEAK));

	}

	// 文字靠左放在接收者位置左侧，按文字宽度偏移
	private void setDefaultAttrTextView(int[] receiverLoc, TextView textView,
			String content) {
		textView.setGravity(Gravity.LEFT | Gravity.CLIP_HORIZONTAL);
		textView.setSingleLine(true);
		// An opaque background colour makes the label stand out over the video.
		textView.setBackgroundColor(mContext.getResources().getColor(R.color.rgb_F7941D));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Width in pixels at the Paint's default text size, not at the TextView's size.
		int contentWidth = (int) mPaint.measureText(content);

		// For example, receiverLoc x 300, width 60 and density 3 give 300 - 180 = 120. A width of
		// 120 would give -60, which the next line clamps to 0.
		params.leftMargin = receiverLoc[0] - contentWidth * mDensity;
		if (params.leftMargin < 0)
			params.leftMargin = 0;
		params.topMargin = receiverLoc[1];
		textView.setLayoutParams(params);

	}

	// 发送者的眩转跳跃动画
	private Animation getTransRotateAnimation(int[] clickLoc,
			int[] treadRegionLoc, int type) {
		// Three full turns, 1080 degrees, around the view's own centre over two seconds.
		Animation rotateAnim = new RotateAnimation(0, 360 * 3,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotateAnim.setRepeatMode(Animation.REVERSE);
		rotateAnim.setDuration(2000);
		// The view already sits at clickLoc, so the translation is target minus start. Click (100,
		// 800) and target (500, 200) give a move of 400 right and 600 up.
		int transValue = treadRegionLoc[0] - clickLoc[0];
		int tranVerticalValue = treadRegionLoc[1] - clickLoc[1];
		TranslateAnimation translateAnim = new TranslateAnimation(0,
				transValue, 0, tranVerticalValue);
		translateAnim.setRepeatCount(0);
		translateAnim.setFillAfter(false);// 位移终点时恢复
		translateAnim.setDuration(2000);
		// No pivot is given, so the view grows from its top-left corner. A 40 px icon reaches 60
		// px.
		ScaleAnimation scaleSmallAnim = new ScaleAnimation(1, 1.5f, 1, 1.5f);
		scaleSmallAnim.setDuration(2000);
		scaleSmallAnim.setRepeatCount(0);

		// Passing true makes every child use the set's interpolator. The OvershootInterpolator
		// below therefore drives rotation, scale and translation alike.
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(rotateAnim);
		animSet.addAnimation(scaleSmallAnim);
		animSet.addAnimation(translateAnim);

		// Overshoot runs past the end values and then settles back onto them.
		animSet.setInterpolator(new OvershootInterpolator());
		// With fill-after off, the view would snap back to its start point, but the listener
		// removes it when the set ends.
		animSet.setAnimationListener(new ImageViewAnimationListener(type));
		return animSet;

	}

	// 接收者缩放动画
	private Animation getScaleSmallAnimation(int type) {
		// Grows the view in place to 1.5 times its size over two seconds, from its top-left
		// corner, with no movement.
		AnimationSet animSet = new AnimationSet(true);
		ScaleAnimation scaleSmallAnim = new ScaleAnimation(1, 1.5f, 1, 1.5f);
		scaleSmallAnim.setDuration(2000);
		scaleSmallAnim.setRepeatCount(0);
		scaleSmallAnim.setFillAfter(false);

		animSet.addAnimation(scaleSmallAnim);

		animSet.setAnimationListener(new ImageViewAnimationListener(type));

		return animSet;

	}

	// 文字缩放动画
	private Animation getScaleBigAnimation(int type) {
		// Built exactly like getScaleSmallAnimation: it scales from 1 to 1.5 over two seconds from
		// the top-left corner.
		AnimationSet animSet = new AnimationSet(true);
		ScaleAnimation scaleBigAnim = new ScaleAnimation(1, 1.5f, 1, 1.5f);
		scaleBigAnim.setDuration(2000);
		scaleBigAnim.setRepeatCount(0);
		scaleBigAnim.setFillAfter(false);

		animSet.addAnimation(scaleBigAnim);

		animSet.setAnimationListener(new ImageViewAnimationListener(type));

		return animSet;

	}

	private AnimationSet getRotateAnimation(final int type) {

		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimationIR = new RotateAnimation(240, 300,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		rotateAnimationIR.setDuration(2000);
		rotateAnimationIR.setRepeatMode(Animation.REVERSE);
		rotateAnimationIR.setRepeatCount(1);
		rotateAnimationIR.setFillAfter(false);

		animationSet.addAnimation(rotateAnimationIR);

		animationSet.setAnimationListener(new ImageViewAnimationListener(type));

		return animationSet;
	}

	/**
	 * A new listener is made for each animation. Only onAnimationEnd acts, using the type passed
	 * at construction.
	 */
	class ImageViewAnimationListener implements Animation.AnimationListener {

		private int mType;

		public ImageViewAnimationListener(int type) {

			mType = type;

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			switch (mType) {

			// Praise and tread send their count here, after the animation finishes. The busy
			// branches in the start methods send it at once instead.
			case TYPE_PRAISE:
				mAnimLayout.removeView(mAnimPraiseImageView);
				mParent.getLivePlayerDiscussController().receivePraise();
				break;
			case TYPE_TREAD:
				mAnimLayout.removeView(mAnimTreadImageView);
				mParent.getLivePlayerDiscussController().receiveTread();
				break;
			case TYPE_START_MEET:
				mAnimLayout.removeView(mAnimStartMeetTextView);
				break;
			case TYPE_PHONE:
				mAnimLayout.removeView(mAnimPhoneImageView);
				break;
			case TYPE_START_SPEAK:
				mAnimLayout.removeView(mAnimStartSpeakTextView);
				break;
			case TYPE_STOP_SPEAK:
				mAnimLayout.removeView(mAnimStopSpeakTextView);
				break;
			// Stop-say only removes its view, because its count was sent when the animation was
			// started.
			case TYPE_PRAISE_STOP_SAY:
				mAnimLayout.removeView(mAnimPraiseStopSayImageView);
			default:
				break;

			}
			// The flag is cleared for every type, including unknown ones. It stays set until the
			// running animation reaches its end, so no other animation can start before then.
			mIsInAnimating = false;

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

}
