package com.velmezo.cn.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.liveroom.room.RoomMessageAdapter;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * The live room's actions among its people: votes, chat, reviewers, taking over as author, the end
 * of the meeting, share and rules. The app is one client; the other people are further members of
 * the Zego stand-in (other phones), and the meet is made through the replacement server.
 */
public class LiveRoomActionsTest extends AppTestBase {
    /**
     * The controller of the room opened last. Tests that reopen a room destroy the earlier one
     * first.
     */
    private ActivityController<LiveRoomActivity> mRoom;
    /**
     * Filled by phone(), so leave logs each of them out. A Phone made directly is not listed.
     */
    private final List<Phone> mPhones = new ArrayList<>();
    /**
     * Static, so every user() call across all tests sends a different WeChat code and gets its own
     * server user.
     */
    private static int sUsers;

    @After
    public void leave() {
        for (Phone p : mPhones) p.room.logoutRoom();
        // A room the test already destroyed is skipped.
        if (mRoom != null && !mRoom.get().isDestroyed()) mRoom.pause().stop().destroy();
    }

    @Test
    public void votesAreCountedOnTheSpeakersScreenAndStopItAtHalfTheDiscussers() throws Exception {
        Userinfo me = user("a");
        Userinfo[] d = {user("d1"), user("d2"), user("d3"), user("d4")};
        // The start is 10 s in the past (-10000), so the author can start at once.
        int roomid = room(me, -10000, d);
        LiveRoomActivity app = open(me, roomid, null);
        Phone[] p = new Phone[4];
        // Role 2 for each discusser's phone. The author's phones use 1.
        for (int i = 0; i < 4; i++) p[i] = phone(d[i], roomid, 2);
        Userinfo[] all = {me, d[0], d[1], d[2], d[3]};
        startMeet(app);

        // Type 5 and type 6 commands go to everyone. The control message in category 100 goes to
        // the room.
        p[0].command(5, "", all);
        p[0].say(100, "praise");
        p[1].command(6, "", all);
        // The counters are read after the 2 s animations have run.
        idleFor(3);
        assertEquals("1", text(app, R.id.mLivePlayAuthorPraiseNum));
        assertEquals("1", text(app, R.id.mLivePlayAuthorTreadNum));
        assertTrue(chat(app).contains(me.getName() + "收到了一条点赞消息~"));
        p[2].command(9, "", all);
        idle();
        assertEquals("1", text(app, R.id.mLivePlayAuthorPraiseStopSayNum));
        // After one of four stop votes, no type 10 command has been sent yet.
        assertFalse(p[0].got.contains("command " + me.getUid() + " 10:"));
        // the second of four discussers' votes stops the talk: the others are told at once, the
        // stream ends when the note has been shown (treadAnimTime 3 s)
        p[3].command(9, "", all);
        // The fourth discusser's vote is the second stop vote. Two is half of four, so the stop is
        // sent.
        idle();
        assertTrue(p[0].got.contains("command " + me.getUid() + " 10:"));
        assertTrue(p[0].got.contains("message " + me.getUid() + " 100 praisestopedsay"));
        assertTrue(chat(app).contains(me.getName() + "发言被投票终止，请" + me.getName() + "注意您的发言内容！"));
        // After 3 ticks the stream update has not come. The fourth tick brings it, followed by a
        // type 4 command.
        tick(3);
        assertFalse(p[0].got.contains("stream 2002 stream_" + me.getUid()));
        tick(1);
        assertTrue(p[0].got.contains("stream 2002 stream_" + me.getUid()));
        assertTrue(p[0].got.contains("command " + me.getUid() + " 4:"));
        // The report rows are matched as literal JSON text, including the order of uid, action and
        // num.
        String report = api(me, "meet", "roomreport", "roomid", "" + roomid).get("users").toString();
        assertTrue(report, report.contains("{\"uid\":" + me.getUid() + ",\"action\":10,\"num\":1}"));
        assertTrue(report.contains("{\"uid\":" + me.getUid() + ",\"action\":11,\"num\":1}"));
        assertTrue(report.contains("{\"uid\":" + me.getUid() + ",\"action\":12,\"num\":2}"));
    }

