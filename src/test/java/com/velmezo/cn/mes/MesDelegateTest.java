/*
 * Robolectric tests of the Messages tab. They seed the server with a post by the logged-in user,
 * comments on it from another account and a feedback answer, then open the tab and check its rows.
 * Rows are checked for names, text, icons and action buttons, and for the pages those buttons
 * open. Paging is covered too: ten rows at first, twelve after scrolling. An empty account shows a
 * welcome notice, which a pull-down replaces with the first real message.
 */
package com.velmezo.cn.mes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.setting.CallbackAcitivity;
import com.velmezo.cn.ugc.UgcCommentActivity;
import com.velmezo.cn.ugc.UgcTestBase;
import com.velmezo.cn.util.Utils;

import org.junit.Test;

/** Job 6 of issue 10: the Messages tab (MesDelegate). */
public class MesDelegateTest extends UgcTestBase {
    /**
     * The account passed to phone() for the comments, so that they come from someone other than
     * the post's owner.
     */
    private static final String READER = "reader-phone";

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Reads the resource id the background drawable was created from, so the icon can be
        // compared with an R.mipmap id.
        return shadowOf(row.findViewById(R.id.mMesUserIcon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void commentAndFeedbackMessagesPageAndOpenTheirPages() throws Exception {
        MainActivity main = startApp();
        String uid = Integer.toString(login("13800000004").getUid());
        // Creates a post as the logged-in user and reads its id from the server's answer.
        int postId = phone(Utils.getInstance().getCuid(), "ugc", "create", null, "uid", uid, "content", "mine",
                "replyid", "0", "tag", "闲聊", "tagcolor", "0", "tpl", "1").get("id").getAsInt();
        // Eleven comments plus one feedback answer make twelve messages. The first page holds ten
        // of them.
        for (int i = 0; i < 11; i++) {
            phone(READER, "ugc", "create", null, "replyid", Integer.toString(postId), "content", "c" + i);
        }
        server.answerFeedback(Integer.parseInt(uid), "已修复");
        main.findViewById(R.id.mHmMesLayout).performClick();
        waitFor(() -> main.findViewById(R.id.mMesList) != null);
        XRecyclerView list = main.findViewById(R.id.mMesList);
        waitFor(() -> rows(list) == 10);

        // The feedback answer is row 0 and a comment is row 1. Each row's type picks its name,
        // icon and action text.
        View feedback = row(list, 0);
        assertEquals(main.getString(R.string.ugc_tpl_notice), text(feedback, R.id.mMesUserName));
        assertEquals("已修复", text(feedback, R.id.mMesContent));
        assertEquals(R.mipmap.mes_notice, icon(feedback));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.mMesAction).getVisibility());
        View comment = row(list, 1);
        assertEquals(main.getString(R.string.ugc_tpl_comment), text(comment, R.id.mMesUserName));
        assertEquals(R.mipmap.mes_comment, icon(comment));
        assertEquals(main.getString(R.string.mes_view), text(comment, R.id.mMesAction));

        // Viewing a comment opens UgcCommentActivity with the post's id under "id".
        comment.findViewById(R.id.mMesAction).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UgcCommentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(postId, open.getIntExtra("id", 0));
        // The action on a feedback row opens CallbackAcitivity.
        feedback.findViewById(R.id.mMesAction).performClick();
        assertEquals(CallbackAcitivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Scrolling to the end loads the next page, which brings the list to all twelve messages.
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void emptyFirstPageShowsTheWelcomeNoticeUntilAMessageComes() throws Exception {
        MainActivity main = startApp();
        String uid = Integer.toString(login("13800000005").getUid());
        main.findViewById(R.id.mHmMesLayout).performClick();
        waitFor(() -> main.findViewById(R.id.mMesList) != null);
        XRecyclerView list = main.findViewById(R.id.mMesList);
        // With no messages, the first page shows only the welcome notice, and its action button is
        // hidden.
        waitFor(() -> rows(list) == 1);
        View welcome = row(list, 0);
        assertEquals(main.getString(R.string.msg_welcome), text(welcome, R.id.mMesContent));
        assertEquals(main.getString(R.string.ugc_tpl_notice), text(welcome, R.id.mMesUserName));
        assertEquals(View.GONE, welcome.findViewById(R.id.mMesAction).getVisibility());

        server.answerFeedback(Integer.parseInt(uid), "你好");
        pullDown(list);
        // After a feedback answer and a pull-down, row 0 shows the reply. The welcome notice is
        // gone, leaving one row.
        waitFor(() -> row(list, 0) != null && "你好".equals(text(row(list, 0), R.id.mMesContent)));
        assertEquals(1, rows(list));
    }
}
