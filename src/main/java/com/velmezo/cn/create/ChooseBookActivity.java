/*
 * Lets the user either pick a book from a paged, searchable server list or type a new title and
 * author, then returns the choice through setResult and finishes. requestBooks builds a GET query
 * and passes a ChooseBookCallback to NetController. The callback posts a ChooseMessageEvent on
 * EventBus, and onMessageEvent either replaces the list (flag 0) or appends to it (flag 1), then
 * keeps the last book's id as the cursor for the next page. Refresh, the search key and clearing
 * the search field reload from the start, while scrolling to the end loads more until MAX_NUM
 * books are held.
 */
package com.velmezo.cn.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.R;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseBookActivity extends BaseActivity implements View.OnClickListener  {

    private XRecyclerView mChooseBookListView;
    private BookAdapter mBookAdapter;

    private List<BookDetail> mBookDetailList;
    private EditText mChooseSearch, mChooseName, mChooseAuthor;
    private ImageView mChooseExit;
    private TextView mChooseAdd;
    /**
     * null means no search, and requestBooks then sends the empty string. Typed text is only
     * stored here and is sent with the next request.
     */
    private String mQuery = null;
    private TextWatcher mQueryWatcher, mNameWatcher, mAuthorWatcher;
    private String mAuthorStr,mNameStr;
    /**
     * This caps how many books load-more will gather before it reports that there is no more.
     */
    private final int MAX_NUM = 200;
    /**
     * Each flag is true while its field is non-empty, and both must be true for the add button to
     * return a result.
     */
    private boolean mChooseNameFlag, mChooseAuthorFlag;
    /**
     * This cursor is sent as laststamp on load-more. After each successful response that leaves
     * the list non-empty, it becomes the last book's id.
     */
    private int mLastId = 20;
    /**
     * Every request asks for this many books.
     */
    private final int LIMIT = 15;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_book);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mChooseExit = findViewById(R.id.mChooseExit);
        mChooseSearch = findViewById(R.id.mChooseSearch);
        mChooseName = findViewById(R.id.mChooseName);
        mChooseAuthor = findViewById(R.id.mChooseAuthor);
        mChooseAdd = findViewById(R.id.mChooseAdd);
        mChooseBookListView = findViewById(R.id.mChooseBookListView);

        mBookDetailList = new ArrayList<>();
        // The adapter shares mBookDetailList, so list changes show only after
        // notifyDataSetChanged. This activity is also the row click listener.
        mBookAdapter = new BookAdapter(this, mBookDetailList, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mChooseBookListView.setLayoutManager(layoutManager);
        mChooseBookListView.setAdapter(mBookAdapter);
        mChooseBookListView.setLoadingListener(new LoadingListener());
        mChooseBookListView.setFootViewText(getString(R.string.loading_note), getString(R.string.loading_no_data));

        editTextWhatcherInit();
        mChooseSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        mChooseSearch.addTextChangedListener(mQueryWatcher);
        mChooseSearch.setOnEditorActionListener(new EditorListener());
        mChooseName.addTextChangedListener(mNameWatcher);
        mChooseAuthor.addTextChangedListener(mAuthorWatcher);

        mChooseAdd.setOnClickListener(this);
        mChooseExit.setOnClickListener(this);

        // Registered here, before the first request, and not in onStart, so an answer that comes
        // before onStart is not dropped.
        EventBus.getDefault().register(this);
        // The first page uses limit 15, direct 1, laststamp 0 and replace mode.
        requestBooks(LIMIT, 1, 0, 0);
        YoumenController.getInstance().getYoumenObject().addSource("default").commit(this, "PageChooseBook");
    }

    /**
     * addDataFlag is not put in the URL. It travels with the callback and comes back in the event,
     * telling onMessageEvent to replace (0) or append (1).
     */
    private void requestBooks(int limit, int direct, int laststamp, int addDataFlag) {

        if (mQuery == null) {
            mQuery = "";
        }

        String url = Utils.getInstance().getApiCommonPart() + "launch" + Utils.getInstance().getApiCommonParams();

        Map<String, String> params = new HashMap<>();
        params.put("limit", Integer.toString(limit));
        params.put("direct", Integer.toString(direct));
        // laststamp is an int widened to long before it becomes text; for example, 20 becomes
        // "20".
        params.put("laststamp", Long.toString(laststamp));
        params.put("query", mQuery);
        params.put("action", "querybook");

        String paramStr = Utils.getInstance().getQueryStr(params);
        Log.i("xiangshuyan", "url = " + url + paramStr);

        NetController.getInstance().AsynGet(url + paramStr, new ChooseBookCallback(this, addDataFlag));
    }


    /**
     * Runs on the main thread because it changes the adapter and the list view. It is received
     * from onCreate until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseMessageEvent event) {
        List<BookDetail> books;

        if (event.mType == "event_choose_book_update") {
            int addDataFlag = (Integer) event.mExtra;
            boolean succFlag = event.mSuccFlag;
            // refreshComplete runs on failure as well, so the refresh or load-more indicator stops
            // either way.
            mChooseBookListView.refreshComplete();
            if (succFlag) {
                books = (ArrayList<BookDetail>) event.mObject;
                switch (addDataFlag) {
                    case 0:
                        mBookDetailList.clear();
                        mBookDetailList.addAll(books);
                        break;
                    case 1:
                        // An empty append page ends paging. Returning here skips the cursor update
                        // and the notify call, since nothing changed.
                        if (books.size() <= 0) {
                            mChooseBookListView.setNoMore(true);
                            return;
                        }
                        mBookDetailList.addAll(books);
                        break;
                }
                // An empty replace page keeps the old cursor. For example, after appending books
                // whose last id is 57, the next load-more sends laststamp=57.
                if (!mBookDetailList.isEmpty()) {
                    mLastId = mBookDetailList.get(mBookDetailList.size() - 1).getId();
                }
                mBookAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // BookAdapter stores each row's BookDetail as the layout's tag, so the chosen book is read
        // from the clicked view.
        if (view.getId() == R.id.mChooseLayout) {
            YoumenController.getInstance().getYoumenObject().addButton("choosebook").commit(this, "PageChooseBook");
            BookDetail book = (BookDetail)view.getTag();
            Intent intent = new Intent();
            intent.putExtra("id", book.getId());
            intent.putExtra("pic", book.getPic());
            intent.putExtra("author", book.getAuthor());
            intent.putExtra("name", book.getTitle());
            // The result code tells the caller which path ended the screen: 24 for a book from the
            // list, 1 for a typed title and author with id -1, and -1 for exit.
            setResult(24,intent);
            finish();
        } else if (view.getId() == R.id.mChooseAdd) {
            // The add button returns a result only when both fields are non-empty; otherwise the
            // click does nothing.
            if (mChooseNameFlag && mChooseAuthorFlag) {
                Intent intent = new Intent();
                intent.putExtra("id", -1);
                intent.putExtra("name", mNameStr);
                intent.putExtra("author", mAuthorStr);
                setResult(1,intent);
                finish();
            }
        } else if (view.getId() == R.id.mChooseExit) {
            YoumenController.getInstance().getYoumenObject().addButton("exit").commit(this, "PageChooseBook");
            setResult(-1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate. Without it, EventBus would keep a
        // reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    class LoadingListener implements XRecyclerView.LoadingListener {
        @Override
        public void onRefresh() {
            requestBooks(LIMIT, 1, 0, 0);
        }

        @Override
        public void onLoadMore() {
            // With full pages of 15, thirteen pages hold 195 books, so a fourteenth page loads and
            // brings the list to 210. The next load-more then stops at this check.
            if (mBookDetailList.size() >= MAX_NUM) {
                mChooseBookListView.setNoMore(true);
                return;
            }

            // Loads the next page in append mode, using the cursor taken from the last loaded
            // book.
            requestBooks(LIMIT, 1, mLastId, 1);
        }
    }

    private void editTextWhatcherInit() {
        mQueryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing only stores the query, and the list reloads when the search key is
                // pressed. Emptying the field clears the query and reloads the unfiltered first
                // page at once.
                if (editable.length() > 0) {
                    mQuery = editable.toString();
                } else {
                    mQuery = null;
                    requestBooks(LIMIT, 1, 0, 0);
                }
            }
        };

        mNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the name and the flag that the add button checks; an empty field resets
                // both.
                if (editable.length() > 0) {
                    mChooseNameFlag = true;
                    mNameStr = editable.toString();
                } else {
                    mChooseNameFlag = false;
                    mNameStr = "";
                }
            }
        };

        mAuthorWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the author and its flag in the same way as the name field.
                if (editable.length() > 0) {
                    mChooseAuthorFlag = true;
                    mAuthorStr = editable.toString();
                } else {
                    mChooseAuthorFlag = false;
                    mAuthorStr = "";
                }
            }
        };
    }

    class EditorListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // The search action clears the shown list first, so old results are not visible while
            // the new request runs. It then loads the first page with the current query, and
            // returning true consumes the action.
            if( actionId == EditorInfo.IME_ACTION_SEARCH) {
                mBookDetailList.clear();
                mBookAdapter.notifyDataSetChanged();
                requestBooks(LIMIT, 1, 0, 0);
                return true;
            }
            return false;
        }
    }

}
