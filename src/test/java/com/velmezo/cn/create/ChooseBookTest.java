/*
 * Tests the book picker against the test server from AppTestBase, opened either from the create
 * screen or on its own. Each test waits for the first page of 15 books and then pages, searches,
 * or replaces the list through the event bus. It then checks the result code and extras the picker
 * returns for a catalogue row (24), a typed book (1) or the exit (-1). Every controller is kept in
 * mOpened so closeScreens tears it down after the test. The rows and title helpers convert between
 * book indexes and adapter positions, which are shifted by one for the header row.
 */
package com.velmezo.cn.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class ChooseBookTest extends AppTestBase {
    /**
     * Filled by open and by tests that build a controller themselves; closeScreens walks it so no
     * screen outlives its test.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Test
    public void listsTheCataloguePageByPageSearchesAndReturnsThePickedBook() throws Exception {
        startApp();
        CreateMeetActivity create = open(CreateMeetActivity.class, null);
        click(create, R.id.mCreateChooseLayout);
        // getNextStartedActivity pops the intent the create screen's click recorded, so the picker
        // is built with the extras the create screen sent.
        ChooseBookActivity choose = open(ChooseBookActivity.class, shadowOf(create).getNextStartedActivity());
        RecyclerView list = choose.findViewById(R.id.mChooseBookListView);
        // waitFor polls until the first page is bound; index 0 is adapter position 1, after the
        // header.
        waitFor(() -> rows(list) == 15 && "《红楼梦》".equals(title(list, 0)));
        // Position 1 is the first book's row, because position 0 is the header.
        ImageView cover = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mChooseBookImg);
        waitFor(() -> cover.getDrawable() != null); // the cover the server serves

        // scrolling to the end loads the books after the last one shown
        list.scrollBy(0, 100000);
        // Loading the next page takes the list from 15 to 22 books.
        waitFor(() -> rows(list) == 22);
        // Adapter position 22 is book index 21, the last one; it must be laid out before title can
        // read it, since title returns null for unbound rows.
        list.scrollToPosition(22);
        waitFor(() -> "《老人与海》".equals(title(list, 21)));

        // the keyboard's search key asks for the query only
        EditText search = choose.findViewById(R.id.mChooseSearch);
        search.setText("鲁迅");
        // Typing and waiting 300 ms leaves the 22 rows in place, so a search starts only from the
        // search key.
        settle(300);
        assertEquals(22, rows(list));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 3 && "《彷徨》".equals(title(list, 1)));

        // Position 2 is result index 1, the row whose title was just checked as 《彷徨》.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // 24 marks a catalogue book; the typed-book path in the next test returns 1 instead.
        assertEquals(24, shadowOf(choose).getResultCode());
        Intent book = shadowOf(choose).getResultIntent();
        assertEquals(12, book.getIntExtra("id", 0));
        assertEquals("彷徨", book.getStringExtra("name"));
        assertEquals("鲁迅", book.getStringExtra("author"));
        assertEquals(server.getBaseUrl() + "files/cover.png", book.getStringExtra("pic"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void typedBookNeedsNameAndAuthorAndExitReturnsMinusOne() throws Exception {
        startApp();
        ChooseBookActivity choose = open(ChooseBookActivity.class, null);
        RecyclerView list = choose.findViewById(R.id.mChooseBookListView);
        waitFor(() -> rows(list) == 15);
        // clearing the search box brings the whole catalogue back at once
        EditText search = choose.findViewById(R.id.mChooseSearch);
        search.setText("鲁迅");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 3);
        // Emptying the box needs no search key: the first 15 books come back on their own.
        search.setText("");
        waitFor(() -> rows(list) == 15);

        ((EditText) choose.findViewById(R.id.mChooseName)).setText("无名之书");
        // With a name but no author, add does not finish the screen.
        click(choose, R.id.mChooseAdd);
        assertFalse(choose.isFinishing());
        ((EditText) choose.findViewById(R.id.mChooseAuthor)).setText("佚名");
        click(choose, R.id.mChooseAdd);
        assertEquals(1, shadowOf(choose).getResultCode());
        Intent typed = shadowOf(choose).getResultIntent();
        // A typed book carries id -1, since it has no catalogue id.
        assertEquals(-1, typed.getIntExtra("id", 0));
        assertEquals("无名之书", typed.getStringExtra("name"));
        assertEquals("佚名", typed.getStringExtra("author"));

        ChooseBookActivity again = open(ChooseBookActivity.class, null);
        click(again, R.id.mChooseExit);
        // The exit button alone gives -1.
        assertEquals(-1, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void firstPageAnsweredBeforeTheScreenHasStartedIsShown() throws Exception {
        startApp();
        // Only create() runs here, so the first-page request starts while the screen is merely
        // created.
        ActivityController<ChooseBookActivity> c = Robolectric.buildActivity(ChooseBookActivity.class).create();
        mOpened.add(c);
        Thread.sleep(500); // the server answers before the screen has started
        // The rest of the lifecycle runs after the answer has arrived, and the early answer must
        // still fill the list.
        c.start().postCreate(null).resume().visible();
        RecyclerView list = c.get().findViewById(R.id.mChooseBookListView);
        waitFor(() -> rows(list) == 15);
    }

    @Test
    public void aBookWithoutTagsShowsNoTagsOfTheBookItsRowShowedBefore() throws Exception {
        startApp();
        ChooseBookActivity choose = open(ChooseBookActivity.class, null);
        RecyclerView list = choose.findViewById(R.id.mChooseBookListView);
        waitFor(() -> rows(list) == 15);
        // The server's first book has a tag, so the reused row starts with its tag visible.
        assertEquals(android.view.View.VISIBLE, tag(list).getVisibility());
        // a first page whose one book has no tags
        List<BookDetail> page = new ArrayList<>();
        page.add(new BookDetail(30, "无", null, "无签之书", null));
        // Posting this event replaces the shown list with the one-book page, and the row at
        // position 1 is bound again with the new book.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ChooseMessageEvent("event_choose_book_update", page, 0, true));
        waitFor(() -> "《无签之书》".equals(title(list, 0)));
        // INVISIBLE, not GONE, is what the row sets when the book has no tags.
        assertEquals(android.view.View.INVISIBLE, tag(list).getVisibility());
    }

    private static TextView tag(RecyclerView list) {
        // Reads the first tag view of the first book's row (adapter position 1).
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mChooseBookTag1);
    }

    /** Books in the list (the list view adds a header and a footer row). */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - 2;
    }

    /** The shown title of the book at index, or null while its row is not laid out. */
    private static String title(RecyclerView list, int index) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(index + 1);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.mChooseBookName)).getText().toString();
    }

    @After
    public void closeScreens() {
        // The pause, stop, destroy order follows the activity lifecycle the controller already
        // went through.
        for (ActivityController<?> c : mOpened) c.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(c);
        return c.get();
    }
}
