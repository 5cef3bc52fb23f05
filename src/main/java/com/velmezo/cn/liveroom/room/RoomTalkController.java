/*
 * Drives the discussion panel of a LiveRoomActivity. It binds the input box and the send, share
 * and rule views, owns the message list shown by a RoomMessageAdapter, and appends chat rows and
 * system notices to that list. The activity is the click listener for send, share and each row's
 * stop-say button. Each add… method appends one TalkMessage and then refreshes and scrolls the
 * list. Input focus swaps the share and rule buttons for the send button, and closing the soft
 * keyboard clears that focus. The stop-say flag is kept in SharedController under the room id, so
 * the input is hidden again whenever a controller is built for that room.
 */
package com.velmezo.cn.liveroom.room;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmezo.cn.R;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.YoumenController;

import java.util.ArrayList;

public class RoomTalkController implements SoftKeyboardHelper.SoftKeyboardStateListener{
    private RecyclerView mLiveSayContentList;
    private InputMethodManager mInputManager;
    private View mLiveSayStartEndLayout;
    private View mLivePlayRootView;
    private TextView mLiveSend;
    private ArrayList<TalkMessage> mMessageList;
    private EditText mLiveSayInput;
    private View.OnClickListener mListener;
    private RoomMessageAdapter mMessageAdapter;
    private ImageView mLiveShare;
    private ImageView mLivePlayRule;
    private Context mContext;
    private SoftKeyboardHelper keyHelper;
    /**
     * Also the SharedController key for the stop-say flag: room 42 is stored under "42".
     */
    private String mRoomId = "";
    private int mType = 0;

