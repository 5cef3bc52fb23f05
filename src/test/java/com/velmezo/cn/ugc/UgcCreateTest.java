/*
 * Drives the post-writing form end to end under Robolectric against the test API server. Each test
 * opens the form from the posts tab as a logged-in user and fills it. It then either submits and
 * reads the new post back from the feed (and from the server as another device) or checks what
 * keeps submit off. openCreate must run first, because it sets mMain and mCreateIntent, which
 * submitAndFeed needs to hand the form's result back to the main screen. The album and camera
 * screens are never run: their results go straight into their static sResult callbacks.
 */
package com.velmezo.cn.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.create.ChooseBookActivity;
import com.velmezo.cn.util.Utils;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.album.app.camera.CameraActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import apiserver.ApiServer;

/** Job 4 of issue 10: writing a post (UgcCreate, request 59). */
public class UgcCreateTest extends UgcTestBase {
    /**
     * Set by openCreate and read by submitAndFeed; mCreateIntent is the intent of request 59,
     * which receiveResult needs to match the form's result to that request.
     */
    private MainActivity mMain;
    private Intent mCreateIntent;

    /** Logged in on the posts tab, the write button tapped: the form with the server's tags. */
    private UgcCreate openCreate() throws Exception {
        mMain = startOnTab(R.id.mHmUgcLayout, "13800000002");
        mMain.findViewById(R.id.mUgcCreate).performClick();
        // The write button starts the form for a result, and code 59 is the request whose result
        // 60 later triggers the feed refresh.
        ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(59, started.requestCode);
        mCreateIntent = started.intent;
        // the tags may come before onStart
        return show(UgcCreate.class, mCreateIntent, c -> ((LinearLayout) c.findViewById(R.id.mUgcTagLayout1))
                .getChildCount() == 2 && ((LinearLayout) c.findViewById(R.id.mUgcTagLayout2)).getChildCount() == 2);
    }

    /**
     * Each tag row is a LinearLayout of inflated tag views, with the TextView inside the i-th
     * child; its activated flag marks the chosen tag.
     */
    private static TextView tag(UgcCreate create, int row, int i) {
        return ((LinearLayout) create.findViewById(row)).getChildAt(i).findViewById(R.id.mUgcCreateTag);
    }

    /**
     * Submit's on or off state is read from its activated flag, not from isEnabled.
     */
    private static boolean submitOn(UgcCreate create) {
        return create.findViewById(R.id.mUgcSubmit).isActivated();
    }

    /** Submits; the form returns result 60 to request 59, which refreshes the feed: its first row. */
    private View submitAndFeed(UgcCreate create) throws Exception {
        create.findViewById(R.id.mUgcSubmit).performClick();
        waitFor(create::isFinishing);
        assertEquals(60, shadowOf(create).getResultCode());
        // Robolectric does not pass results between activities by itself, so the form's result is
        // delivered to the main screen by hand.
        shadowOf(mMain).receiveResult(mCreateIntent, 60, null);
        XRecyclerView feed = mMain.findViewById(R.id.mUgcList);
        // Every test starts on an empty server, so after the refresh the new post is the feed's
        // only row.
        waitFor(() -> rows(feed) == 1);
        return row(feed, 0);
    }

