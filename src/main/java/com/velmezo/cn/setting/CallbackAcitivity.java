/*
 * Shows a paged list of feedback messages and an overlay for writing a new one with text and up to
 * three pictures. List pages are fetched from the "msg" API with action getcallback, and new
 * messages are posted with their picture files to the "ugc" API with action "callback". The
 * network callbacks never touch views. They post a CallbackMessageEvent, and onMessageEvent
 * applies it on the main thread. Picture state is held in mSelectPicItems and mAlbumFiles, which
 * chooseImg and clearState rebuild, PicAdapter draws and addCallback uploads. Paging state is held
 * in mLastMaxStamp. The EventBus registration in onCreate is undone in onDestroy.
 */
package com.velmezo.cn.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.ugc.UgcMesItem;
import com.velmezo.cn.ugc.UgcPicItem;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.api.widget.Widget;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single listener serves the exit, create, submit and overlay-close buttons and also every
 * picture tile, because PicAdapter and CallbackAdapter are both given this activity as their
 * listener.
 */
public class CallbackAcitivity extends BaseActivity implements View.OnClickListener {
    /**
     * Back
     */
    private ImageView mCallbackExit;
    private TextView mCallbackCreate;


    private XRecyclerView mCallbackListView;
    private CallbackAdapter mCallbackAdapter;
    /**
     * Shared by reference with CallbackAdapter: onMessageEvent clears or appends to it in place
     * and then notifies, so assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<CallbackMesItem> mCallbackDataList;


    private PicAdapter mPicAdapter;


    /**
     * create
     */
    private View mCallBackCreateLayout;
    private ImageView mCallBackInputExit;
    private EditText mCallBackInput;
    /**
     * Copy of the input text kept by ContentWatcher; it is null until the first edit, and
     * addCallback sends it as the "content" parameter.
     */
    private String mCallBackInputStr;
    private GridView mCallBackPics;
    private TextView mCallbackSubmit;


    private Utils mUtils;
    private LayoutInflater mInflater;

    /**
     * Event types for the outcome of a list fetch; onMessageEvent maps them to cases 0 and 1.
     */
    private final String CALLBACK_SUCC = "ugc_tags_succ";
    private final String CALLBACK_FAIL = "ugc_tags_fail";

    /**
     * Caps the picker's selection, and once this many pictures are chosen the add tile is left out
     * of the grid.
     */
    private final int MAX_PIC_NUM = 3;
    /**
     * Chosen pictures in picker order, followed by one TYPE_ADD tile while fewer than MAX_PIC_NUM
     * are chosen; PicAdapter reads it directly and addCallback uploads only the TYPE_PIC entries.
     */
    private ArrayList<UgcPicItem> mSelectPicItems = new ArrayList<>();
    private ArrayList<String> mPicArr;
    /**
     * Last picker result, handed back as checkedList so that reopening the picker shows the
     * earlier choice ticked.
     */
    private ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();

    /**
     * Tile kinds, stored as each tile view's tag and compared in onClick to tell the add tile from
     * a picture.
     */
    private final int TYPE_ADD = 0;
    private final int TYPE_PIC = 1;

    /**
     * Template value sent with new messages; CallbackAdapter uses the same value 0 to choose the
     * ask layout.
     */
    private final int TPL_ASK = 0;
    /**
     * stime of the last loaded item, sent as laststamp with direct 0 when loading more; an empty
     * page leaves it unchanged.
     */
    private long mLastMaxStamp = 0;
    /**
     * Event types for the outcome of posting a message, handled as cases 2 and 3 in
     * onMessageEvent.
     */
    private final String CALLBACK_CREATE_SUCC = "callback_create_succ";
    private final String CALLBACK_CREATE_FAIL = "callback_create_fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_callback_acitivity);