    @Test
    public void aDiscussersVotesGoToTheSpeakerAndTheRoomButAListenerGetsNoVoteButtons() throws Exception {
        Userinfo author = user("a"), me = user("d"), d2 = user("d2"), listener = user("l");
        int roomid = room(author, -10000, me, d2);
        visit(listener, roomid);
        LiveRoomActivity app = open(me, roomid, null);
        Phone a = phone(author, roomid, 1), p2 = phone(d2, roomid, 2), l = phone(listener, roomid, 2);
        // The praise button shows once the author's stream has arrived.
        a.publish();
        assertEquals(View.VISIBLE, app.findViewById(R.id.mLiveFuncPraise).getVisibility());

        click(app, R.id.mLiveFuncPraise);
        click(app, R.id.mLiveFuncTread);
        idleFor(3);
        // After the 3 s idle, the stop-say button hides once used.
        click(app, R.id.mLiveFuncPraiseStopSay);
        assertEquals(View.GONE, app.findViewById(R.id.mLiveFuncPraiseStopSay).getVisibility());
        // Each vote goes to the author and to d2 as a command.
        for (int type : new int[]{5, 6, 9}) {
            assertTrue(a.got.contains("command " + me.getUid() + " " + type + ":"));
            assertTrue(p2.got.contains("command " + me.getUid() + " " + type + ":"));
        }
        // The listener gets no commands. It sees the votes only as category 100 room messages.
        assertFalse(l.got.toString().contains("command"));
        assertTrue(l.got.containsAll(Arrays.asList("message " + me.getUid() + " 100 praise",
                "message " + me.getUid() + " 100 tread", "message " + me.getUid() + " 100 praisestopsay")));
        p2.command(5, "", author, me);
        // d2's praise reaches me because me is among its recipients.
        idleFor(5);
        // its own praise and d2's, and its own stop, on the author's row
        assertEquals("2", text(app, R.id.mLivePlayAuthorPraiseNum));
        assertEquals("1", text(app, R.id.mLivePlayAuthorPraiseStopSayNum));

        // the speaker's client ends the talk for all
        a.command(10, "", me, d2);
        a.say(100, "praisestopedsay");
        a.room.stopPublishing();
        // The author's side ends the talk: type 10 to the discussers, the stop message, then the
        // end of its stream.
        idle();
        assertTrue(chat(app).contains(author.getName() + "发言被投票终止，请" + author.getName() + "注意您的发言内容！"));
        assertEquals(View.GONE, app.findViewById(R.id.mLiveFuncPraise).getVisibility());
    }

    @Test
    public void chatShowsOnEveryClientWithTheSendersRoleAndPeopleComeAndGo() throws Exception {
        Userinfo author = user("a"), me = user("d"), d2 = user("d2"), listener = user("l");
        // The start is an hour away, so the meet has not begun.
        int roomid = room(author, 3600000, me, d2);
        visit(listener, roomid);
        LiveRoomActivity app = open(me, roomid, null);
        Phone a = phone(author, roomid, 1), p2 = phone(d2, roomid, 2), l = phone(listener, roomid, 2);
        assertTrue(chat(app).containsAll(Arrays.asList(author.getName() + "进来啦～", d2.getName() + "进来啦～",
                listener.getName() + "进来啦～")));
        // The total after the slash is the max_user_num of 8 given in room().
        assertEquals("3/8", text(app, R.id.mLiveTalkUserNum));

        ((EditText) app.findViewById(R.id.mLiveSayInput)).setText("大家好");
        click(app, R.id.mLiveSend);
        l.say(1, "我来旁听");
        a.say(1, "欢迎");
        idle();
        // Each line carries the sender's role tag, including the app's own line sent through
        // mLiveSend.
        assertTrue(chat(app).containsAll(Arrays.asList("讨论者 " + me.getName() + ": 大家好",
                "旁听 " + listener.getName() + ": 我来旁听", "房主 " + author.getName() + ": 欢迎")));
        assertTrue(a.got.contains("message " + me.getUid() + " 1 大家好"));
        assertTrue(l.got.contains("message " + me.getUid() + " 1 大家好"));

        l.room.logoutRoom();
        p2.room.logoutRoom();
        idle();
        assertTrue(chat(app).containsAll(Arrays.asList(listener.getName() + "离开了...", d2.getName() + "离开了...")));
        assertEquals("2/8", text(app, R.id.mLiveTalkUserNum));
    }