    /** The add tile, then album or camera in the popup it shows; the activity that starts. */
    private static String addPicture(UgcCreate create, GridView grid, int choice) throws Exception {
        // Lets the grid lay out so that its last child, the add tile, exists before the click.
        settle(50);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.mUgcCreatePic).performClick();
        // The tile shows a PopupWindow rather than starting an activity, and the application
        // shadow gives the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        return shadowOf(create).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bookPostTakesABookFromChooseBookAndShowsInTheFeed() throws Exception {
        UgcCreate create = openCreate();
        // The first tag of the first row starts chosen and is a book tag: the book field is shown
        // and the picture grid is hidden.
        assertTrue(tag(create, R.id.mUgcTagLayout1, 0).isActivated());
        assertEquals(View.VISIBLE, create.findViewById(R.id.mUgcBookLayout).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.mUgcPics).getVisibility());
        EditText content = create.findViewById(R.id.mUgcContent);
        assertEquals("写下你读这本书时的收获和感想", content.getHint().toString());

        // text without a book keeps submit off, and a tap then sends nothing
        content.setText("读完了");
        assertFalse(submitOn(create));
        create.findViewById(R.id.mUgcSubmit).performClick();
        assertFalse(create.isFinishing());
        EditText book = create.findViewById(R.id.mUgcBook);
        book.setText("红楼梦");
        assertTrue(submitOn(create));
        book.setText(""); // typed, then cleared: no book again
        assertFalse(submitOn(create));

        // Book choice uses request 58. The chooser's first book row is tapped, and the chooser's
        // own result code and intent are fed back to the form.
        create.findViewById(R.id.mUgcBookSelect).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(58, choose.requestCode);
        ChooseBookActivity books = open(create, ChooseBookActivity.class);
        XRecyclerView bookList = books.findViewById(R.id.mChooseBookListView);
        waitFor(() -> row(bookList, 0) != null && row(bookList, 0).findViewById(R.id.mChooseLayout) != null); // a book, not the footer
        row(bookList, 0).findViewById(R.id.mChooseLayout).performClick();
        shadowOf(create).receiveResult(choose.intent, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
        // The chosen book fills the field as author-《title》, the same text the feed row shows as
        // the post's book info.
        assertEquals("曹雪芹-《红楼梦》", ((EditText) create.findViewById(R.id.mUgcBook)).getText().toString());
        assertTrue(submitOn(create));

        View post = submitAndFeed(create);
        assertEquals("读完了", ((TextView) post.findViewById(R.id.mUgcUserContent)).getText().toString());
        assertEquals("曹雪芹-《红楼梦》", ((TextView) post.findViewById(R.id.mUgcBookInfo)).getText().toString());
        assertEquals("读书笔记", ((TextView) post.findViewById(R.id.mUgcUserTag)).getText().toString());
    }

    @Test
    public void picturePostTakesCameraAndAlbumPicturesUpToThree() throws Exception {
        UgcCreate create = openCreate();
        ((EditText) create.findViewById(R.id.mUgcContent)).setText("求一本好书");
        // Under the default book tag, text alone leaves submit off.
        assertFalse(submitOn(create));
        // a picture tag needs only the text; pictures are optional
        tag(create, R.id.mUgcTagLayout2, 0).performClick();
        assertTrue(submitOn(create));
        assertEquals(View.GONE, create.findViewById(R.id.mUgcBookLayout).getVisibility());
        GridView grid = create.findViewById(R.id.mUgcPics);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // With no pictures the grid holds a single entry, the add tile.
        assertEquals(1, grid.getAdapter().getCount());

        File dir = Files.createTempDirectory("album").toFile();
        ArrayList<AlbumFile> chosen = new ArrayList<>();
        // Writes three real files, each holding its own name as bytes. camera.png is taken out for
        // the camera, and a.png and b.png stay for the album.
        for (String name : new String[]{"a.png", "b.png", "camera.png"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(new File(dir, name).getPath());
            albumFile.setThumbPath(albumFile.getPath());
            chosen.add(albumFile);
        }
        // the camera's photo, then the album's choice of two: the photo keeps its first place
        assertEquals(CameraActivity.class.getName(), addPicture(create, grid, R.id.mUgcCreateCameraLayout));
        CameraActivity.sResult.onAction(chosen.remove(2).getPath());
        // One picture plus the add tile gives 2 entries.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(AlbumActivity.class.getName(), addPicture(create, grid, R.id.mUgcCreatePicLayout));
        AlbumActivity.sResult.onAction(chosen);
        // The camera photo plus the album's two gives three pictures, and a count of 3 rather than
        // 4 means the add tile is gone at the limit.
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(((UgcPicItem) grid.getAdapter().getItem(0)).getLocalPath().endsWith("camera.png"));

        View post = submitAndFeed(create);
        assertEquals(View.VISIBLE, post.findViewById(R.id.mUgcPicNineLayout).getVisibility());
        // Read back through another device's ugc/get, with direct 1 and laststamp 0, which lists
        // newest first, so element 0 is this post.
        JsonObject sent = phone("any", "ugc", "get", null, "limit", "10", "direct", "1", "laststamp", "0")
                .getAsJsonArray("messages").get(0).getAsJsonObject();
        // pics arrives as a JSON array inside a string, so it is parsed a second time to count the
        // three uploads.
        assertEquals(3, JsonParser.parseString(sent.get("pics").getAsString()).getAsJsonArray().size());
        assertEquals("求书", sent.get("tag").getAsString());
        assertEquals(1, sent.get("tagColor").getAsInt());
    }

    @Test
    public void threeAlbumPicturesAfterACameraPhotoFillTheGrid() throws Exception {
        UgcCreate create = openCreate();
        tag(create, R.id.mUgcTagLayout2, 0).performClick();
        GridView grid = create.findViewById(R.id.mUgcPics);
        assertEquals(CameraActivity.class.getName(), addPicture(create, grid, R.id.mUgcCreateCameraLayout));
        CameraActivity.sResult.onAction("/sdcard/camera.png");
        assertEquals(AlbumActivity.class.getName(), addPicture(create, grid, R.id.mUgcCreatePicLayout));
        // These paths need not exist, because only the grid count is checked.
        ArrayList<AlbumFile> three = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath("/sdcard/" + name);
            albumFile.setThumbPath(albumFile.getPath());
            three.add(albumFile);
        }
        AlbumActivity.sResult.onAction(three);
        assertEquals(3, grid.getAdapter().getCount()); // the limit: the album's three
    }

    @Test
    public void failedSubmitSaysSoAndKeepsTheForm() throws Exception {
        UgcCreate create = openCreate();
        // Starts on the second row's second tag, which needs only text, so the later switch back
        // to it turns submit on without a book.
        tag(create, R.id.mUgcTagLayout2, 1).performClick();
        ((EditText) create.findViewById(R.id.mUgcContent)).setText("聊聊");
        // back on a book tag a book is needed again
        tag(create, R.id.mUgcTagLayout1, 1).performClick();
        assertFalse(submitOn(create));
        tag(create, R.id.mUgcTagLayout2, 1).performClick();
        assertTrue(submitOn(create));

        // A server that is started and at once stopped leaves a base URL with nothing listening,
        // so the submit's request cannot get an answer.
        ApiServer gone = ApiServer.start(0);
        gone.stop();
        // Only this test's app calls use the dead URL; the base class's @Before sets
        // Utils.API_BASE again for the next test.
        Utils.API_BASE = gone.getBaseUrl();
        create.findViewById(R.id.mUgcSubmit).performClick();
        // The failure appears as a toast with the form's error string, so the test polls until
        // that toast is the latest.
        waitFor(() -> create.getString(R.string.ugc_create_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        assertEquals("聊聊", ((EditText) create.findViewById(R.id.mUgcContent)).getText().toString());
    }
}
