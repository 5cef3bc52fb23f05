/*
 * Lets the user compose a post: pick one tag from a list fetched from the server, type content,
 * and attach either a book name or up to three pictures depending on the tag's tpl value, then
 * upload it as a multipart post. Network callbacks never touch the views; they post
 * UgcCreateMessageEvent objects on EventBus, and onMessageEvent applies them, so tags arrive some
 * time after onCreate. The fields mContent, mBookInfo and mCurrentTag are shared state: text
 * watchers, the book chooser result and tag clicks each update one of them and then call
 * updateSubmitState, which activates the submit view that onClick checks before sending.
 * mSelectPicItems backs the picture grid and holds picture items followed by at most one add
 * placeholder.
 */
package com.velmezo.cn.ugc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.R;
import com.velmezo.cn.create.ChooseBookActivity;
import com.velmezo.cn.network.NetController;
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
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the single click listener for the header buttons, tag views, picture cells and popup
 * rows, and onClick dispatches on the view id.
 */
public class UgcCreate extends BaseActivity implements View.OnClickListener {
    private Utils mUtils;
    private ArrayList<UgcTag> mTags = new ArrayList<>();
    /**
     * Event type keys carried in UgcCreateMessageEvent; the callbacks post them and onMessageEvent
     * switches on them, so both sides must use these same constants.
     */
    private final String UGC_CREATE_MESSAGE_SUCC = "ugc_create_mes_succ";
    private final String UGC_CREATE_MESSAGE_FAIL = "ugc_create_mes_fail";
    private final String UGC_CREATE_TAGS_SUCC = "ugc_tags_succ";
    private final String UGC_CREATE_TAGS_FAIL = "ugc_tags_fail";
    private ImageView mUgcExit;
    private TextView mUgcSubmit;
    private View mUgcBookLayout;
    private ImageView mUgcBookSelect;
    private EditText mUgcBook;
    private EditText mUgcContent;
    private PicAdapter mPicAdapter;
    private LinearLayout mUgcTagLayout1;
    private LinearLayout mUgcTagLayout2;
    private GridView mUgcPics;
    private LayoutInflater mInflater;
    /**
     * Book text for tpl 0 posts, set by BookNameWatcher on every edit and by updateBookName; null
     * until either runs, and only sent as info when non-null.
     */
    private String mBookInfo;
    /**
     * Latest full text of the content field, null until its first edit.
     */
    private String mContent;
    /**
     * Last gallery selection, handed back to the picker as its checked list so reopening it shows
     * the previous picks.
     */
    private ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();
    /**
     * Backing list of PicAdapter: picture items, followed by one TYPE_ADD placeholder while there
     * are fewer than MAX_PIC_NUM pictures.
     */
    private ArrayList<UgcPicItem> mSelectPicItems = new ArrayList<>();
    /**
     * TYPE_ADD marks the placeholder cell that opens the source popup; TYPE_PIC marks a real
     * picture that addMsg uploads.
     */
    private final int TYPE_ADD = 0;
    private final int TYPE_PIC = 1;
    /**
     * Same order as mTags, so index i here, index i in mTags and the ugc_tag_id stored on the view
     * all refer to one tag.
     */
    private ArrayList<TextView> mTagViews = new ArrayList<>();
    /**
     * Null until tags load; while null, updateSubmitState and initByTpl return without doing
     * anything.
     */
    private UgcTag mCurrentTag;
    /**
     * Bottom popup offering camera, gallery or cancel, built once in initView and reused for every
     * tap on the placeholder.
     */
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private View mUgcCreateCameraLayout;
    private View mUgcCreatePicLayout;
    private View mUgcCreateCancelLayout;
    /**
     * The latest camera photo and its index in mSelectPicItems, kept because a gallery pick
     * rebuilds the list and must put this photo back.
     */
    private int mCameraPicItemPos = 0;
    private UgcPicItem mCameraPicItem;
    private TextView mUgcTagChoose;