    @Test
    public void aReviewerClosesTheSpeakerAndStopsAListenersTyping() throws Exception {
        Userinfo author = user("a"), d = user("d"), listener = user("l"), me = user("r");
        // The server treats this uid as a reviewer, which shows the review close button.
        server.addReviewer(me.getUid());
        int roomid = room(author, -10000, d);
        visit(listener, roomid);
        visit(me, roomid);
        LiveRoomActivity app = open(me, roomid, null);
        Phone a = phone(author, roomid, 1), p = phone(d, roomid, 2), l = phone(listener, roomid, 2);
        a.publish();

        assertEquals(View.VISIBLE, app.findViewById(R.id.mLiveRoomReviewClose).getVisibility());
        click(app, R.id.mLiveRoomReviewClose);
        // The close is a type 11 command to the author and the discusser.
        assertTrue(a.got.contains("command " + me.getUid() + " 11:"));
        assertTrue(p.got.contains("command " + me.getUid() + " 11:"));

        l.say(1, "广告");
        idle();
        RecyclerView list = app.findViewById(R.id.mLiveSayContentList);
        RoomMessageAdapter adapter = (RoomMessageAdapter) list.getAdapter();
        // A holder is made and bound off screen for the newest chat line, to reach its stop-typing
        // button.
        RoomMessageAdapter.RoomMessageHolder line = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(line, adapter.getItemCount() - 1);
        assertEquals(View.VISIBLE, line.mLivePlayStopSay.getVisibility());
        line.mLivePlayStopSay.performClick();
        idle();
        // The stop is a control message naming the listener's uid, and every phone gets it.
        assertTrue(l.got.contains("message " + me.getUid() + " 100 stopsay_" + listener.getUid()));
        assertTrue(a.got.contains("message " + me.getUid() + " 100 stopsay_" + listener.getUid()));
        assertTrue(chat(app).contains(listener.getName() + "在当前讨论间被审核禁言了，请各位注意言论内容！"));
    }

    @Test
    public void theSpeakerClosedByAReviewerStopsAfterTheNote() throws Exception {
        Userinfo me = user("a"), d = user("d"), reviewer = user("r");
        int roomid = room(me, -10000, d);
        LiveRoomActivity app = open(me, roomid, null);
        Phone p = phone(d, roomid, 2), r = phone(reviewer, roomid, 2);
        startMeet(app);

        // A reviewer's type 11 to the author starts the same note-then-stop sequence as a vote
        // stop.
        r.command(11, "", me, d);
        idle();
        assertTrue(chat(app).contains(me.getName() + "发言违规被审核终止发言，请各位注意言论内容！"));
        // As with a vote stop, the stream ends on the fourth tick, not the third.
        tick(3);
        assertFalse(p.got.contains("stream 2002 stream_" + me.getUid()));
        tick(1);
        assertTrue(p.got.contains("stream 2002 stream_" + me.getUid()));
        assertTrue(p.got.contains("command " + me.getUid() + " 4:"));
    }

