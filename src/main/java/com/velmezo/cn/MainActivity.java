/*
 * Hosts the app's main screen: a swipeable pager of four tab pages (home, ugc, mes, mine), each
 * page's view handed to its own delegate, with a bottom bar kept in step with the selected page.
 * The activity also implements ParentInterface, so delegates call back into it for navigation,
 * login checks, permission requests, the full-screen image gallery, the network-error overlay and
 * app updates. On first launch a guide screen runs first, and nothing is wired until it returns
 * success. The app update path runs showNewAppDialog, then a dialog listener, then
 * requestDownloadFile, then the download callbacks, then applyInstallPermission and install, all
 * sharing mUpdateAppinfo. MessageDispatcher receives EventBus events only between onStart and
 * onStop.
 */
package com.velmezo.cn;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.umeng.message.PushAgent;
import com.velmezo.cn.bar.BottomBar;
import com.velmezo.cn.create.CreateDelegate;
import com.velmezo.cn.create.CreateMeetActivity;
import com.velmezo.cn.home.AppUpdateManager;
import com.velmezo.cn.home.Appinfo;
import com.velmezo.cn.home.BindPushIdCallback;
import com.velmezo.cn.home.HomeDelegate;
import com.velmezo.cn.login.LoginActivity;
import com.velmezo.cn.mes.MesDelegate;
import com.velmezo.cn.mine.MineDelegate;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.setting.ProfileActivity;
import com.velmezo.cn.setting.RuleActivity;
import com.velmezo.cn.ugc.UgcDelegate;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.BaseModule;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.ParentInterface;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts in three roles: ParentInterface for the delegates, click listener for the progress and
 * network-refresh views, and page-change listener for the content pager.
 */