        mInflater = getLayoutInflater();
        mCallbackListView = findViewById(R.id.mCallbackListView);
        mCallbackExit = findViewById(R.id.mCallbackExit);
        mCallbackCreate = findViewById(R.id.mCallbackCreate);


        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCallbackListView.setLayoutManager(llManager);
        mCallbackDataList = new ArrayList<>();
        mCallbackAdapter = new CallbackAdapter(this, mCallbackDataList, this);
        mCallbackListView.setAdapter(mCallbackAdapter);
        mCallbackExit.setOnClickListener(this);
        mCallbackCreate.setOnClickListener(this);
        mCallbackListView.setLoadingListener(new LoadingListener());
        mCallbackListView.setLimitNumberToCallLoadMore(2);
        // The second text is the footer shown once onMessageEvent calls setNoMore(true) after an
        // empty page.
        mCallbackListView.setFootViewText(getString(R.string.loading_note), getString(R.string.loading_no_data));


        /// create view

        mCallBackCreateLayout = findViewById(R.id.mCallBackCreateLayout);
        mCallBackInputExit = findViewById(R.id.mCallBackInputExit);
        mCallBackInput = findViewById(R.id.mCallBackInput);
        mCallBackPics = findViewById(R.id.mCallBackPics);
        mCallbackSubmit = findViewById(R.id.mCallbackSubmit);
        mCallbackSubmit.setOnClickListener(this);
        mCallBackInputExit.setOnClickListener(this);
        mCallBackInput.addTextChangedListener(new ContentWatcher());
        mPicArr = new ArrayList<>();
        // Seeds the grid with one add tile so that something can be tapped before any picture is
        // chosen.
        mSelectPicItems.add(new UgcPicItem("", TYPE_ADD, ""));
        mPicAdapter = new PicAdapter(this, mInflater, this);
        mCallBackPics.setAdapter(mPicAdapter);
        mUtils = Utils.getInstance();