    @Test
    public void aListenersStoppedTypingIsKeptForThatRoomOnly() throws Exception {
        Userinfo author = user("a"), me = user("l"), reviewer = user("r");
        // A second meet by the same author, used to show that the stop stays with the first room.
        int roomid = room(author, 3600000), other = room(author, 7200000);
        visit(me, roomid);
        LiveRoomActivity app = open(me, roomid, null);
        Phone r = phone(reviewer, roomid, 2);
        // chat text that reads like a stop is only chat; a stop without a number is dropped
        r.say(1, "stopsay_" + me.getUid());
        // The category-1 message is only chat. The category-100 one has no uid after the prefix,
        // so nothing changes.
        r.say(100, "stopsay_x");
        idle();
        assertEquals(View.VISIBLE, app.findViewById(R.id.mLiveSayInput).getVisibility());
        r.say(100, "stopsay_" + me.getUid());
        idle();
        // Only a category 100 stop with this uid hides the input.
        assertEquals(View.INVISIBLE, app.findViewById(R.id.mLiveSayInput).getVisibility());
        assertTrue(chat(app).contains(me.getName() + "在当前讨论间被审核禁言了，请各位注意言论内容！"));

        mRoom.pause().stop().destroy();
        // Reopening the same room keeps the input hidden. Opening the other room shows it.
        app = open(me, roomid, null);
        assertEquals(View.INVISIBLE, app.findViewById(R.id.mLiveSayInput).getVisibility());
        mRoom.pause().stop().destroy();
        app = open(me, other, null);
        assertEquals(View.VISIBLE, app.findViewById(R.id.mLiveSayInput).getVisibility());
    }

