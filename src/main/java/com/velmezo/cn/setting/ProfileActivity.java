/*
 * Lets the signed-in user edit the name, avatar and gender held in GlobalStatus.mUserinfo. It
 * keeps working copies in mIconStr, mNameStr and mSex until a save succeeds. A new name comes back
 * from ChangeNameActivity, and gender comes from a popup at the bottom of the window. An avatar
 * goes through an image picker, then a crop activity that writes to mIconTempUri, then a PNG
 * re-encode in the external cache, then an async file upload. Each change ends in updateView,
 * which redraws the fields and sets the save button's activated state. Network answers arrive as
 * MessageEventMine events on the main thread, so they are seen only while the activity is
 * registered with EventBus between onStart and onStop.
 */
package com.velmezo.cn.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mProfileExit;
    private TextView mProfileSave;
    private CircleImageView mProfileIcon;
    private ImageView mProfileIconArrow;
    private TextView mProfileName;
    private ImageView mProfileNameArrow;
    private ImageLoader mImageLoader;
    private TextView mProfileSex;
    private ImageView mProfileSexArrow;

    private View mSexPopupView;
    private PopupWindow mSexPopupWindow;
    private TextView mProfileSexMale;
    private TextView mProfileSexFemale;
    private ImageView mProfileGrayCover;
    private View mProfileSexFemaleLayout;
    private View mProfileSexMaleLayout;

    /**
     * Working copy of the profile; mUserinfo keeps the last saved values, and comparing the two
     * decides whether there is anything to save.
     */
    private Userinfo mUserinfo;
    private String mIconStr = "";
    private String mNameStr = "";
    /**
     * 0 means no gender chosen yet; only GENDER_MALE (1) and GENDER_FEMALE (2) let updateView turn
     * the save button on.
     */
    private int mSex = 0;
    /**
     * File URI the crop activity writes to; it is set in startPhotoZoom and read back when
     * REQ_ICON_SAVE returns, so it must be set before that result arrives.
     */
    private Uri mIconTempUri;

    /**
     * onActivityResult switches on the first three codes, so they must stay distinct;
     * REQ_STORAGE_PERMISSION is matched only in onRequestPermissionsResult.
     */
    private final static int REQ_ICON_ZOOM = 15;
    private final static int REQ_ICON_SAVE = 16;
    private final static int REQ_NAME_CHANGE = 17;
    private final static int REQ_STORAGE_PERMISSION = 52;

    private final static int GENDER_MALE = 1;
    private final static int GENDER_FEMALE = 2;

    /**
     * Set only after the server confirmed the update and mUserinfo was stored, so the caller can
     * tell a saved profile from a plain exit, which sets no result.
     */
    public final static int RESULT_PROFILE_UPDATED = 14;

    /**
     * Holds the single permission the icon click checks; onRequestPermissionsResult reads only
     * grantResults[0] for it.
     */
    private static String[] PERMISSIONS_CAMERA_AND_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.hide();
        }

        mImageLoader = OwnImageContainer.getInstance(this).getImageLoader();

        mProfileSave = findViewById(R.id.mProfileSave);
        mProfileExit = findViewById(R.id.mProfileExit);
        mProfileIcon = findViewById(R.id.mProfileIcon);
        mProfileIconArrow = findViewById(R.id.mProfileIconArrow);
        mProfileName = findViewById(R.id.mProfileName);
        mProfileNameArrow = findViewById(R.id.mProfileNameArrow);
        mProfileSex = findViewById(R.id.mProfileSex);
        mProfileSexArrow = findViewById(R.id.mProfileSexArrow);

        mSexPopupView = getLayoutInflater().inflate(R.layout.profile_change_sex, null, false);
        mProfileSexMale = mSexPopupView.findViewById(R.id.mProfileSexMale);
        mProfileSexFemale = mSexPopupView.findViewById(R.id.mProfileSexFemale);
        mProfileSexFemaleLayout = mSexPopupView.findViewById(R.id.mProfileSexFemaleLayout);
        mProfileSexMaleLayout = mSexPopupView.findViewById(R.id.mProfileSexMaleLayout);

        mSexPopupWindow = new PopupWindow(mSexPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mProfileGrayCover = mSexPopupView.findViewById(R.id.mProfileGrayCover);

        mProfileSave.setOnClickListener(this);
        mProfileExit.setOnClickListener(this);
        mProfileIcon.setOnClickListener(this);
        mProfileIconArrow.setOnClickListener(this);
        mProfileNameArrow.setOnClickListener(this);
        mProfileName.setOnClickListener(this);
        mProfileSex.setOnClickListener(this);
        mProfileSexArrow.setOnClickListener(this);
        mProfileGrayCover.setOnClickListener(this);
        mProfileSexMale.setOnClickListener(this);
        mProfileSexFemale.setOnClickListener(this);

        mProfileSexFemaleLayout.setOnClickListener(this);
        mProfileSexMaleLayout.setOnClickListener(this);

        // Starts from the shared logged-in profile; the working copies begin equal to it, so at
        // first there is nothing to save.
        mUserinfo = GlobalStatus.mUserinfo;
        mIconStr = mUserinfo.getHeadimgurl();
        mNameStr = mUserinfo.getName();
        mSex = mUserinfo.getSex();
        // Cleared first because updateView leaves the activated state alone when any field is
        // empty or the gender is 0.
        mProfileSave.setActivated(false);
        updateView();

        //*******************youmeng statistics ***********************
        YoumenController.getInstance().getYoumenObject()
                .add("source", "default")
                .commit(this,"PageProfile");

    }



    @Override
    public void onClick(View view) {
        // Every registered view routes here and the branch is picked by view id; each popup
        // option's text and its row share a branch, so either tap works.
        if(view.getId() == R.id.mProfileExit) {
            finish();
        }else if (view.getId() == R.id.mProfileIcon || view.getId() == R.id.mProfileIconArrow) {
            //choose icon
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Opens the picker at once when read access is already granted; otherwise
                // onRequestPermissionsResult opens it after the user grants access.
                requestAccessPicture();
            } else {
                //request the permission first
                requestPermissions(PERMISSIONS_CAMERA_AND_STORAGE, REQ_STORAGE_PERMISSION);
            }
        } else if (view.getId() == R.id.mProfileName || view.getId() == R.id.mProfileNameArrow) {
            // Passes the current working name, not the stored one, so repeated edits build on each
            // other; the reply comes back under REQ_NAME_CHANGE.
            Intent cIntent = new Intent();
            cIntent.putExtra("name", mNameStr);
            cIntent.setClass(this, ChangeNameActivity.class);
            startActivityForResult(cIntent, REQ_NAME_CHANGE);
        } else if (view.getId() == R.id.mProfileSex || view.getId() == R.id.mProfileSexArrow) {
            // Shows the gender popup at the bottom of the window and reveals the gray cover inside
            // it; tapping the cover or a choice hides both again.
            mSexPopupWindow.showAtLocation(mSexPopupView, Gravity.BOTTOM, 0, 0);
            mProfileGrayCover.setVisibility(View.VISIBLE);
        }else if(view.getId() == R.id.mProfileSexFemale || view.getId() == R.id.mProfileSexFemaleLayout) {
            // The choice only changes the working copy; nothing is sent until save is tapped.
            mSex = GENDER_FEMALE;
            mProfileGrayCover.setVisibility(View.INVISIBLE);
            mSexPopupWindow.dismiss();
            updateView();
        }else if(view.getId() == R.id.mProfileSexMale || view.getId() == R.id.mProfileSexMaleLayout) {
            mSex = GENDER_MALE;
            mSexPopupWindow.dismiss();
            mProfileGrayCover.setVisibility(View.INVISIBLE);
            updateView();
        }else if(view.getId() == R.id.mProfileSave) {
            // Activated means updateView found a complete, changed profile; an inactive tap only
            // shows a toast explaining why nothing is saved.
            if(view.isActivated()) {
                //update
                if ( mNameStr.equals(mUserinfo.getName()) && mIconStr.equals(mUserinfo.getHeadimgurl()) && mSex == mUserinfo.getSex()) {
                    //not change, then just finish
                    finish();
                } else {
                    // Builds a GET URL: the common part, then "mine", then the common params, then
                    // a query of name, headimgurl, sex and action=updateprofile. A male choice
                    // sends sex=1. The activity then waits for the profile update events handled
                    // in onMessageEvent.
                    String url = Utils.getInstance().getApiCommonPart() + "mine" + Utils.getInstance().getApiCommonParams();
                    Map<String, String> map = new HashMap<>();
                    map.put("name", mNameStr);
                    map.put("headimgurl", mIconStr);
                    map.put("sex", Integer.toString(mSex));
                    map.put("action", "updateprofile");
                    String tmpStr = Utils.getInstance().getQueryStr(map);
                    url += tmpStr;
                    // off until the answer, so a second tap sends no second update
                    mProfileSave.setActivated(false);
                    NetController.getInstance().AsynGet(url, new CallbackUpdateProfile(this));
                }
            } else {
                //not modify
                if( mNameStr.equals(mUserinfo.getName()) && mIconStr.equals(mUserinfo.getHeadimgurl()) && mSex == mUserinfo.getSex()) {
                    //not change, no thing to update
                    Toast.makeText(this, R.string.setting_profile_nochange_note, Toast.LENGTH_SHORT).show();
                } else if(mSex == 0){
                    //sex not select
                    Toast.makeText(this, R.string.setting_profile_sex_note, Toast.LENGTH_SHORT).show();
                }
            }
        }else if(view.getId() == R.id.mProfileGrayCover ) {
            // Tapping the gray area closes the popup without changing the gender.
            mProfileGrayCover.setVisibility(View.INVISIBLE);
            mSexPopupWindow.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_STORAGE_PERMISSION) {
            // Received permission result for storage permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Continues the icon flow that the first click could not start.
                requestAccessPicture();
            } else {
                // grantResults is empty when the request was interrupted
                int grantType = grantResults.length > 0 ? grantResults[0] : -1;
                // A refusal is only reported and no picker opens. PERMISSION_DENIED is -1, so a
                // denial and an empty result both send grantType_-1.
                YoumenController.getInstance().getYoumenObject()
                        .addButton("PermissionRet")
                        .addType("grantType_" + grantType)
                        .addValue("requestCode_" + requestCode)
                        .commit(this,"PageProfile");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ICON_ZOOM:
                //获取图片并且裁剪
                if(resultCode == RESULT_OK) {
                    // The picker returns the chosen image as the intent's data URI, which is
                    // handed on to the crop step; a cancelled pick does nothing.
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case REQ_ICON_SAVE:
                //保存图片
                // A cancelled crop leaves an older crop's file at mIconTempUri: nothing to upload.
                if(resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // Reads the crop output from the file URI set in startPhotoZoom rather than
                    // from the returned intent, since the crop was started with return-data false.
                    InputStream iconIn = getContentResolver().openInputStream(mIconTempUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(iconIn);
                    iconIn.close();
                    // decodeStream gives null for a file it cannot decode, and then nothing is
                    // saved or uploaded.
                    if (bitmap != null) {
                        //save to cache
                        String fileName = getExternalCacheDir() + "/usericon.png";
                        // The bitmap is re-encoded into the app's external cache under a fixed
                        // name, so each new crop overwrites the previous upload file.
                        File file = new File(fileName);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                        } finally {
                            // Closing in finally releases the file even when compress or flush
                            // throws; the exception then reaches the catch below and no upload
                            // starts.
                            bos.close();
                        }
                        //upload the cropped icon
                        Utils util = Utils.getInstance();
                        Map<String, String> map = new HashMap<>();
                        map.put("action", "uploadfile");
                        String tmpStr = util.getQueryStr(map);
                        // The upload URL is the common part, then "meet", then the common params,
                        // then action=uploadfile; the common parameters are also sent as POST
                        // fields alongside the file.
                        String url = util.getApiCommonPart() + "meet" + util.getApiCommonParams();
                        url += tmpStr;
                        Map<String, String> paramsMap = util.getApiCommonParamsMap();
                        // The upload runs asynchronously; the new icon URL comes back later
                        // through the icon upload event, not here.
                        NetController.getInstance().AsynPostFile("usericon.png", fileName, url, paramsMap,
                                new CallbackUserIconUpload(this));
                    }
                } catch (Exception e) {
                    // Any failure to open, decode, write or start the upload is reported and
                    // logged, and the old icon stays in place.
                    YoumenController.getInstance().reportErr(this, e);
                    e.printStackTrace();
                }

                break;
            case REQ_NAME_CHANGE:
                if(resultCode == ChangeNameActivity.RESULT_NAME_CHANGED) {
                    // Only the RESULT_NAME_CHANGED code is taken to carry new_name; any other
                    // result keeps the current name.
                    mNameStr = data.getStringExtra("new_name");
                    updateView();
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventMine messageEvent) {
        switch (messageEvent.mType) {
            case "event_mine_icon_upload_succ":
                // The event payload is the uploaded icon's URL; storing it in mIconStr makes the
                // profile differ from mUserinfo, so updateView can turn save on.
                mIconStr = (String)messageEvent.mObject;
                Log.i("xiangshuyan","upload succ mIconStr = " + mIconStr);
                updateView();
                break;
            case "event_mine_profile_update_succ":
                // Reactivated on both success and failure, because the save tap turned it off
                // while the request was pending.
                mProfileSave.setActivated(true);
                mUserinfo.setName(mNameStr);
                mUserinfo.setSex(mSex);
                mUserinfo.setHeadimgurl(mIconStr);
                // mUserinfo was taken from GlobalStatus.mUserinfo in onCreate, so the setters
                // above change that shared object before store() is called on it.
                mUserinfo.store();
                setResult(RESULT_PROFILE_UPDATED);
                finish();
                break;
            case "event_mine_profile_update_fail":
                mProfileSave.setActivated(true);
                Toast.makeText(this, R.string.change_fail_note, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void requestAccessPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_ICON_ZOOM);
    }

    public void startPhotoZoom(Uri uri) {
        // Crop output goes to usericon.png in the root of external storage; the same path is
        // reused on every crop.
        mIconTempUri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/usericon.png");
        // Uses the crop action with extras for a 1:1 box, 400 by 400 output, no scaling and no
        // face detection.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        intent.putExtra("scale", false);

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        // With return-data false and the output extra, the crop app writes the image to
        // mIconTempUri instead of returning a bitmap in the intent.
        intent.putExtra("return-data", false);
        //set name = usericon.png
        intent.putExtra("output", mIconTempUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQ_ICON_SAVE);
    }

    private void updateView() {
        // Does nothing while logged out, leaving the views and the save button as they are.
        if(GlobalStatus.mLoginStatus) {
            // Example: name "Ann", a non-empty icon URL and mSex 2 pass this check. If all three
            // equal mUserinfo, the button is switched back off; if any differs, it stays on.
            if(mNameStr.length() > 0 && mIconStr.length() > 0 && (mSex == GENDER_MALE || mSex == GENDER_FEMALE)) {
                //do update allow when name, sex, iconstr have contents
                mProfileSave.setActivated(true);
                if ( mNameStr.equals(mUserinfo.getName()) && mIconStr.equals(mUserinfo.getHeadimgurl()) && mSex == mUserinfo.getSex()) {
                    //not change, nothing to save
                    mProfileSave.setActivated(false);
                }
            }
            //update UI
            mImageLoader.displayImage(mIconStr, mProfileIcon);
            mProfileName.setText(mNameStr);
            // A gender of 0 leaves the gender text and popup colors untouched; the chosen option
            // gets rgb_F7941D and the other gets rgb_555555.
            if(mSex == GENDER_MALE) {
                mProfileSex.setText(R.string.setting_profile_sex_male);
                mProfileSex.setTextColor(getColor(R.color.rgb_F7941D));
                mProfileSexMale.setTextColor(getColor(R.color.rgb_F7941D));
                mProfileSexFemale.setTextColor(getColor(R.color.rgb_555555));
            } else if(mSex == GENDER_FEMALE) {
                mProfileSex.setText(R.string.setting_profile_sex_female);
                mProfileSex.setTextColor(getColor(R.color.rgb_F7941D));
                mProfileSexFemale.setTextColor(getColor(R.color.rgb_F7941D));
                mProfileSexMale.setTextColor(getColor(R.color.rgb_555555));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so events are delivered only while the activity is started; an event
        // posted while it is stopped has no handler here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