    /**
     * Limits both the gallery selection count and the grid: once this many pictures are present,
     * no placeholder is added.
     */
    private final int MAX_PIC_NUM = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_create);
        mUtils = Utils.getInstance();
        mInflater = getLayoutInflater();
        // initView must run first, since initListener attaches listeners to the views and popup
        // rows that initView looks up.
        initView();
        initListener();
        // The tags arrive later as an UGC_CREATE_TAGS_SUCC event. Until then mCurrentTag is null,
        // and submit stays inactive. Registered before the request, so an early answer is not lost.
        EventBus.getDefault().register(this);
        requestTagData();
        //相册库初始化
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader(this))
                .build());
    }

    /**
     * Builds the GET url from the shared api prefix and common params plus an action=gettags query
     * string.
     */
    private void requestTagData() {
        String url = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams();
        Map<String,String> params = new HashMap<String,String>();
        params.put("action","gettags");

        String queryStr = mUtils.getQueryStr(params);
        url = url + queryStr;

        // Returns at once; the tag list comes back later through UgcTagsCallback as an event, not
        // here.
        NetController.getInstance().AsynGet(url,new UgcTagsCallback(this));
    }

    private void initView() {
        mUgcExit = findViewById(R.id.mUgcExit);
        mUgcSubmit = findViewById(R.id.mUgcSubmit);
        mUgcBookLayout = findViewById(R.id.mUgcBookLayout);
        mUgcBookSelect = findViewById(R.id.mUgcBookSelect);
        mUgcTagChoose = findViewById(R.id.mUgcTagChoose);

        mUgcBook = findViewById(R.id.mUgcBook);
        mUgcContent = findViewById(R.id.mUgcContent);

        mUgcTagLayout1 = findViewById(R.id.mUgcTagLayout1);
        mUgcTagLayout2 = findViewById(R.id.mUgcTagLayout2);

        mUgcPics = findViewById(R.id.mUgcPics);

        //初始化选择拍照弹窗
        mPopupView = mInflater.inflate(R.layout.ugc_select_camera, null);
        mUgcCreateCameraLayout = mPopupView.findViewById(R.id.mUgcCreateCameraLayout);
        mUgcCreatePicLayout = mPopupView.findViewById(R.id.mUgcCreatePicLayout);
        mUgcCreateCancelLayout = mPopupView.findViewById(R.id.mUgcCreateCancelLayout);
        //设置popwindow
        mPopupWindow = new PopupWindow(mPopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable so the popup takes focus and reacts to touches outside
        // its bounds.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);

        //初始化选择图片部分
        UgcPicItem item = new UgcPicItem("",TYPE_ADD,"");
        // The grid starts with only the placeholder; its empty paths are never loaded, because
        // PicAdapter draws TYPE_ADD from a drawable.
        mSelectPicItems.add(item);

        // The adapter reads mSelectPicItems directly, so every change to that list needs
        // notifyDataSetChanged to show.
        mPicAdapter = new PicAdapter(this,mInflater,this);
        mUgcPics.setAdapter(mPicAdapter);
    }

    /**
     * Places tags in two rows of two: indexes 0-1 go in the first row, 2-3 in the second, and any
     * later tag gets a view and listener but no row. With no tags the first row and the chooser
     * label are hidden; with one tag the second row is hidden.
     */
    private void initTags(){
        int tagSize = mTags.size();
        switch (tagSize){
            case 0:
                mUgcTagLayout1.setVisibility(View.GONE);
                mUgcTagChoose.setVisibility(View.GONE);
                break;
            case 1:
                mUgcTagLayout2.setVisibility(View.GONE);
                break;
        }

        //添加标签
        for(int i = 0;i < mTags.size();++i){
            UgcTag tag = mTags.get(i);

            View tagLayout= mInflater.inflate(R.layout.ugc_create_tag,null);
            TextView tagView = tagLayout.findViewById(R.id.mUgcCreateTag);
            // onClick reads the index stored under ugc_tag_id back to select this tag.
            tagView.setTag(R.string.ugc_tag_id,i);
            tagView.setTag(R.string.ugc_tpl_id,tag.getTpl());
            tagView.setOnClickListener(this);
            tagView.setText(tag.getTag());
            mTagViews.add(tagView);

            if(i < 2){
                mUgcTagLayout1.addView(tagLayout);
            }else if(i < 4){
                mUgcTagLayout2.addView(tagLayout);
            }
        }
        // Preselects the first tag; with an empty list handleTagSelect returns early and
        // mCurrentTag stays null.
        handleTagSelect(0);
    }

    /**
     * Highlights the view at pos with activated state and accent color, greys all others, then
     * makes mTags[pos] current. A pos at or past the view count changes nothing.
     */
    private void handleTagSelect(int pos) {
        if(pos >= mTagViews.size()){
            return;
        }
        TextView item;
        for(int i = 0;i < mTagViews.size();++i){
            item = mTagViews.get(i);
            if(i == pos){
                item.setActivated(true);
                item.setTextColor(getColor(R.color.rgb_1ED1C7));
            }else{
                item.setActivated(false);
                item.setTextColor(getColor(R.color.rgb_999999));
            }
        }
        mCurrentTag = mTags.get(pos);
    }

    private void initListener() {
        mUgcBookSelect.setOnClickListener(this);
        mUgcExit.setOnClickListener(this);
        mUgcSubmit.setOnClickListener(this);
        // Each watcher copies the whole field into mContent or mBookInfo on every change and then
        // rechecks the submit state.
        mUgcContent.addTextChangedListener(new ContentWatcher());
        mUgcBook.addTextChangedListener(new BookNameWatcher());

        mUgcCreateCameraLayout.setOnClickListener(this);
        mUgcCreatePicLayout.setOnClickListener(this);
        mUgcCreateCancelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Order matters here: handleTagSelect sets mCurrentTag, which initByTpl and
        // updateSubmitState then read. Example: switching from a tpl 1 tag to a tpl 0 tag shows
        // the book row, and submit then needs book text as well as content.
        if(view.getId() == R.id.mUgcCreateTag){
            //选择标签
            int tagID = (int)view.getTag(R.string.ugc_tag_id);
            handleTagSelect(tagID);
            initByTpl();
            //点亮方式
            updateSubmitState();
        }else if(view.getId() == R.id.mUgcBookSelect){
            //选择书籍
            Intent intent = new Intent();
            intent.setClass(this, ChooseBookActivity.class);
            // onActivityResult acts only on this request code 58 together with result code 24.
            startActivityForResult(intent, 58);
        }else if(view.getId() == R.id.mUgcSubmit){
            //发送
            if(view.isActivated()){
                addMsg();
            }
        }else if(view.getId() == R.id.mUgcExit){
            finish();
        }else if(view.getId() == R.id.mUgcCreatePic){
            // PicAdapter stores the item type as the view's plain tag; only the placeholder opens
            // the popup, and taps on pictures do nothing.
            int type = (int)view.getTag();
            if(type == TYPE_ADD){
                mPopupWindow.showAtLocation(mPopupView, Gravity.BOTTOM,0,0);
            }
        }else if(view.getId() == R.id.mUgcCreateCameraLayout){
            takePicture();
            mPopupWindow.dismiss();
        }else if(view.getId() == R.id.mUgcCreatePicLayout){
            mPopupWindow.dismiss();
            chooseImg();
        }else if(view.getId() == R.id.mUgcCreateCancelLayout){
            mPopupWindow.dismiss();
        }
    }

    /**
     * Sends the post as a multipart upload: text fields go as params and each picture item as a
     * file entry. Needs a non-null mCurrentTag, which the activated submit view ensures. The
     * result arrives as an event through UgcCreateCallback.
     */
    private void addMsg(){
        String url = Utils.getInstance().getApiCommonPart() + "ugc" + Utils.getInstance().getApiCommonParams() + Utils.getInstance().getApiActionParams("create");
        Map<String,String> params = new HashMap<String,String>();
        params.put("content",mContent);
        // info is left out when no book was ever chosen or typed; a field that was emptied sends
        // an empty string.
        if(mBookInfo != null){
            params.put("info",mBookInfo);
        }
        params.put("replyid","0");
        params.put("tag",mCurrentTag.getTag());
        params.put("tagcolor",Integer.toString(mCurrentTag.getTagColor()));
        params.put("tpl",Integer.toString(mCurrentTag.getTpl()));
        Utils.getInstance().getQueryStr(params);

        Map<String,String> fileMap = new HashMap<String,String>();
        for(int i = 0;i < mSelectPicItems.size();++i){
            UgcPicItem item = mSelectPicItems.get(i);
            // Skips the placeholder so only real pictures are uploaded; items sharing the same
            // mFileName collapse into one map entry.
            if(item.mType == TYPE_PIC){
                fileMap.put(item.mFileName,item.mLocalPath);
            }
        }
        NetController.getInstance().AsynPostFiles(fileMap,params,url,new UgcCreateCallback(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code pair, including a cancelled chooser, is ignored.
        if(requestCode == 58 && resultCode == 24){
            //选择书籍回调
            String bookName = data.getStringExtra("name");
            String author = data.getStringExtra("author");
            updateBookName(bookName,author);
        }
    }

    /**
     * tpl 0 needs non-empty book info and content, tpl 1 needs only content, and any other tpl
     * leaves the state as it was. Example: tpl 0 with content "hi" and mBookInfo null stays
     * inactive.
     */
    private void updateSubmitState() {
        if(mCurrentTag == null){
            return;
        }

        int tpl = mCurrentTag.getTpl();
        switch (tpl){
            case 0:
                if(mBookInfo != null && !mBookInfo.equals("") && mContent != null && !mContent.equals("")){
                    mUgcSubmit.setActivated(true);
                }else {
                    mUgcSubmit.setActivated(false);
                }
                break;
            case 1:
                if(mContent != null && !mContent.equals("")){
                    mUgcSubmit.setActivated(true);
                }else {
                    mUgcSubmit.setActivated(false);
                }
                break;
        }
    }
    /**
     * Trims both parts and formats them as author-《name》; if either is missing nothing changes.
     * Example: author " A " and name "B" give "A-《B》".
     */
    private void updateBookName(String bookName,String author) {
        if(bookName == null || author == null){
            return;
        }

        if(bookName != null){
            bookName = bookName.trim();
        }
        if(author != null){
            author = author.trim();
        }

        mBookInfo = author + "-《" + bookName + "》";

        Log.i("xiangshuyan","mBookInfo = " + mBookInfo);
        // setText fires BookNameWatcher, which copies the same text back into mBookInfo and
        // rechecks submit state before the explicit call below.
        mUgcBook.setText(mBookInfo);
        updateSubmitState();
    }
    /**
     * Delivered on the main thread, from onCreate until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UgcCreateMessageEvent event) {
        // A create success returns result code 60 to the caller and closes; a tag success replaces
        // mTags, builds the tag views and applies the first tag's layout.
        switch (event.mType){
            case UGC_CREATE_MESSAGE_SUCC:
                setResult(60);
                finish();
                break;
            case UGC_CREATE_MESSAGE_FAIL:
                Toast.makeText(this,R.string.ugc_create_err,Toast.LENGTH_LONG).show();
                break;
            case UGC_CREATE_TAGS_SUCC:
                mTags.clear();
                // The cast holds because UgcTagsCallback posts this type only with the
                // ArrayList<UgcTag> it parsed.
                mTags.addAll((ArrayList<UgcTag>)event.mObject);
                initTags();
                initByTpl();
                break;
            // Nothing happens on a failed tag load, so mCurrentTag stays null and submit stays
            // inactive.
            case UGC_CREATE_TAGS_FAIL:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate; events posted after this no longer reach this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * tpl 0 shows the book row and hides the picture grid, tpl 1 does the reverse, and both take
     * the content hint from the tag. Other tpl values leave the layout unchanged.
     */
    private void initByTpl() {

        if(mCurrentTag == null){
            return;
        }
        int tpl = mCurrentTag.getTpl();
        switch (tpl){
            case 0:
                mUgcBookLayout.setVisibility(View.VISIBLE);
                mUgcPics.setVisibility(View.GONE);
                mUgcContent.setHint(mCurrentTag.getHint());
                break;
            case 1:
                mUgcBookLayout.setVisibility(View.GONE);

                mUgcPics.setVisibility(View.VISIBLE);
                mUgcContent.setHint(mCurrentTag.getHint());
                break;
        }
    }

    public class MediaLoader implements AlbumLoader {
        private Context mContext;
        public MediaLoader(Context context){
            mContext = context;
        }
        @Override
        public void load(ImageView imageView, AlbumFile albumFile) {
            // Delegates to the string overload with the file's path.
            load(imageView, albumFile.getPath());
        }

        @Override
        public void load(ImageView imageView, String url) {
            OwnImageContainer.getInstance(mContext).getImageLoader().displayImage("file://" + url, imageView);
        }
    }

    /**
     * Grid adapter over the outer mSelectPicItems, with no list of its own.
     */
    class PicAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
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
            // A fresh cell is inflated on every call instead of reusing convertView, so each cell
            // always gets its current item's type and listener.
            convertView = mInflater.inflate(R.layout.ugc_create_pic_item,null);
            ImageView picView = convertView.findViewById(R.id.mUgcCreatePic);
            UgcPicItem picItem = mSelectPicItems.get(position);
            // All cells share the activity as listener; this type tag is how onClick tells the
            // placeholder from a picture.
            picView.setTag(picItem.mType);
            picView.setOnClickListener(mListener);

            switch (picItem.mType){
                case TYPE_ADD:
                    picView.setBackgroundResource(R.drawable.ugc_create_add);
                    break;
                default:
                    // Shows the thumbnail path; for camera shots it is the photo path itself.
                    OwnImageContainer.getInstance(mContext).getImageLoader().displayImage("file://" + picItem.mThumbPath, picView);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Parses the tag list and hands it, or a failure, to onMessageEvent as an event instead of
     * touching views.
     */
    class UgcTagsCallback extends BaseCallback {
        public UgcTagsCallback(Context context) {
            super(context);
        }

        @Override
        public void onHttpFail(int errCode, Exception e) {
            YoumenController.getInstance().reportErr(mContext,"UgcTagsCallback excep: " + e.getMessage());

            EventBus.getDefault().post(new UgcCreateMessageEvent(UGC_CREATE_TAGS_FAIL,null));
        }

        @Override
        public void onHttpSucc(String responseBody) throws Exception {
            Gson gson = new Gson();
            // The body is parsed twice: once into BaseApiResult for the code, then as a raw tree
            // to pull out the tags array.
            BaseApiResult baseApiResult = gson.fromJson(responseBody,BaseApiResult.class);

            Utils utils = Utils.getInstance();
            int errCode = baseApiResult.getCode();
            // A nonzero code, or a missing tags array, posts no event at all.
            if(errCode == 0){
                JsonObject data = JsonParser.parseString(responseBody).getAsJsonObject();

                JsonArray tags = utils.getJsonArray(data,"tags");
                if(tags != null){
                    // The TypeToken keeps the generic element type that a plain class literal
                    // loses to erasure, so Gson builds UgcTag objects.
                    Type type=new TypeToken<ArrayList<UgcTag>>(){}.getType();
                    ArrayList<UgcTag> tagsList=gson.fromJson(tags.toString(),type);

                    EventBus.getDefault().post(new UgcCreateMessageEvent(UGC_CREATE_TAGS_SUCC,tagsList));
                }
            }
        }

        @Override
        public void onBusinessFail(int errCode, String errMsg, Exception e) {
            EventBus.getDefault().post(new UgcCreateMessageEvent(UGC_CREATE_TAGS_FAIL,null));

            YoumenController.getInstance().reportErr(mContext,"UgcCreateCallback businessfail: " + e.getMessage());
        }
    }

    /**
     * Turns the upload outcome into a success or failure event; on HTTP success the body is not
     * inspected.
     */
    class UgcCreateCallback extends BaseCallback {
        public UgcCreateCallback(Context context) {
            super(context);
        }

        @Override
        public void onHttpFail(int errCode, Exception e) {
            YoumenController.getInstance().reportErr(mContext,"UgcCreateCallback excep: " + e.getMessage());

            EventBus.getDefault().post(new UgcCreateMessageEvent(UGC_CREATE_MESSAGE_FAIL,null));
        }

        @Override
        public void onHttpSucc(String responseBody) throws Exception {

            EventBus.getDefault().post(new UgcCreateMessageEvent(UGC_CREATE_MESSAGE_SUCC,null));
        }

        @Override
        public void onBusinessFail(int errCode, String errMsg, Exception e) {
            EventBus.getDefault().post(new UgcCreateMessageEvent(UGC_CREATE_MESSAGE_FAIL,null));

            YoumenController.getInstance().reportErr(mContext,"UgcCreateCallback businessfail: " + e.getMessage());
        }
    }

    class ContentWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Takes the whole new text, not just the changed span, so mContent always mirrors the
            // field.
            mContent = charSequence.toString();

            updateSubmitState();
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
    class BookNameWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Typing by hand overwrites the formatted chooser text, so manual entry also counts as
            // book info.
            mBookInfo = charSequence.toString();

            updateSubmitState();
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Adds the new photo in place of the placeholder and puts the placeholder back while under
     * MAX_PIC_NUM pictures; the photo path doubles as its thumbnail.
     */
    private void takePicture(){
        Album.camera(this)
                .image()
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                        // The placeholder goes first so the photo lands before it and the
                        // placeholder stays last.
                        clearAddItem();

                        UgcPicItem cameraItem = new UgcPicItem(result,TYPE_PIC,result);
                        mSelectPicItems.add(cameraItem);

                        mCameraPicItem = cameraItem;
                        // Example: with one gallery picture the list is that picture plus the
                        // photo, so the photo's index is 1.
                        mCameraPicItemPos = mSelectPicItems.indexOf(mCameraPicItem);

                        // Example: two pictures plus the new photo make three, so no placeholder
                        // is added and the grid is full.
                        if(mSelectPicItems.size() < MAX_PIC_NUM){
                            UgcPicItem addItem = new UgcPicItem("",TYPE_ADD,"");
                            mSelectPicItems.add(addItem);
                        }
                        mPicAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                    }
                })
                .start();
    }

    private final String[] PERMISSIONS_CAMERA_AND_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Opens the gallery picker for up to MAX_PIC_NUM JPEG or PNG images with mAlbumFiles
     * preselected. The result replaces the whole grid list, then the camera photo is put back if
     * there is room, then the placeholder is added.
     */
    private void chooseImg(){
        Album.image(this) // Image selection.
                .multipleChoice()
                .camera(false)
                .columnCount(3)
                .selectCount(MAX_PIC_NUM)
                .afterFilterVisibility(false)
                .widget(Widget.newLightBuilder(this)
                        .statusBarColor(Color.WHITE)
                        .toolBarColor(Color.WHITE)
                        .title("")
                        .mediaItemCheckSelector(Color.BLUE, Color.GREEN)
                        .bucketItemCheckSelector(Color.RED, Color.YELLOW)
                        .buttonStyle(Widget.ButtonStyle.newLightBuilder(this)
                                .setButtonSelector(Color.WHITE, Color.WHITE)
                                .build())
                        .build())
                .filterMimeType(new Filter<String>() {
                                    @Override
                                    public boolean filter(String attributes) {
                                        // Can only use images of JPEG and PNG format.
                                        return attributes.contains("jpeg") || attributes.contains("png");
                                    }
                                }
                )
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        // Keeping the result makes the next picker open with these images already
                        // checked.
                        mAlbumFiles = result;
                        mSelectPicItems.clear();
                        for(int i = 0;i < result.size();++i){
                            UgcPicItem item = new UgcPicItem(result.get(i).getPath(),TYPE_PIC,result.get(i).getThumbPath());
                            mSelectPicItems.add(item);
                        }

                        if(mCameraPicItem != null && mSelectPicItems.size() < MAX_PIC_NUM){
                            // Puts the camera photo back at its old index if that index still
                            // exists, otherwise appends it. Example: old index 1 with 2 gallery
                            // picks goes back at 1. With 0 gallery picks it is appended. Three
                            // gallery picks leave it no room.
                            if(mCameraPicItemPos <= mSelectPicItems.size() - 1){
                                mSelectPicItems.add(mCameraPicItemPos,mCameraPicItem);
                            }else{
                                mSelectPicItems.add(mCameraPicItem);
                            }
                        }

                        // Example: one gallery pick plus the camera photo gives two entries, so
                        // the placeholder follows as the third.
                        if(mSelectPicItems.size() < MAX_PIC_NUM){
                            UgcPicItem addItem = new UgcPicItem("",TYPE_ADD,"");
                            mSelectPicItems.add(addItem);
                        }
                        mPicAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {

                    }
                })
                .start();
    }

    /**
     * Deletes through the iterator, which lets an ArrayList drop entries during traversal without
     * a ConcurrentModificationException.
     */
    private void clearAddItem(){
        Iterator<UgcPicItem> iterator = mSelectPicItems.iterator();
        while(iterator.hasNext()){
            if(iterator.next().getType() == TYPE_ADD){
                iterator.remove();
            }
        }
    }
    /**
     * For request code 52, a grant opens the gallery picker; a denial is only recorded through
     * YoumenController with the grant result and the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 52){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                chooseImg();
            }else{
                YoumenController.getInstance().getYoumenObject().addButton("PermissionRet").addType("grantType_" + grantResults[0]).addValue("requestCode_" + requestCode).commit(this,"PageProfile");

            }
        }
    }
}