    @Test
    public void aDiscusserAppliesToBeAuthorWhenTheAuthorHasNotStartedByTheApplyTime() throws Exception {
        Userinfo author = user("a"), me = user("d");
        int roomid = room(author, -10000, me);
        LiveRoomActivity app = open(me, roomid, null);
        Phone a = phone(author, roomid, 1);
        // One tick shows the offer note in chat, but the apply dialog does not open yet.
        tick(1);
        assertTrue(chat(app).toString().contains("内不开始讨论，您可以申请成为房主"));
        assertNull(ShadowDialog.getLatestDialog());
        // the apply time (meetApplyAuthorTime after the start) has come: the room clock reads the
        // wall clock, so the start the app holds is moved back instead
        app.getRoomDetail().setStime(System.currentTimeMillis() - app.getRoomDetail().getMeetApplyAuthorTime() - 300);
        tick(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm ends with a change_author control message to the room.
        waitFor(() -> a.got.contains("message " + me.getUid() + " 100 change_author"));

        // The author's phone gets two user updates for me after the takeover.
        assertTrue(a.got.containsAll(Arrays.asList("user " + me.getUid() + " 2 2", "user " + me.getUid() + " 1 1")));
        JsonObject detail = api(author, "meet", "roomdetail", "roomid", "" + roomid).getAsJsonObject("detail");
        // The server now lists me as the meet's owner.
        assertEquals(me.getUid(), detail.get("uid").getAsInt());
        tick(1);
        assertEquals(me.getName(), text(app, R.id.mLiveRoomAuthorName));
        assertEquals(View.VISIBLE, app.findViewById(R.id.mLiveStartMeet).getVisibility());
        // After one more tick, the room shows me as author with an active start button.
        assertTrue(app.findViewById(R.id.mLiveStartMeet).isActivated());
    }

    @Test
    public void theAuthorWhoseRoomWasTakenOverStaysAsADiscusser() throws Exception {
        Userinfo me = user("a"), d = user("d");
        int roomid = room(me, -10000, d);
        LiveRoomActivity app = open(me, roomid, null);
        Phone p = phone(d, roomid, 2);
        tick(1);
        assertEquals(View.VISIBLE, app.findViewById(R.id.mLiveStartMeet).getVisibility());

        // d takes over as the app does it: changeauthor, log in again as anchor, tell the room
        api(d, "meet", "changeauthor", "roomid", "" + roomid, "operate", "14");
        p.room.logoutRoom();
        // setUser is static, so it must come before this phone logs in again.
        ZegoLiveRoom.setUser(d.getUidStr(), d.getName());
        p.room.loginRoom(Utils.getInstance().getRoomIdStr(roomid), 1, null);
        p.say(100, "change_author");
        idle();
        tick(1);
        assertEquals(d.getName(), text(app, R.id.mLiveRoomAuthorName));
        assertTrue(p.got.containsAll(Arrays.asList("user " + me.getUid() + " 2 1", "user " + me.getUid() + " 1 2")));
        // The former author loses the start button and chats with the discusser tag.
        assertEquals(View.GONE, app.findViewById(R.id.mLiveStartMeet).getVisibility());
        ((EditText) app.findViewById(R.id.mLiveSayInput)).setText("好的");
        click(app, R.id.mLiveSend);
        assertTrue(chat(app).contains("讨论者 " + me.getName() + ": 好的"));
        // The change_author control message does not show in the chat.
        assertFalse(chat(app).toString().contains("change_author"));
    }

    @Test
    public void theAuthorEndsTheMeetingAndEveryoneGetsTheReport() throws Exception {
        Userinfo me = user("a"), d = user("d"), listener = user("l");
        int roomid = room(me, -10000, d);
        visit(listener, roomid);
        LiveRoomActivity app = open(me, roomid, null);
        Phone p = phone(d, roomid, 2), l = phone(listener, roomid, 2);
        startMeet(app);
        // mLiveFuncPhoneClose is clicked and one tick runs before the end.
        click(app, R.id.mLiveFuncPhoneClose);
        tick(1);

        click(app, R.id.mLiveEndMeet);
        confirm();
        // The report popup opens after the confirm, and the others have been told by then.
        waitFor(() -> popup() != null && popup().isShowing());
        // Discussers get type 7. The listener gets the logout control message.
        assertTrue(p.got.contains("command " + me.getUid() + " 7:"));
        assertTrue(l.got.contains("message " + me.getUid() + " 100 logout"));
        // The server's status for the meet is now 2.
        assertEquals(2, api(me, "meet", "roomdetail", "roomid", "" + roomid).getAsJsonObject("detail").get("status").getAsInt());
        View report = popup().getContentView();
        assertEquals("家族的兴衰", text(report, R.id.mLivePlayPopupTheme));
        assertEquals("红楼梦", text(report, R.id.mLivePlayPopupBookName));
        assertTrue(text(report, R.id.mLivePlayDuration).endsWith("秒"));
        // The listen count is 1, the single visitor.
        assertEquals("旁听(1)", text(report, R.id.mLivePlayPopupListen));
        ListView speakers = report.findViewById(R.id.mLivePlayDiscissView);
        assertEquals(1, speakers.getAdapter().getCount());
        // The speaker row's visible texts, each followed by a space: the name and four numbers.
        assertEquals(me.getName() + " 1 0 0 0 ", texts(speakers.getAdapter().getView(0, null, speakers)));

        click(app, R.id.mLivePlayExit);
        confirm();
        assertTrue(app.isFinishing());
        // The room finishes with result 57, carrying status 2 and the roomid.
        assertEquals(57, shadowOf(app).getResultCode());
        assertEquals(2, shadowOf(app).getResultIntent().getIntExtra("roomstatus", 0));
        assertEquals(roomid, shadowOf(app).getResultIntent().getIntExtra("roomid", 0));
    }

    @Test
    public void aListenerOpenedFromAPushSeesTheEndAndExitsToTheMainScreen() throws Exception {
        Userinfo author = user("a"), me = user("l");
        int roomid = room(author, -10000);
        visit(me, roomid);
        // The source "push" makes the exit go to MainActivity as well.
        LiveRoomActivity app = open(me, roomid, "push");
        Phone a = phone(author, roomid, 1);
        api(author, "meet", "meethandle", "roomid", "" + roomid, "operate", "0");
        a.publish();
        // A listener gets no vote buttons even while the author streams.
        assertEquals(View.GONE, app.findViewById(R.id.mLiveFuncPraise).getVisibility());

        api(author, "meet", "meethandle", "roomid", "" + roomid, "operate", "1");
        a.say(100, "logout");
        waitFor(() -> popup() != null && popup().isShowing());
        // The logout message ends the meeting but does not show as chat.
        assertFalse(chat(app).toString().contains("logout"));
        assertEquals("旁听(1)", text(popup().getContentView(), R.id.mLivePlayPopupListen));

        click(app, R.id.mLivePlayExit);
        confirm();
        assertEquals(57, shadowOf(app).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMeetingEndsOnEveryClientWhenItsTimeRunsOut() throws Exception {
        Userinfo author = user("a"), me = user("d");
        int roomid = room(author, -10000, me);
        // The meet is started on the server before the room opens, so the countdown runs from the
        // start.
        api(author, "meet", "meethandle", "roomid", "" + roomid, "operate", "0");
        LiveRoomActivity app = open(me, roomid, null);
        tick(2);
        String[] left = text(app, R.id.mLiveMeetCountDownNote).split(":");
        // The countdown reads minutes:seconds. For example, "59:58" gives 59 * 60 + 58 = 3598.
        int seconds = Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]);
        assertTrue(seconds > 3590);
        // One second before the end, only the closing note is in chat, with no report.
        tick(seconds - 1);
        assertNull(popup());
        assertTrue(chat(app).contains("感谢您参与本次讨论，本次讨论即将在1秒后结束"));
        tick(1);
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("红楼梦", text(popup().getContentView(), R.id.mLivePlayPopupBookName));
    }

    @Test
    public void aMeetingEnteredAfterItsLengthHasRunOutEnds() throws Exception {
        Userinfo author = user("a"), me = user("d");
        int roomid = room(author, -10000, me);
        api(author, "meet", "meethandle", "roomid", "" + roomid, "operate", "0");
        LiveRoomActivity app = open(me, roomid, null);
        // the room clock reads the wall clock: the start the app holds is moved back past the length
        ReflectionHelpers.setField(app.getRoomDetail(), "actStartTime",
                System.currentTimeMillis() - app.getRoomDetail().getMaxDuration() * 1000L - 5000);
        tick(2);
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("红楼梦", text(popup().getContentView(), R.id.mLivePlayPopupBookName));
    }

    @Test
    public void shareOffersAChatOrMomentsAndTheRulesOpenAndClose() throws Exception {
        Userinfo author = user("a"), me = user("l");
        int roomid = room(author, 3600000);
        LiveRoomActivity app = open(me, roomid, null);
        click(app, R.id.mLiveShare);
        PopupWindow share = popup();
        assertTrue(share.isShowing());
        // The log is cleared so that only the two share taps' lines are counted.
        ShadowLog.clear();
        share.getContentView().findViewById(R.id.mSharePopWebchatLayout).performClick();
        share.getContentView().findViewById(R.id.mSharePopMomentsLayout).performClick();
        // both reach the WeChat SDK, whose send answers false (no WeChat here); the sheet stays
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) log.add(item.msg);
        assertTrue(log.containsAll(Arrays.asList("event PageLiveRoom {button=ShareWebchat}",
                "event PageLiveRoom {button=ShareMoments}")));
        assertEquals(2, Collections.frequency(log, "sendReq failed for wechat app signature check failed"));
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.mSharePopCancel).performClick();
        assertFalse(share.isShowing());