public class MainActivity extends BaseActivity implements ParentInterface, View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private static String[] PERMISSIONS_CAMERA_AND_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private BottomBar mBottomBar;
    private CreateDelegate mCreateDelegate;
    private MineDelegate mMineDelegate;
    private HomeDelegate mHomeDelegate;
    private UgcDelegate mUgcDelegate;
    private MesDelegate mMesDelegate;
    private ViewPager mContentPager;
    private LayoutInflater mInflater;
    /**
     * Mirrors the pager position through onPageSelected; switchPage and notifyNeedUpdateAllView
     * read it. It starts at 0 to match the pager's initial item.
     */
    private int mCurrentPage = 0;
    /**
     * Once set by notifyNeedUpdateAllView it stays true; together with mUpdatedPages it makes each
     * other page refresh once, on its next selection.
     */
    private boolean mUpdateAllViewFlag = false;
    /** Pages (bit by position) brought up to date since mUpdateAllViewFlag was set. */
    private int mUpdatedPages = 0;
    private View mMainProgressLayout;
    private ProgressBar mMainDownloadBar;
    /**
     * Set by showNewAppDialog and read by the dialog listeners, requestDownloadFile and the
     * download callbacks; the callbacks return early while it is null.
     */
    private Appinfo mUpdateAppinfo;
    /**
     * Compared against Appinfo.getForce(); any other value falls to the default branch in
     * showNewAppDialog, and no dialog is shown.
     */
    private final int UPDATE_FORCE = 1;
    private final int UPDATE_NO_FORCE = 0;
    private View mMainNet;
    private TextView mMainNetRefresh;
    /**
     * Replaced by the "source" intent extra when present, and sent with the PageMain event at the
     * end of init.
     */
    private String mPageSource = "default";
    private View mMainGalleryLayout;
    private ViewPager mMainGallery;
    private TextView mGalleryPos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar bar = getSupportActionBar();
        if(bar != null)
            bar.hide();
        mInflater = getLayoutInflater();
        // Push agent start-up runs on every launch, before the first-install check.
        PushAgent.getInstance(this).onAppStart();
        // SharedController must be initialised here, before the getBoolean read on the next line.
        SharedController.getInstance().init(this);
        // If this is a first install, the guide runs under request 22 and init() is deferred until
        // onActivityResult sees result 23. Until then, the views and delegates are still null.
        if(!SharedController.getInstance().getBoolean("not_first_install")) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, GuideActivity.class);
            startActivityForResult(intent, 22);
        }
        else {
            init();
        }
    }

    /**
     * Binds the overlay views, initialises the shared helpers, then builds the delegates and
     * registers them with MessageDispatcher. It calls each delegate's onCreate, then attaches the
     * pager. The adapter is set only after the delegates exist, because instantiateItem calls
     * their initView.
     */
    private void init() {
        mMainProgressLayout = findViewById(R.id.mMainProgressLayout);
        mMainDownloadBar = findViewById(R.id.mMainDownloadBar);
        mMainProgressLayout.setOnClickListener(this);
        mMainNet = findViewById(R.id.mMainNet);
        mMainNetRefresh = findViewById(R.id.mMainNetRefresh);
        mMainNetRefresh.setOnClickListener(this);
        mMainGalleryLayout = findViewById(R.id.mMainGaleryLayout);
        mMainGallery = findViewById(R.id.mMainGallery);
        mGalleryPos = findViewById(R.id.mGalleryPos);
        OwnImageContainer.getInstance(this);
        Utils.getInstance().init(this);
        GlobalStatus.getInstance().init();
        mCreateDelegate = new CreateDelegate(this);
        mMineDelegate = new MineDelegate(this);
        mHomeDelegate = new HomeDelegate(this);
        mUgcDelegate = new UgcDelegate(this);
        mMesDelegate = new MesDelegate(this);
        mBottomBar = new BottomBar(this);
        // The dispatcher gets every page delegate and this activity, so events it receives can
        // reach them.
        MessageDispatcher.getInstance().setHomeDelegate(mHomeDelegate);
        MessageDispatcher.getInstance().setMineDelegate(mMineDelegate);
        MessageDispatcher.getInstance().setUgcDelegate(mUgcDelegate);
        MessageDispatcher.getInstance().setMesDelegate(mMesDelegate);
        MessageDispatcher.getInstance().setParentInterface(MainActivity.this);
        mCreateDelegate.onCreate(this, this);
        mMineDelegate.onCreate(this, this);
        mHomeDelegate.onCreate(this, this);
        mUgcDelegate.onCreate(this, this);
        mMesDelegate.onCreate(this, this);
        mBottomBar.onCreate(this, this);
        // Page positions follow mLayoutIds: 0 home, 1 ugc, 2 mes, 3 mine.
        mContentPager = findViewById(R.id.mContentPager);
        mContentPager.setAdapter(new PageAdapter());
        mContentPager.addOnPageChangeListener(MainActivity.this);
        mContentPager.setCurrentItem(0);
        // The optional "source" extra tells where the screen was opened from; without it,
        // mPageSource keeps "default".
        Intent intent = getIntent();
        if(intent != null) {
            String source = intent.getStringExtra("source");
            if(source != null)
                mPageSource = source;
        }
        YoumenController.getInstance().getYoumenObject().add("source", mPageSource).commit(MainActivity.this, "PageMain");
    }

    /**
     * Array order fixes each page's position. The same order must hold in the switches in
     * instantiateItem, getCurrentModule and networkRefresh.
     */
    private int[] mLayoutIds = new int[]{
            R.layout.home, R.layout.ugc, R.layout.mes, R.layout.mine
    };
    
    /**
     * Each page is inflated fresh when the pager instantiates it and passed to its delegate's
     * initView. destroyItem only detaches the view, so a page the pager drops and later recreates
     * is inflated and initialised again. With ViewPager's default offscreen limit of one, moving
     * to page 2 keeps pages 1–3 and drops page 0.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mLayoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The object returned by instantiateItem is the page view itself, so identity is the
            // match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and added to the container by hand on the next line; the
            // returned view is the pager's key for this page.
            View view = mInflater.inflate(mLayoutIds[position], null);
            container.addView(view);
            switch (position) {
                case 0:
                    mHomeDelegate.initView(view);
                    break;
                case 1:
                    mUgcDelegate.initView(view);
                    break;
                case 2:
                    mMesDelegate.initView(view);
                    break;
                case 3:
                    mMineDelegate.initView(view);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Syncs the current page and the bottom bar, then refreshes the newly shown page once if a
     * full update is pending. For example, notifyNeedUpdateAllView on page 1 sets the bits to
     * 0b0010. Selecting page 3 finds bit 0b1000 clear, sets the bits to 0b1010 and refreshes page
     * 3. Going back to page 1 finds its bit set and skips the refresh.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mBottomBar.setButtonSelected(position);
        if(mUpdateAllViewFlag && (mUpdatedPages & (1 << position)) == 0) {
            mUpdatedPages |= 1 << position;
            // networkRefresh reads the pager's current item, which equals position here.
            networkRefresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void test() {
        String path = AppUpdateManager.getInstance().getFileDownloadPath(this);
        String version = Utils.getInstance().getSystemVersion();
        String company = Utils.getInstance().getDeviceBrand();
        String module = Utils.getInstance().getSystemModel();

        Log.i("AppDebug", "version = " + version);
        Log.i("AppDebug", "company = " + company);
        Log.i("AppDebug", "module = " + module);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.i("AppDebug", "density = " + dm.density);
        Log.i("AppDebug", "screenwidth = " + dm.widthPixels);
        Log.i("AppDebug", "HEIGHT = " + dm.heightPixels);
        Log.i("AppDebug", "scaledDensity = " + dm.scaledDensity);
        Log.i("AppDebug", "xdpi = " + dm.xdpi);
        Log.i("AppDebug", "ydpi = " + dm.ydpi);
        Log.i("AppDebug", "destDpi = " + dm.densityDpi);
        Intent intent = new Intent();
        intent.putExtra("id", 10L);
        intent.setClass(this, RuleActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the full-screen gallery with a 300 ms fade-in and a new PicPagerAdapter over
     * photoList.
     */
    @Override
    public void showImagePager(ArrayList<String> photoList, int pos) {
        mMainGalleryLayout.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setFillAfter(false);
        anim.setDuration(300L);
        mMainGalleryLayout.startAnimation(anim);
        PicPagerAdapter adapter = new PicPagerAdapter(this, mInflater, photoList, this);
        mMainGallery.setAdapter(adapter);
        // Listeners from an earlier call are cleared first, so only one position indicator, sized
        // to this photoList, updates mGalleryPos.
        mMainGallery.clearOnPageChangeListeners();
        mMainGallery.addOnPageChangeListener(new PicPageScrollListener(mGalleryPos, photoList.size()));
        // Set after the listener is attached, so a move to pos reaches the indicator.
        mMainGallery.setCurrentItem(pos);
    }

    /**
     * Hides the gallery at once; onBackPressed and clicks on mMainPicLayout call it.
     */
    @Override
    public void hideImagePager() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setFillAfter(false);
        anim.setDuration(300L);
        mMainGalleryLayout.setVisibility(View.GONE);
    }

    @Override
    public void switchPage(int pos) {
        // Selecting the page already shown is skipped. Otherwise the smooth scroll fires
        // onPageSelected, which updates mCurrentPage and the bottom bar.
        if(pos != mCurrentPage ) {
            mContentPager.setCurrentItem(pos, true);
        }
    }

    @Override
    public void skipToActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void skipToActivityForResult(Intent intent, int requestId) {
        startActivityForResult(intent, requestId);
    }

    /**
     * Marks only the current page as up to date. The caller refreshes that page itself, as the
     * login and request-19 branches of onActivityResult do right after this call.
     */
    @Override
    public void notifyNeedUpdateAllView() {
        mUpdateAllViewFlag = true;
        mUpdatedPages = 1 << mCurrentPage;
    }

    @Override
    public void refresh() {

    }

    /**
     * Each request code is paired with a result code that the started screen returns. Any other
     * result is ignored; for example, login (5) triggers a refresh only on 12.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5: // login page
                if(resultCode == 12) {
                    notifyNeedUpdateAllView();
                    networkRefresh();
                }
                break;
            case 13:
                if(resultCode == ProfileActivity.RESULT_PROFILE_UPDATED) {
                    mMineDelegate.updateUserInfo();
                }
                break;
            // Request 2 is also started from onRequestPermissionsResult after request 56 is
            // granted.
            case 2: // create meet page
                if(resultCode == 3)
                    mHomeDelegate.networkRefresh();
                break;
            // Any result but 23, including leaving the guide with back, closes the app, since init
            // has not run yet.
            case 22: // guide page
                if(resultCode == 23)
                    init();
                else
                    finish();
                break;
            case 59:
                if(resultCode == 60)
                    mUgcDelegate.networkRefresh();
                break;
            case 19:
                if(resultCode == 20) {
                    notifyNeedUpdateAllView();
                    networkRefresh();
                }
                break;
            // Returning from the unknown-sources settings page: OK installs, and cancel shows the
            // non-cancelable install dialog.
            case 54: // install permission settings
                if(resultCode == RESULT_OK)
                    install();
                else if(resultCode == RESULT_CANCELED)
                    showForceInstallDialog();
                break;
            case 57:
                if(resultCode == 57)
                    networkRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when logged in. Otherwise it shows a toast, opens the login page and
     * returns false, so callers stop; the login outcome comes back as request 5.
     */
    @Override
    public boolean checkAndHandleUserLogin() {
        if(GlobalStatus.mLoginStatus)
            return true;
        else {
            Toast.makeText(this, R.string.home_unlogin_note, Toast.LENGTH_SHORT).show();
            return requestLoginPage();
        }
    }

    @Override
    public boolean requestLoginPage() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        skipToActivityForResult(intent, 5);
        return false;
    }

    /**
     * Picks a dialog from the force flag and from whether this version was already downloaded. The
     * stored version comes from onDownloadSucc, so equal versions plus an existing file mean the
     * APK is ready to install. For example, force 1 with a matching version and an existing file
     * shows the install prompt; otherwise it shows the download dialog.
     */
    @Override
    public void showNewAppDialog(Appinfo appinfo) {
        mUpdateAppinfo = appinfo;
        int version = AppUpdateManager.getInstance().getAppVersion();
        switch (appinfo.getForce()) {
            case UPDATE_FORCE:
                // Both branches log the local and offered versions, tagged by update kind, before
                // any dialog is shown.
                YoumenController.getInstance().getYoumenObject().addButton("UpdateForce").addType("localVersion_" + version)
                                .addValue("appVersion_" + appinfo.getVersion()).commit(MainActivity.this, "PageMain");
                // A matching version with no file on disk, for example after the download was
                // deleted, falls back to the download dialog.
                if(version == appinfo.getVersion()) {
                    String path = AppUpdateManager.getInstance().getFileDownloadPath(this);
                    File file = new File(path);
                    if(file.exists()) {
                        showForceInstallDialog();
                    }
                    else
                        showForceDialog(appinfo);
                }
                else
                    showForceDialog(appinfo);
                break;
            case UPDATE_NO_FORCE:
                YoumenController.getInstance().getYoumenObject().addButton("UpdateNoForce").addType("localVersion_" + version)
                        .addValue("appVersion_" + appinfo.getVersion()).commit(MainActivity.this, "PageMain");
                // Non-forced prompts pass through the canShow checks first, and each shown prompt
                // is recorded so those checks can hold it back later.
                if(version == appinfo.getVersion()) {
                    String path = AppUpdateManager.getInstance().getFileDownloadPath(this);
                    File file = new File(path);
                    if(file.exists()) {
                        if(!AppUpdateManager.getInstance().canShowInstallDialog())
                            break;
                        showInstallDialog();
                        AppUpdateManager.getInstance().storeHasShowInstallDialog();
                    }
                    else {
                        if(!AppUpdateManager.getInstance().canShowUpdateDialog())
                            return;
                        // The prompt is recorded before it is shown.
                        AppUpdateManager.getInstance().storeHasShowUpdateDialog();
                        showUpdateDialog(appinfo);
                    }
                }
                else {
                    if(!AppUpdateManager.getInstance().canShowUpdateDialog())
                        return;
                    AppUpdateManager.getInstance().storeHasShowUpdateDialog();
                    showUpdateDialog(appinfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The positive button downloads in the background. The negative button's listener acts only
     * for forced updates, so here it just dismisses.
     */
    private void showUpdateDialog(Appinfo appinfo) {
        Builder builder = getAlertDialogBuilder(appinfo);
        builder.setPositiveButton(R.string.update_back_note, new UpdateDialogListener());
        builder.setNegativeButton(R.string.update_cancel_note, new UpdateDialogListener());
        builder.show();
    }

    /**
     * A single button that cannot be dismissed by back or an outside tap. The listener sees the
     * forced flag, starts the download and shows the progress layout.
     */
    private void showForceDialog(Appinfo appinfo) {
        Builder builder = getAlertDialogBuilder(appinfo);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.update_note, new UpdateDialogListener());
        builder.show();
    }

    /**
     * Cancel dismisses without further action; install goes through the permission check.
     */
    private void showInstallDialog() {
        new Builder(this).setTitle(R.string.update_install_note).setPositiveButton(R.string.update_install,
                new InstallDialogListener()).setNegativeButton(R.string.update_cancel_note,
                new InstallDialogListener()).show();
    }

    /**
     * Cannot be dismissed, so a forced update stays blocked until the install intent is launched.
     */
    private void showForceInstallDialog() {
        new Builder(this).setTitle(R.string.update_force_install_note).setPositiveButton(
                R.string.update_install, new InstallDialogListener())
                .setCancelable(false).show();
    }

    /**
     * Builds a dialog titled with the update's title, listing its change notes numbered from 1.
     * For example, the change at index 0 shows as "1. " plus its text.
     */
    private Builder getAlertDialogBuilder(final Appinfo appInfo) {
        LayoutInflater inflater = getLayoutInflater();
        class DialogAdapter extends BaseAdapter {
            private LayoutInflater mInflater;
            public DialogAdapter(LayoutInflater inflater) {
                mInflater = inflater;
            }
            @Override
            public int getCount() {
                return appInfo.getChanges().length;
            }
            @Override
            public Object getItem(int position) {
                return appInfo.getChanges()[position];
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call; convertView is not reused.
                convertView = mInflater.inflate(R.layout.main_appinfo, null);
                TextView changeView = convertView.findViewById(R.id.mMainAppinfoChange);
                changeView.setText((position + 1) + ". " +appInfo.getChanges()[position]);
                return convertView;
            }
        }
        Builder builder = new Builder(this).
                setAdapter(new DialogAdapter(inflater), null).setTitle(appInfo.getTitle());
        return builder;
    }

    /**
     * Dismisses first, then acts on the button. Negative downloads only for forced updates and
     * shows the progress layout. Positive downloads without it, and for non-forced updates
     * onDownloading leaves the layout hidden.
     */
    class UpdateDialogListener implements AlertDialog.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            if(which == DialogInterface.BUTTON_NEGATIVE) {
                if(mUpdateAppinfo.getForce() == UPDATE_FORCE) {
                    requestDownloadFile();
                    showProgressDialog();
                }
            }
            else if(which == DialogInterface.BUTTON_POSITIVE) {
                requestDownloadFile();
            }
        }
    }

    /**
     * Only the positive button installs, via the permission check; any other button just
     * dismisses.
     */
    class InstallDialogListener implements AlertDialog.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            if(which == DialogInterface.BUTTON_POSITIVE) {
                applyInstallPermission();
            }
        }
    }

    private void showProgressDialog() {
        mMainProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressDialog() {
        mMainProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * From API 26, installing needs the unknown-sources permission. If it is already granted, this
     * installs now; otherwise it opens this package's settings page under request 54, and
     * onActivityResult resumes. Below API 26, it installs directly.
     */
    private void applyInstallPermission() {
        if(Build.VERSION.SDK_INT >= 26 && getPackageManager().canRequestPackageInstalls()) {
            install();
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("package:" + getPackageName()));
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            this.startActivityForResult(intent, 54);
        }
        else
            install();
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = AppUpdateManager.getInstance().getFileDownloadPath(this);
        File file = new File(path);
        Log.i("AppDebug", "file = " + path);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri fileUri = FileProvider.getUriForFile(this, "com.velmezo.cn.fileProvider", file);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }
        else {
            // Below N, a raw file Uri is used, and the intent is launched as a new task.
            Uri uri = Uri.fromFile(file);
            Log.i("AppDebug", "uri = " + uri.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * Storing the version lets a later showNewAppDialog see the APK as downloaded and offer
     * install instead of a new download. A forced update fills the bar, hides the overlay and
     * moves straight to install. A non-forced one waits for the next prompt.
     */
    @Override
    public void onDownloadSucc() {
        if(mUpdateAppinfo == null)
            return;
        AppUpdateManager.getInstance().storeAppVersion(mUpdateAppinfo.getVersion());
        if(mUpdateAppinfo.getForce() == UPDATE_FORCE) {
            mMainDownloadBar.setProgress(100);
            hideProgressDialog();
            applyInstallPermission();
        }

    }

    /**
     * Progress is shown only for forced updates, and showing the overlay on each tick also reveals
     * it when no dialog did.
     */
    @Override
    public void onDownloading(int percent) {
        if(mUpdateAppinfo == null)
            return;
        if(mUpdateAppinfo.getForce() == UPDATE_FORCE) {
            showProgressDialog();
            mMainDownloadBar.setProgress(percent);
        }
    }

    /**
     * Hides the progress overlay and its bar, and reports the exception through the analytics
     * helper.
     */
    @Override
    public void onDownloadFailed(Exception e) {
        hideProgressDialog();
        mMainDownloadBar.setVisibility(View.INVISIBLE);
        YoumenController.getInstance().reportErr(this, e);
        if(mUpdateAppinfo == null)
            return;
    }

    /**
     * Needs mUpdateAppinfo to be set. It passes the URL, target directory, in-progress and final
     * file names, the force flag, and this activity as the callback, so progress comes back
     * through onDownloading, onDownloadSucc and onDownloadFailed. Storage permission request 53
     * also calls it once granted.
     */
    private void requestDownloadFile() {
        NetController.getInstance().AsynDownloadFile(mUpdateAppinfo.getUrl(),
                AppUpdateManager.getInstance().getFileDownloadDir(this), Utils.APP_DOWNLOADING_NAME, Utils.APP_DOWNLOAD_NAME,
                mUpdateAppinfo.getForce(), this);
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
     * granted. For example, 0 + -1 = -1 means a request. A grant arrives as code 53 in
     * onRequestPermissionsResult, which starts the download.
     */
    public boolean checkExtStoragePermission() {
        int permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        permission += checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permission == PackageManager.PERMISSION_GRANTED)
            return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 53);
        }
        return false;
    }


    /**
     * Asks for RECORD_AUDIO under the caller's request code; unless that code is 53 or 56, the
     * result is routed to the current page's delegate.
     */
    @Override
    public boolean checkAndApplyPermission(int requestId) {
        int permission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if(permission == PackageManager.PERMISSION_GRANTED)
            return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestId);
        }
        return false;
    }

    /**
     * The URL is the shared API prefix, then "home", then the common parameters, then a query
     * carrying the push id and the bindpushid action. BindPushIdCallback handles the response.
     */
    @Override
    public void bindPushId() {
        String url = Utils.getInstance().getApiCommonPart() + "home" + Utils.getInstance().getApiCommonParams();
        Map<String, String> params = new HashMap<>();
        params.put("pushid", GlobalStatus.mPushId);
        params.put("action", "bindpushid");
        String args = Utils.getInstance().getQueryStr(params);
        url += args;
        NetController.getInstance().AsynGet(url, new BindPushIdCallback(MainActivity.this));
    }

    /**
     * The overlay stays visible until mMainNetRefresh is clicked, which hides it and refreshes the
     * current page.
     */
    @Override
    public void showNetErr() {
        mMainNet.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when WRITE_CALENDAR is granted. If the check throws a RuntimeException, it
     * returns false and makes no request. Request 51 falls to the current page's delegate.
     */
    @Override
    public boolean checkCalendarPermission(boolean needApply) {
        int permission;
        try {
            permission = ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_CALENDAR);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if(needApply) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 51);
            }
            return false;
        }
        return true;
    }

    /**
     * Routes permission results: 53 (storage) starts the APK download, 56 opens the create-meet
     * screen under request 2, and any other code goes to the delegate of the page shown now. An
     * empty grantResults array leaves granted true in the first two branches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 53) {
            boolean granted = true;
            for(int i = 0; i < grantResults.length;++i) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
            if(granted && requestCode == 53) {
                requestDownloadFile();
            }
        }
        else if(requestCode == 56) {
            boolean granted = true;
            for(int i = 0; i < grantResults.length;++i) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
            if(granted) {
                Intent intent = new Intent();
                intent.setClass(this, CreateMeetActivity.class);
                skipToActivityForResult(intent, 2);
            }
        }
        else {
            // The module is read when the result arrives, so a page changed during the prompt gets
            // the result.
            BaseModule module = getCurrentModule();
            if(module != null)
                module.onPermissionFinish(requestCode, permissions, grantResults);
        }
    }

    /**
     * mMainProgressLayout also sends its clicks here; they match no branch, so the overlay takes
     * the touch without acting.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mMainPicLayout) {
            hideImagePager();
        } else if (view.getId() == R.id.mMainNetRefresh) {
            mMainNet.setVisibility(View.GONE);
            networkRefresh();
        }
    }

    /**
     * Maps the pager position to its delegate in mLayoutIds order; an unknown position gives null.
     */
    private BaseModule getCurrentModule() {
        int cur = mContentPager.getCurrentItem();
        switch (cur) {
            case 0:
                return mHomeDelegate;
            case 1:
                return mUgcDelegate;
            case 2:
                return mMesDelegate;
            case 3:
                return mMineDelegate;
            default:
                return null;
        }
    }

    /**
     * Refreshes only the page shown now; other pages catch up through onPageSelected when a full
     * update is pending.
     */
    private  void networkRefresh() {
        int cur = mContentPager.getCurrentItem();
        switch (cur) {
            case 0:
                mHomeDelegate.networkRefresh();
                break;
            case 1:
                mUgcDelegate.networkRefresh();
                break;
            case 2:
                mMesDelegate.networkRefresh();
                break;
            case 3:
                mMineDelegate.networkRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With the gallery open, back closes it instead of leaving the activity.
        if(mMainGalleryLayout.getVisibility() == View.VISIBLE) {
            hideImagePager();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop. EventBus rejects registering the
        // same subscriber twice, and this pairing keeps the calls balanced.
        EventBus.getDefault().register(MessageDispatcher.getInstance());
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(MessageDispatcher.getInstance());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
