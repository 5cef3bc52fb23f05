/*
 * Robolectric tests for a post's comment page on a 360×740 dp screen, fed by the UgcTestBase
 * helpers post and phone, which act as separate devices. The page is reached from the feed's
 * comment button, from a push intent, or directly by post id. The checks cover comment paging, the
 * picture viewer, commenting, replying, praising, the push page's back behaviour and retrying a
 * failed pull.
 */
package com.velmezo.cn.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import apiserver.ApiServer;

/** Job 5 of issue 10: a post's comment page (UgcCommentActivity), on a phone-sized screen. */
@Config(qualifiers = "w360dp-h740dp")
public class UgcCommentTest extends UgcTestBase {
    /**
     * Device identities given to post and phone, so the post and its comments come from different
     * users.
     */
    private static final String AUTHOR = "author-phone", READER = "reader-phone";

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(UgcCommentActivity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    @Test
    public void commentPageFromTheFeedPagesCommentsAndTakesCommentsRepliesAndPraise() throws Exception {
        Map<String, byte[]> pics = new LinkedHashMap<>();
        pics.put("a.png", new byte[]{1});
        pics.put("b.png", new byte[]{2});
        int postId = post(AUTHOR, "a post", pics);
        phone(READER, "mine", "updateprofile", null, "name", "读者", "headimgurl", "", "sex", "2");
        // Twelve comments are two more than the first page of 10; the header count shows 12.
        for (int i = 0; i < 12; i++) {
            phone(READER, "ugc", "create", null, "replyid", Integer.toString(postId), "content", "comment number " + i);
        }
        MainActivity main = startOnTab(R.id.mHmUgcLayout, "13800000003");
        XRecyclerView feed = main.findViewById(R.id.mUgcList);
        waitFor(() -> rows(feed) == 1);
        row(feed, 0).findViewById(R.id.mUgcBottomCommentLayout).performClick();
        UgcCommentActivity page = open(main, UgcCommentActivity.class);
        XRecyclerView list = page.findViewById(R.id.mUgcCommentList);
        waitFor(() -> rows(list) == 10 && "a post".equals(text(page, R.id.mUgcUserContent)));
        assertEquals("12", text(page, R.id.mUgcUserCommentNum));
        // Newest comes first, so comment number 11 is row 0.
        assertEquals("comment number 11", text(row(list, 0), R.id.mUgcCommentUserContent));
        assertEquals("读者", text(row(list, 0), R.id.mUgcCommentUserName));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        list.scrollToPosition(0);

        // the post's pictures open the page's own viewer
        page.findViewById(R.id.mUgcPicNineOneTwo).performClick();
        settle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mUgcCommentGaleryLayout).getVisibility());
        assertEquals("2/2", text(page, R.id.mUgcCommentGalleryPos));
        page.onBackPressed();
        assertEquals(View.GONE, page.findViewById(R.id.mUgcCommentGaleryLayout).getVisibility());

        // a comment on the post: shown first, counted, and the author gets a message
        EditText input = page.findViewById(R.id.mUgcCommentInput);
        View send = page.findViewById(R.id.mUgcCommentSend);
        page.findViewById(R.id.mUgcBottomCommentLayout).performClick();
        input.setText("nice");
        assertTrue(send.isActivated());
        send.performClick();
        waitFor(() -> "13".equals(text(page, R.id.mUgcUserCommentNum)));
        settle(50);
        assertEquals("nice", text(row(list, 0), R.id.mUgcCommentUserContent));
        assertEquals("", input.getText().toString());
        JsonObject mes = phone(AUTHOR, "msg", "get", null, "limit", "10", "direct", "1", "laststamp", "0")
                .getAsJsonArray("messages").get(0).getAsJsonObject();
        // The post's author receives a message of tpl 2 whose tid is the post id.
        assertEquals(2, mes.get("tpl").getAsInt());
        assertEquals(postId, mes.get("tid").getAsInt());

        // a reply to the reader's comment quotes it
        row(list, 1).findViewById(R.id.mUgcCommentBottomCommentLayout).performClick();
        TextView quote = page.findViewById(R.id.mUgcReplyContent);
        assertEquals(View.VISIBLE, quote.getVisibility());
        assertEquals("读者:comment nu", quote.getText().toString());
        input.setText("I agree");
        send.performClick();
        waitFor(() -> "14".equals(text(page, R.id.mUgcUserCommentNum)));
        settle(50);
        assertEquals(View.GONE, quote.getVisibility());
        assertEquals("读者:comment nu", text(row(list, 0), R.id.mUgcCommentReplyContent));
        JsonObject reply = phone(READER, "ugc", "getcomments", null, "id", Integer.toString(postId),
                "limit", "1", "direct", "1", "laststamp", "0").getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("I agree", reply.get("content").getAsString());
        assertEquals("读者:comment nu", reply.get("subReplyContent").getAsString());
        // The reply stores the quote. Its subReplyId is larger than the post id, consistent with
        // the quoted comment having been created after the post.
        assertTrue(reply.get("subReplyId").getAsInt() > postId);

        // praise a comment, then the post
        row(list, 1).findViewById(R.id.mUgcCommentBottomPraiseLayout).performClick();
        waitFor(() -> "1".equals(text(row(list, 1), R.id.mUgcCommentUserPraiseNum)));
        assertTrue(row(list, 1).findViewById(R.id.mUgcCommentUserPraiseIcon).isActivated());
        page.findViewById(R.id.mUgcBottomPraiseLayout).performClick();
        waitFor(() -> "1".equals(text(page, R.id.mUgcUserPraiseNum)));
        assertTrue(page.findViewById(R.id.mUgcUserPraiseIcon).isActivated());
    }

    @Test
    public void openedFromAPushBackGoesToTheMainScreen() throws Exception {
        int postId = post(AUTHOR, "pushed post", null);
        startApp();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), UgcCommentActivity.class)
                .putExtra("id", postId).putExtra("source", "push");
        // the post may come before onStart
        UgcCommentActivity page = show(UgcCommentActivity.class, push, p -> "pushed post".equals(text(p, R.id.mUgcUserContent)));
        // A page opened with source "push" goes to MainActivity on back and finishes.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedRefreshSaysSoAndThePullCanBeTriedAgain() throws Exception {
        int postId = post(AUTHOR, "a post", null);
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UgcCommentActivity.class).putExtra("id", postId);
        UgcCommentActivity page = show(UgcCommentActivity.class, intent);
        XRecyclerView list = page.findViewById(R.id.mUgcCommentList);
        waitFor(() -> "a post".equals(text(page, R.id.mUgcUserContent)));
        // The address of a server started and then stopped refuses connections, so the pull fails
        // and a retry toast appears.
        ApiServer gone = ApiServer.start(0);
        gone.stop();
        Utils.API_BASE = gone.getBaseUrl();
        pullDown(list);
        waitFor(() -> page.getString(R.string.net_err_retry).equals(ShadowToast.getTextOfLatestToast()));
        // With the real server back and one comment added, a second pull loads it, which shows the
        // failed pull left the list usable.
        Utils.API_BASE = server.getBaseUrl();
        phone(READER, "ugc", "create", null, "replyid", Integer.toString(postId), "content", "first");
        pullDown(list);
        waitFor(() -> rows(list) == 1);
    }
}