        click(app, R.id.mLivePlayRule);
        PopupWindow rules = popup();
        assertTrue(rules.isShowing());
        // The rule button is not activated while the rules show, and activated once they close.
        assertFalse(app.findViewById(R.id.mLivePlayRule).isActivated());
        click(app, R.id.mLivePlayRule);
        assertFalse(rules.isShowing());
        assertTrue(app.findViewById(R.id.mLivePlayRule).isActivated());
    }

    // ---------------------------------------------------------------- helpers

    /** A call to the server as this user's phone makes it (null: a phone with no user yet). */
    private static JsonObject api(Userinfo as, String segment, String action, String... params) throws Exception {
        // A missing user is sent as uid 0. cuid gives each user a device id of its own.
        int uid = as == null ? 0 : as.getUid();
        StringBuilder url = new StringBuilder(server.getBaseUrl() + segment + "?uid=" + uid + "&cuid=phone" + uid
                + "&action=" + action);
        // params are name/value pairs, so their count must be even. Only the values are
        // URL-encoded, which is needed for the Chinese text.
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The \A delimiter makes the whole response one token, read at once.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** A new user, logged in through WeChat (each server user owns at most 3 booked meets). */
    private static Userinfo user(String wxCode) throws Exception {
        // Codes such as "a0" and "d1" stay distinct through sUsers. The name and uid come from the
        // server's answer.
        JsonObject u = api(null, "mine", "wxlogin", "code", wxCode + sUsers++);
        return new Userinfo(u.get("name").getAsString(), "", "wx", u.get("uid").getAsInt(), "");
    }

    /** A meet about 红楼梦 made by the author for at most 8 people, starting in startIn ms, with these discussers. */
    private static int room(Userinfo author, long startIn, Userinfo... discussers) throws Exception {
        // stime is now plus startIn, so -10000 puts the start 10 s in the past and 3600000 an hour
        // ahead.
        int id = api(author, "launch", "create", "max_user_num", "8", "theme", "家族的兴衰", "note", "读完前八十回",
                "stime", "" + (System.currentTimeMillis() + startIn), "bkid", "1", "bookname", "红楼梦",
                "bookauthor", "曹雪芹").get("id").getAsInt();
        // Each discusser joins through discussmeet before the room opens.
        for (Userinfo d : discussers) api(d, "home", "discussmeet", "roomid", "" + id);
        return id;
    }

    private static void visit(Userinfo listener, int roomid) throws Exception {
        api(listener, "home", "visitmeet", "roomid", "" + roomid);
    }

    /** Logs the app in as this user (as the login stores it) and opens the room, as Home, Mine or a push does. */
    private LiveRoomActivity open(Userinfo me, int roomid, String source) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedController.getInstance().init(app);
        Utils.getInstance().init(app);
        // The login is stored and GlobalStatus initialised before the activity is built.
        me.store();
        GlobalStatus.getInstance().init();
        Intent intent = new Intent(app, LiveRoomActivity.class).putExtra("roomid", roomid).putExtra("source", source);
        // Only create runs here, so the timer can be destroyed before start and resume would run
        // it.
        mRoom = Robolectric.buildActivity(LiveRoomActivity.class, intent).create();
        LiveRoomActivity a = mRoom.get();
        // the test ticks the room clock itself
        Field timer = LiveRoomActivity.class.getDeclaredField("mLiveRoomTimer");
        timer.setAccessible(true);
        ((LiveRoomTimer) timer.get(a)).destroy();
        mRoom.start().postCreate(null).resume().visible();
        // The room is ready once its detail has loaded and the first chat line is bound.
        waitFor(() -> a.getRoomDetail() != null && !chat(a).isEmpty());
        return a;
    }

    /** The author app starts the meeting in its start window and speaks first. */
    private static void startMeet(LiveRoomActivity app) {
        // The first tick opens the start window. The tick after the click lets the start take
        // effect.
        tick(1);
        click(app, R.id.mLiveStartMeet);
        tick(1);
    }

    /** Ticks of the room clock (LiveRoomTimer's 1 Hz event). */
    private static void tick(int times) {
        for (int i = 0; i < times; i++) {
            // Each post stands for one second of the room clock. The looper runs once after all
            // posts.
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_TIMER_COUNTDOWN, null));
        }
        idle();
    }

    /** Confirms the dialog shown last. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on (the animations take 2 s). */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String texts(View v) {
        // Views that are not visible add nothing. Groups add their children's texts in order.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The chat lines as the room's list binds them: "[role tag ]text". */
    private static List<String> chat(LiveRoomActivity a) {
        RecyclerView list = a.findViewById(R.id.mLiveSayContentList);
        RoomMessageAdapter adapter = (RoomMessageAdapter) list.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is bound for each line, so lines off screen are read too.
            RoomMessageAdapter.RoomMessageHolder h = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(h, i);
            // A line without a visible tag is read as its text alone.
            String tag = h.mLivePlayMesTag.getVisibility() == View.VISIBLE ? h.mLivePlayMesTag.getText() + " " : "";
            lines.add(tag + h.mLivePlayMesContent.getText());
        }
        return lines;
    }

    private Phone phone(Userinfo u, int roomid, int role) {
        Phone p = new Phone(u, roomid, role);
        mPhones.add(p);
        // The idle delivers the join callbacks before the test goes on.
        idle();
        return p;
    }

    /** Another person's phone in the room: a further member of the Zego stand-in; got lists what it was sent. */
    static class Phone {
        final ZegoLiveRoom room = new ZegoLiveRoom();
        final Userinfo user;
        final List<String> got = new ArrayList<>();

        Phone(Userinfo u, int roomid, int role) {
            user = u;
            // One proxy implements both callback interfaces and records the four calls matched
            // below. Other calls return null.
            Object callback = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{IZegoRoomCallback.class, IZegoIMCallback.class}, (proxy, method, a) -> {
                        switch (method.getName()) {
                            // a[0] is the sender and a[2] the command string, giving lines such as
                            // "command 12 5:...".
                            case "onRecvCustomCommand": got.add("command " + a[0] + " " + a[2]); break;
                            // Only the first stream in each update is recorded.
                            case "onStreamUpdated": got.add("stream " + a[0] + " " + ((ZegoStreamInfo[]) a[1])[0].streamID); break;
                            case "onRecvRoomMessage":
                                ZegoRoomMessage m = ((ZegoRoomMessage[]) a[1])[0];
                                got.add("message " + m.fromUserID + " " + m.messageCategory + " " + m.content);
                                break;
                            case "onUserUpdate":
                                ZegoUserState s = ((ZegoUserState[]) a[0])[0];
                                got.add("user " + s.userID + " " + s.updateFlag + " " + s.roomRole);
                                break;
                        }
                        return null;
                    });
            room.setZegoRoomCallback((IZegoRoomCallback) callback);
            room.setZegoIMCallback((IZegoIMCallback) callback);
            // The user set here is the one loginRoom logs in as.
            ZegoLiveRoom.setUser(u.getUidStr(), u.getName());
            room.loginRoom(Utils.getInstance().getRoomIdStr(roomid), role, null);
        }

        /** A custom command as the app sends it (Utils.getCustomCommandStr) to these users. */
        void command(int type, String arg, Userinfo... to) {
            ZegoUser[] users = new ZegoUser[to.length];
            for (int i = 0; i < to.length; i++) {
                users[i] = new ZegoUser();
                users[i].userID = to[i].getUidStr();
                users[i].userName = to[i].getName();
            }
            // The command string is built with the app's own format, so the app reads it like one
            // of its own.
            room.sendCustomCommand(users, Utils.getInstance().getCustomCommandStr(type, arg), null);
        }

        /** A room message as the app sends it: type 1, category 1 for chat, 100 for control. */
        void say(int category, String text) {
            room.sendRoomMessage(1, category, text, null);
        }

        /** The author's stream, as the app's author publishes it. */
        void publish() {
            // The stream id comes from the app's own helper for the author's uid, so the app
            // recognises it as the author's stream.
            room.startPublishing(Utils.getInstance().getStreamIdStr(user.getUid()), "false", 0, "video=off");
            idle();
        }
    }
}