        // Routes the picker's thumbnails through MediaLoader, so they load from local paths with
        // the app's shared ImageLoader.
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader(this))
                .build());

        // First page: direct 1 with laststamp 0, and flag 0 so the result replaces the list.
        // Registered before it, so an answer that comes before onStart is not lost.
        EventBus.getDefault().register(this);
        requestCallbackData(1, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mCallbackExit) {
            finish();
        } else if (v.getId() == R.id.mCallbackCreate) {
            // Fades the overlay in over 300 ms; fill-after is not needed because the overlay's
            // final state comes from its VISIBLE visibility, not from the animation.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setFillAfter(false);
            alphaAnimation.setDuration(300);
            mCallBackCreateLayout.setVisibility(View.VISIBLE);
            mCallBackCreateLayout.startAnimation(alphaAnimation);
        } else if (v.getId() == R.id.mCallbackSubmit) {
            //// 根据是否激活， 决定是否操作
            if (v.isActivated()) {
                // Only updateSubmitState sets the activated state, and only when the text is
                // non-empty, so taps on an inactive button do nothing.
                addCallback();
            }
        } else if (v.getId() == R.id.mUgcCreatePic) {
            // The tag is the Integer tile type set in PicAdapter.getView; a tap on a picture tile
            // falls through without action, and only the add tile opens the picker.
            Integer type = (Integer) v.getTag();
            if (type == TYPE_ADD) {
                chooseImg();
            }
        } else if (v.getId() == R.id.mCallBackInputExit) {
            // Closing the overlay throws away the typed text and the chosen pictures.
            clearState();
        }
    }


    /**
     * Each chosen picture is sent as a file keyed by its mFileName next to the content and tpl
     * fields; the outcome comes back through CallBackCreate as a create event.
     */
    private void addCallback() {
        String postUrl = Utils.getInstance().getApiCommonPart() + "ugc" +
                Utils.getInstance().getApiCommonParams() +
                Utils.getInstance().getApiActionParams("callback");
        Map<String, String> params = new HashMap<>();
        params.put("content", mCallBackInputStr);
        params.put("tpl", Integer.toString(TPL_ASK));
        Utils.getInstance().getQueryStr(params);
        Map<String, String> fileMap = new HashMap<>();
        // Skips the trailing add tile, which carries empty paths.
        for (int i = 0; i < mSelectPicItems.size(); i++) {
            UgcPicItem picItem = mSelectPicItems.get(i);
            if (picItem.mType == TYPE_PIC) {
                fileMap.put(picItem.mFileName, picItem.mLocalPath);
            }
        }
        NetController.getInstance().AsynPostFiles(fileMap, params, postUrl, new CallBackCreate(this, 0));
    }


    /**
     * After a successful post, reloads the first page with flag 0 so the list is replaced, then
     * resets the overlay.
     */
    private void handleCreateCallbackSucc() {
        requestCallbackData(1, 0, 0);
        clearState();
    }

    /**
     * Restores the single add tile, unticks the picker's choice, hides the overlay and empties the
     * text, leaving submit deactivated.
     */
    private void clearState() {
        mSelectPicItems.clear();
        mAlbumFiles = new ArrayList<>();
        mSelectPicItems.add(new UgcPicItem("", TYPE_ADD, ""));
        mPicAdapter.notifyDataSetChanged();
        mCallBackCreateLayout.setVisibility(View.INVISIBLE);
        // Setting empty text runs ContentWatcher, which empties mCallBackInputStr, so the old text
        // cannot be submitted again.
        mCallBackInput.setText("");
        updateSubmitState();
    }


    /**
     * Builds a GET URL with limit=10 and the given direct and laststamp, and hands addDataFlag to
     * UserCallback so the resulting event says whether to replace (0) or append (1). A refresh
     * calls (1, 0, 0); a load-more calls (0, mLastMaxStamp, 1).
     */
    private void requestCallbackData(int direct, long laststamp, int addDataFlag) {
        String getCallbackUrl = mUtils.getApiCommonPart() + "msg" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", Integer.toString(10));
        params.put("direct", Integer.toString(direct));
        params.put("laststamp", Long.toString(laststamp));
        params.put("action", "getcallback");
        String queryParamsStr = mUtils.getQueryStr(params);
        getCallbackUrl += queryParamsStr;
        NetController.getInstance().AsynGet(getCallbackUrl, new UserCallback(this, addDataFlag));
    }

    /**
     * Opens a multi-choice picker with no camera, limited to MAX_PIC_NUM, that filters on the MIME
     * type and starts with mAlbumFiles ticked; cancelling leaves the current selection as it was.
     */
    private void chooseImg() {
        Album.image(this) // Image selection.
                .multipleChoice()
                .camera(false)
                .columnCount(3)
                .selectCount(MAX_PIC_NUM)
                .afterFilterVisibility(false)
                .widget(
                        Widget.newLightBuilder(this)
                                .statusBarColor(Color.WHITE)
                                .toolBarColor(Color.WHITE)
                                .title("")
                                .mediaItemCheckSelector(Color.BLUE, Color.GREEN)
                                .bucketItemCheckSelector(Color.RED, Color.YELLOW)
                                .buttonStyle(
                                        Widget.ButtonStyle.newLightBuilder(this)
                                                .setButtonSelector(Color.WHITE, Color.WHITE) // Button selector.
                                                .build()
                                )
                                .build()
                )
                .filterMimeType(new Filter<String>() {
                    @Override
                    public boolean filter(String mimeType) {
                        return mimeType.contains("jpeg") || mimeType.contains("png");
                    }
                })
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // Rebuilds the tiles from the full result. For example, two picks give two
                        // picture tiles plus one add tile, and three picks give three picture
                        // tiles with no add tile.
                        mAlbumFiles = result;
                        mSelectPicItems.clear();
                        for (int i = 0; i < result.size(); i++) {
                            UgcPicItem picItem = new UgcPicItem(result.get(i).getPath(), TYPE_PIC, result.get(i).getThumbPath());
                            mSelectPicItems.add(picItem);
                        }
                        if (mSelectPicItems.size() < MAX_PIC_NUM) {
                            mSelectPicItems.add(new UgcPicItem("", TYPE_ADD, ""));
                        }
                        mPicAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {

                    }
                })
                .start();
    }


    /**
     * Runs on the main thread whatever thread posted the event. The first switch turns the type
     * string into a case number, and any other string stays -1 and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallbackMessageEvent event) {
        int type = -1;
        switch (event.mType) {
            case CALLBACK_SUCC:
                type = 0;
                break;
            case CALLBACK_FAIL:
                type = 1;
                break;
            case CALLBACK_CREATE_SUCC:
                type = 2;
                break;
            case CALLBACK_CREATE_FAIL:
                type = 3;
                break;
        }
        switch (type) {
            case 0:
                mCallbackListView.refreshComplete();
                ArrayList<CallbackMesItem> callbackArr = (ArrayList<CallbackMesItem>) event.mObject;
                int addDataDlag = (int) event.mExtra;
                // An empty page marks the end of the list and leaves the shown items in place,
                // even for a refresh with flag 0.
                if (callbackArr.size() <= 0) {
                    mCallbackListView.setNoMore(true);
                } else {
                    // For example, with 10 items shown, a load-more page of 10 items (flag 1)
                    // gives 20 items, and mLastMaxStamp becomes the 20th item's stime.
                    if (addDataDlag == 0) {
                        mCallbackDataList.clear();
                    }
                    mCallbackDataList.addAll(callbackArr);
                    mCallbackAdapter.notifyDataSetChanged();
                    if (mCallbackDataList.size() > 0) {
                        UgcMesItem ugcMesItem = mCallbackDataList.get(mCallbackDataList.size() - 1);
                        mLastMaxStamp = ugcMesItem.getStime();
                    }
                }
                break;
            case 1:
                // A failed fetch only stops the refresh or load-more indicator and keeps the
                // current items.
                mCallbackListView.refreshComplete();
                break;
            case 2:
                handleCreateCallbackSucc();
                break;
            case 3:
                // On a failed post the overlay stays open with its text and pictures, so the user
                // can submit again.
                Toast.makeText(this, R.string.net_err_retry, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }



    /*

    Listener

     */

    class UserCallback extends BaseCallback {
        /**
         * The flag is stored by BaseCallback as mAddDataFlag and copied into every event, so
         * onMessageEvent knows whether to replace the list or append to it.
         */
        public UserCallback(Context context, int addDataFlag) {
            super(context, addDataFlag);
        }

        @Override
        public void onHttpFail(int httpCode, Exception e) {
            YoumenController.getInstance().reportErr(mContext, "UgcTagsCallback excep: " + e.getMessage());
            EventBus.getDefault().post(new CallbackMessageEvent(CALLBACK_FAIL, null, mAddDataFlag));
        }

        @Override
        public void onHttpSucc(String response) throws Exception {
            Gson gson = new Gson();
            BaseApiResult baseApiResult = gson.fromJson(response, BaseApiResult.class);
            Utils utils = Utils.getInstance();
            if (baseApiResult.getCode() == 0) {
                JsonElement jsonElement = JsonParser.parseString(response);
                JsonObject jsonObj = jsonElement.getAsJsonObject();
                JsonArray callArr = utils.getJsonArray(jsonObj, "callbacks");
                if (callArr != null) {
                    Type type = new TypeToken<ArrayList<CallbackMesItem>>() {
                    }.getType();

                    ArrayList<CallbackMesItem> callbackList = gson.fromJson(callArr.toString(), type);
                    EventBus.getDefault().post(new CallbackMessageEvent(CALLBACK_SUCC, callbackList, mAddDataFlag));
                }
            }
        }

        @Override
        public void onBusinessFail(int businessCode, String msg, Exception e) {
            EventBus.getDefault().post(new CallbackMessageEvent(CALLBACK_FAIL, null, mAddDataFlag));
            YoumenController.getInstance().reportErr(mContext, "UgcCreateCallback businessfail: " + e.getMessage());
        }
    }


    /**
     * Reports the outcome of addCallback; the flag it carries is never read, because cases 2 and 3
     * in onMessageEvent ignore mExtra.
     */
    class CallBackCreate extends BaseCallback {
        public CallBackCreate(Context context, int addDataFlag) {
            super(context, addDataFlag);
        }

        @Override
        public void onHttpFail(int httpCode, Exception e) {
            YoumenController.getInstance().reportErr(mContext, "UgcCreateCallback excep: " + e.getMessage());
            EventBus.getDefault().post(new CallbackMessageEvent(CALLBACK_CREATE_FAIL, null, mAddDataFlag));
        }

        @Override
        public void onHttpSucc(String response) throws Exception {
            // Any HTTP success counts as created without looking at the body; the handler then
            // reloads the list and clears the overlay.
            EventBus.getDefault().post(new CallbackMessageEvent(CALLBACK_CREATE_SUCC, null, mAddDataFlag));
        }

        @Override
        public void onBusinessFail(int businessCode, String msg, Exception e) {
            EventBus.getDefault().post(new CallbackMessageEvent(CALLBACK_CREATE_FAIL, null, mAddDataFlag));
            YoumenController.getInstance().reportErr(mContext, "UgcCreateCallback businessfail: " + e.getMessage());
        }
    }


    /**
     * A pull-to-refresh fetches the first page and replaces the list; load-more fetches the page
     * older than mLastMaxStamp and appends it.
     */
    class LoadingListener implements XRecyclerView.LoadingListener {
        @Override
        public void onRefresh() {
            requestCallbackData(1, 0, 0);
        }

        @Override
        public void onLoadMore() {
            requestCallbackData(0, mLastMaxStamp, 1);
        }
    }


    public class MediaLoader implements AlbumLoader {
        private Context mContext = null;

        public MediaLoader(Context context) {
            mContext = context;
        }

        @Override
        public void load(ImageView imageView, AlbumFile albumFile) {
            // Loads from the file's full path, not its thumbnail path.
            load(imageView, albumFile.getPath());
        }

        @Override
        public void load(ImageView imageView, String url) {
            ImageLoader imageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
            imageLoader.displayImage("file://" + url, imageView);
        }
    }


    /**
     * Reads the outer mSelectPicItems directly, so it must be notified after every change to that
     * list. Each getView inflates a new view, ignores convertView, and tags the tile with its type
     * for onClick.
     */
    class PicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private View.OnClickListener mListener;


        public PicAdapter(Context context, LayoutInflater inflater, View.OnClickListener listener) {
            mContext = context;
            mInflater = inflater;
            mListener = listener;
        }

        @Override
        public int getCount() {
            return mSelectPicItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelectPicItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.ugc_create_pic_item, null);
            ImageView picView = view.findViewById(R.id.mUgcCreatePic);
            UgcPicItem picItem = mSelectPicItems.get(position);
            picView.setTag(picItem.mType);
            picView.setOnClickListener(mListener);
            // Picture tiles show the thumbnail from the local file; the add tile only gets the add
            // drawable as background.
            if (picItem.mType != TYPE_ADD) {
                ImageLoader imageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
                imageLoader.displayImage("file://" + picItem.mThumbPath, picView);
            } else {
                picView.setBackgroundResource(R.drawable.ugc_create_add);
            }
            return view;
        }
    }


    /**
     * Only onTextChanged does work: it copies the text and refreshes the submit button's activated
     * state.
     */
    class ContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mCallBackInputStr = s.toString();
            updateSubmitState();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * Active whenever the text has any characters, so input made only of spaces (for example " ",
     * length 1) still enables submit.
     */
    private void updateSubmitState() {
        if (mCallBackInputStr != null && mCallBackInputStr.length() > 0) {
            mCallbackSubmit.setActivated(true);
        } else {
            mCallbackSubmit.setActivated(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events from late network replies are not
        // delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