    public RoomTalkController(LiveRoomActivity liveRoomActivity, int roomId) {
        mContext = liveRoomActivity;
        mRoomId = Integer.toString(roomId);
        mListener = liveRoomActivity;
        mLivePlayRootView = liveRoomActivity.findViewById(R.id.mLivePlayRootView);
        keyHelper = new SoftKeyboardHelper(mLivePlayRootView);
        keyHelper.addSoftKeyboardStateListener(this);
        mLiveSayInput = liveRoomActivity.findViewById(R.id.mLiveSayInput);
        mLiveSayInput.addTextChangedListener(new InputWatcher());
        mLiveShare = liveRoomActivity.findViewById(R.id.mLiveShare);
        mLiveSend = liveRoomActivity.findViewById(R.id.mLiveSend);
        // Starts inactive, and InputWatcher switches it with the input's emptiness. Activation
        // only changes the button's state; clicks still reach the listener.
        mLiveSend.setActivated(false);
        mLivePlayRule = liveRoomActivity.findViewById(R.id.mLivePlayRule);
        mLiveSayStartEndLayout = liveRoomActivity.findViewById(R.id.mLiveSayStartEndLayout);
        mLiveSayStartEndLayout.setVisibility(View.VISIBLE);
        mLiveSend.setOnClickListener(mListener);
        mLiveShare.setOnClickListener(mListener);
        // The adapter holds this same list, so each add below only needs a notify on the adapter.
        mMessageList = new ArrayList();
        mLiveSayContentList = liveRoomActivity.findViewById(R.id.mLiveSayContentList);
        mMessageAdapter = new RoomMessageAdapter(liveRoomActivity, mMessageList, mListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(liveRoomActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mLiveSayContentList.setLayoutManager(layoutManager);
        mLiveSayContentList.setAdapter(mMessageAdapter);
        mInputManager = (InputMethodManager) liveRoomActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mLiveSayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLiveSayStartEndLayout.setVisibility(View.INVISIBLE);
                    handleInputGetFocus();
                } else{
                    mLiveSayStartEndLayout.setVisibility(View.VISIBLE);
                    handleInputLostFocus();
                }
            }
        });
        mLiveSayInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME action to default handling; no message is sent
                // from here.
                return false;
            }
        });
        // Runs last because addUserStopTextSayMsg and hideInput need the message list, adapter and
        // input manager created above.
        checkStopedSay();
    }

    private void checkStopedSay(){
        // Defaults to false when the key was never stored. A true value replays the stop-say
        // notice with the current user's name and hides the input.
        boolean stoped = SharedController.getInstance().getBooleanInDefault(mRoomId, false);
        if(stoped){
            addUserStopTextSayMsg(GlobalStatus.mUserinfo.getName());
            hideInput();
        }
    }

    private void handleInputLostFocus(){
        mLiveShare.setVisibility(View.VISIBLE);
        mLiveSend.setVisibility(View.INVISIBLE);
        mLivePlayRule.setVisibility(View.VISIBLE);
    }

    private void handleInputGetFocus(){
        mLiveShare.setVisibility(View.GONE);
        mLiveSend.setVisibility(View.VISIBLE);
        mLivePlayRule.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeight) {
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Clearing focus fires the focus listener's lost-focus branch, which restores the share,
        // rule and start/end views once the keyboard is gone.
        mLiveSayInput.clearFocus();
    }

    /**
     * The text is read by getAboutSendMsg before setText("") empties the box; swapping those steps
     * would add an empty message. A "SendRoomMsg" event tagged "roomid_<id>" is recorded first.
     * The text is then added locally with the current user's uid and name and the caller's type,
     * which must be one of the TalkMessage MES_ constants for the adapter to draw it.
     */
    public void handleSendClick(int type){
        YoumenController.getInstance().getYoumenObject().addButton("SendRoomMsg").addType("roomid_"+mRoomId).commit(mContext, "PageLiveRoom");
        mLiveSayInput.clearFocus();
        addUserMsg(GlobalStatus.mUserinfo.getUid(), GlobalStatus.mUserinfo.getName(), getAboutSendMsg(), type);
        mInputManager.hideSoftInputFromWindow(mLivePlayRootView.getWindowToken(), 0);
        mLiveSayInput.setText("");
    }

    public String getAboutSendMsg(){
        return mLiveSayInput.getText().toString();
    }

    public void addSysMsg(String msg){
        // Shown verbatim. System rows carry an empty author and uid 0, so the adapter draws them
        // with no name prefix and no stop-say button.
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", msg);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    /**
     * This method and the other add… notice methods differ only in the fixed text placed around
     * the name; each adds one system row.
     */
    public void addUserAddSysMsg(String msg){
        String content = msg + "进来啦～";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserDelSysMsg(String msg){
        String content = msg + "离开了...";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserStopTextSayMsg(String userName){
        String content = userName+"在当前讨论间被审核禁言了，请各位注意言论内容！";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserRoomPraise(String userName){
        String content = userName+"收到了一条点赞消息~";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserRoomTread(String userName){
        String content = userName+"收到了一条点踩消息~";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserRoomPraiseStopedSay(String userName){
        String content = userName+"发言被投票终止，请"+userName+"注意您的发言内容！";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserRoomPraiseStopSay(String userName){
        String content = userName+"收到了一条禁言消息，当收到的禁言消息数等于房间内用户一半后，"+userName+"会被终止当前发言！";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserVideoReceived(String userName){
        String content = userName+"，大家可以看到您的发言，请您发表您的观点。";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    public void addUserAudioReceived(String userName){
        String content = userName+"，大家可以听到您的发言，请您发表您的观点。";
        TalkMessage sysMes = new TalkMessage(TalkMessage.MES_SYSTEM, "", content);
        mMessageList.add(sysMes);
        notifyAndScroll();
    }

    /**
     * Hides the input now and stores the flag under the room id, so checkStopedSay repeats the
     * hiding when a controller for the same room is built later. Nothing in this class clears the
     * flag.
     */
    public void handleStopedSay(){
        hideInput();
        SharedController.getInstance().storeBoolean(mRoomId, true);
    }

    class InputWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only emptiness is checked, so whitespace-only text also activates the send button.
            if(s.length() > 0){
                mLiveSend.setActivated(true);
            } else {
                mLiveSend.setActivated(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Author, audience and listener rows all come through here. The type picks the role tag, and
     * the uid becomes the row's stop-say tag.
     */
    public void addUserMsg(int uid, String userName, String content, int type){
        TalkMessage message = new TalkMessage(type, userName, content, uid);
        mMessageList.add(message);
        notifyAndScroll();
    }

    private void notifyAndScroll(){
        // notifyDataSetChanged rebinds every visible row, not just the new one. The scroll target
        // is the list size, one past the last index.
        mMessageAdapter.notifyDataSetChanged();

        mLiveSayContentList.smoothScrollToPosition(mMessageList.size());
    }

    /**
     * Clears focus first so the focus listener restores the idle buttons, then makes the box
     * invisible; nothing in this class makes it visible again.
     */
    public void hideInput(){
        mLiveSayInput.clearFocus();
        mInputManager.hideSoftInputFromWindow(mLivePlayRootView.getWindowToken(), 0);
        mLiveSayInput.setText("");
        mLiveSayInput.setVisibility(View.INVISIBLE);
    }

    /**
     * Only forwards to the adapter; rows already bound keep their button state until the next
     * notify.
     */
    public void setCurrentUserIsReview(){
        mMessageAdapter.setCurrentUserIsReview();
    }
}
