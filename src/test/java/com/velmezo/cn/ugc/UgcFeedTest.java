/*
 * Checks the main screen's posts tab against posts seeded on the test server from another device
 * id. It covers row layouts per post kind, pull-to-refresh and paging, praise with its login
 * detour, and the full-screen picture viewer. Each test seeds data through post and phone before
 * startOnTab, so the feed's first load already sees it. It then polls with waitFor until the
 * expected rows are laid out.
 */
package com.velmezo.cn.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Jobs 1-3 of issue 10: the posts feed (tab 1), praising a post, the picture viewer. */
public class UgcFeedTest extends UgcTestBase {
    /**
     * Device id for the other phone; the server gives it a temporary user of its own.
     */
    private static final String OTHER = "other-phone";

    /**
     * Builds n fake picture files p0.png, p1.png and so on, each with one distinct byte; the
     * LinkedHashMap keeps the upload order.
     */
    private static Map<String, byte[]> pics(int n) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            files.put("p" + i + ".png", new byte[]{(byte) i});
        }
        return files;
    }

    /**
     * Returns null for a row that is not laid out yet, so a waitFor predicate can poll it without
     * throwing.
     */
    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private XRecyclerView feed(MainActivity main, int rows) throws Exception {
        XRecyclerView list = main.findViewById(R.id.mUgcList);
        waitFor(() -> rows(list) == rows);
        return list;
    }

    @Test
    public void feedShowsPostsThenRefreshesAndLoadsMore() throws Exception {
        // Gives the other phone's user a known name for the row's name field.
        phone(OTHER, "mine", "updateprofile", null, "name", "书友甲", "headimgurl", "", "sex", "1");
        // pics(0) is an empty map, not null, so these nine are sent as picture posts with no
        // pictures. With the three-picture, one-picture and book posts that makes 12, and the book
        // post is the newest.
        for (int i = 0; i < 9; i++) {
            post(OTHER, "old " + i, pics(0));
        }
        post(OTHER, "three pictures", pics(3));
        post(OTHER, "one picture", pics(1));
        int bookId = post(OTHER, "about a book", null);
        MainActivity main = startOnTab(R.id.mHmUgcLayout, null);
        // Ten rows is one page: the newest 10 of the 12, with the two oldest left for paging.
        XRecyclerView list = feed(main, 10);

        View book = row(list, 0);
        assertEquals("书友甲", text(book, R.id.mUgcUserName));
        assertEquals("书评", text(book, R.id.mUgcUserTag));
        // A book post is sent with tagcolor 1 and shows in this colour; picture posts send 0 and
        // show the colour checked on the next row.
        assertEquals(main.getColor(R.color.rgb_FD9F00), ((TextView) book.findViewById(R.id.mUgcUserTag)).getCurrentTextColor());
        assertEquals("about a book", text(book, R.id.mUgcUserContent));
        assertEquals("A-《B》", text(book, R.id.mUgcBookInfo));
        assertEquals(View.VISIBLE, shown(book, R.id.mUgcBookInfoLayout));
        assertEquals("刚刚", text(book, R.id.mUgcUserTime));
        assertEquals(View.GONE, shown(book, R.id.mUgcPicOneLayout));
        assertEquals(View.GONE, shown(book, R.id.mUgcPicNineLayout));
        View one = row(list, 1);
        assertEquals(View.GONE, shown(one, R.id.mUgcBookInfoLayout));
        assertEquals(main.getColor(R.color.rgb_1ED1C7), ((TextView) one.findViewById(R.id.mUgcUserTag)).getCurrentTextColor());
        assertEquals(View.VISIBLE, shown(one, R.id.mUgcPicOneLayout));
        assertEquals(View.GONE, shown(one, R.id.mUgcPicNineLayout));
        // Scrolls so that the third row gets laid out before it is read.
        list.scrollToPosition(3);
        settle(50);
        View three = row(list, 2);
        // Three pictures fill only the first row of the nine-grid.
        assertEquals(View.VISIBLE, shown(three, R.id.mUgcPicNineOneLayout));
        assertEquals(View.GONE, shown(three, R.id.mUgcPicNineTwoLayout));

        // a pull down shows the newest post and another phone's comment in the count
        phone("third-phone", "ugc", "create", null, "replyid", Integer.toString(bookId), "content", "hi");
        post(OTHER, "newest", null);
        list.scrollToPosition(0);
        settle(50);
        pullDown(list);
        waitFor(() -> "newest".equals(text(row(list, 0), R.id.mUgcUserContent)));
        // The refresh again gives the newest ten: the new post first, then the book post.
        assertEquals(10, rows(list));
        assertEquals("1", text(row(list, 1), R.id.mUgcUserCommentNum));

        // the older posts page in at the end, then an empty page ends the list
        scrollToEnd(list);
        // There are now 13 posts: the earlier 12 plus the newest. Paging for posts older than the
        // last row adds the 3 left after the first ten.
        waitFor(() -> rows(list) == 13);
        // The next page is empty. Scrolling is repeated until the footer, at index 13 just after
        // the last row, shows the no-more-data text.
        waitFor(() -> {
            scrollToEnd(list);
            return main.getString(R.string.loading_no_data).equals(row(list, 13) == null ? null
                    : ((TextView) row(list, 13)).getText().toString());
        });
        assertEquals(13, rows(list));
    }

    @Test
    public void praiseAsksToLogInThenFollowsTheServer() throws Exception {
        post(OTHER, "praise me", null);
        MainActivity main = startOnTab(R.id.mHmUgcLayout, null);
        XRecyclerView list = feed(main, 1);

        // logged out: the login page (request 5); its result 12 reloads the feed
        row(list, 0).findViewById(R.id.mUgcBottomPraiseLayout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);
        // Logs this device in directly through the server before the login page's result is
        // delivered.
        login("13800000001");
        // Result 12 to request 5 reloads the feed, and the settle lets that reload finish before
        // the praise tap.
        shadowOf(main).receiveResult(login.intent, 12, null);
        settle(300);

        // the only (so the last) row changes with the server's answer
        row(list, 0).findViewById(R.id.mUgcBottomPraiseLayout).performClick();
        waitFor(() -> "1".equals(text(row(list, 0), R.id.mUgcUserPraiseNum)));
        assertTrue(row(list, 0).findViewById(R.id.mUgcUserPraiseIcon).isActivated());
        // Another device sees praiseNum 1, because the count covers praisers from any device.
        assertEquals(1, phone(OTHER, "ugc", "get", null, "limit", "10", "direct", "1", "laststamp", "0")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("praiseNum").getAsInt());
        row(list, 0).findViewById(R.id.mUgcBottomPraiseLayout).performClick();
        waitFor(() -> !row(list, 0).findViewById(R.id.mUgcUserPraiseIcon).isActivated());
        // After the unpraise the count is zero, and it shows as empty text rather than 0.
        assertEquals("", text(row(list, 0), R.id.mUgcUserPraiseNum));
    }

    @Test
    public void pictureOpensTheViewerAtItsPlaceAndTapOrBackCloses() throws Exception {
        post(OTHER, "three pictures", pics(3));
        MainActivity main = startOnTab(R.id.mHmUgcLayout, null);
        XRecyclerView list = feed(main, 1);
        View gallery = main.findViewById(R.id.mMainGaleryLayout);
        ViewPager pager = main.findViewById(R.id.mMainGallery);
        TextView counter = main.findViewById(R.id.mGalleryPos);

        // This is the second picture of the grid's first row, so the viewer opens at index 1; its
        // counter is 1-based, reading 2/3.
        row(list, 0).findViewById(R.id.mUgcPicNineOneTwo).performClick();
        settle(100);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        // viewing pictures needs no login
        assertNull(shadowOf(main).getNextStartedActivity());
        // Jumps to the last page without animation, and the counter follows the page change.
        pager.setCurrentItem(2, false);
        settle(100);
        assertEquals("3/3", counter.getText().toString());
        // A tap on a page closes the viewer.
        pager.getChildAt(0).findViewById(R.id.mMainPicLayout).performClick();
        assertEquals(View.GONE, gallery.getVisibility());

        row(list, 0).findViewById(R.id.mUgcPicNineOneOne).performClick();
        settle(100);
        assertEquals("1/3", counter.getText().toString());
        // Back closes the viewer first, instead of finishing the main screen.
        main.onBackPressed();
        assertEquals(View.GONE, gallery.getVisibility());
        assertFalse(main.isFinishing());
    }
}
