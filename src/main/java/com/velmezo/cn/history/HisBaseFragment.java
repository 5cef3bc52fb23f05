/*
 * Shows one history video on a pager page. onCreateView fills in the name, the creation time and
 * the avatar from its HisVideoItem, then builds a ZegoMediaPlayer in repeat mode with two sets of
 * callbacks that log events. Playback begins in lazyLoad, which is called from both
 * onActivityCreated and setUserVisibleHint, and only when the page is visible and its view exists.
 * The isUIVisible, isLoadCompleted and isViewCreated flags carry that state between the lifecycle
 * callbacks and the visibility calls made by the pager adapter. onDestroyView releases the player.
 */
package com.velmezo.cn.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;
import com.zego.zegoavkit2.IZegoMediaPlayerCallback;
import com.zego.zegoavkit2.IZegoMediaPlayerWithIndexCallback;
import com.zego.zegoavkit2.ZegoMediaPlayer;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One page of the history video pager. Each view gets its own ZegoMediaPlayer, released with the
 * view. Playback starts once per view, in lazyLoad, and later visibility changes only pause or
 * resume it.
 */
public class HisBaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    /**
     * Set by setUserVisibleHint and onHiddenChanged; lazyLoad returns without playing while it is
     * false.
     */
    public boolean isUIVisible = true;
    /**
     * True from the moment lazyLoad starts playback until onDestroyView, so later visible hints
     * only resume instead of starting again.
     */
    protected boolean isLoadCompleted;
    protected Context context;
    /**
     * Set once onCreateView has inflated the layout; lazyLoad returns early until then.
     */
    private boolean isViewCreated;
    /**
     * Created in onCreateView, then released and nulled in onDestroyView; null means there is no
     * view and no player, which setUserVisibleHint checks.
     */
    private ZegoMediaPlayer mPlayer;
    private HisVideoItem mHisVideoItem;
    /** The Image loader. */
    private ImageLoader mImageLoader;
    /** The Root view. */
    private View rootView;
    /** The M his user icon. */
    private CircleImageView mHisUserIcon;
    /** The M his video view. */
    private TextureView mHisVideoView;
    /** The M his user name. */
    private TextView mHisUserName;
    /** The M his read time. */
    private TextView mHisReadTime;
    private MediaPlayer mMediaPlayer;
    /**
     * Page index from the adapter, used in logs and, modulo 4, as the player index.
     */
    private int mPosition;
    /**
     * Keeps the item and page index for onCreateView; nothing is inflated or played until the
     * fragment is attached and its view is created.
     */
    public HisBaseFragment(HisVideoItem hisVideoItem,int position) {
        mHisVideoItem = hisVideoItem;
        mPosition = position;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Fetched here, before onCreateView, which uses it to load the avatar.
        mImageLoader = OwnImageContainer.getInstance(context).getImageLoader();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("xiangshuyan",  "onActivityCreated position = " + mPosition);
        // onActivityCreated follows onCreateView, so isViewCreated is already true. Whether
        // playback starts here depends on isUIVisible: it is true for a page the adapter made
        // primary before committing it, and false for pages that were only preloaded.
        if (!isLoadCompleted) {
            lazyLoad();
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("xiangshuyan",  "onCreateView position = " + mPosition);
        rootView = inflater.inflate(R.layout.his_video_item, container,false);
        isViewCreated = true;
        mHisUserIcon = rootView.findViewById(R.id.mHisUserIcon);
        mHisVideoView = rootView.findViewById(R.id.mHisVideoView);
        mHisUserName = rootView.findViewById(R.id.mHisUserName);
        mHisReadTime = rootView.findViewById(R.id.mHisReadTime);
        mHisUserName.setText(mHisVideoItem.getName());
        // Integer division by 1000 before formatting, so a createTime of 90500 becomes 90.
        mHisReadTime.setText(Utils.getInstance().getTimeStrBySecond(mHisVideoItem.getCreateTime()/(1000)));
        mImageLoader.displayImage(mHisVideoItem.getHeadimgurl(), mHisUserIcon);
        mPlayer = new ZegoMediaPlayer();
        // The player index is the position modulo 4, so positions 2 and 6 both use index 2.
        mPlayer.init(0, mPosition%4);
        // With repeat mode on, the video starts over after reaching its end.
        mPlayer.enableRepeatMode(true);
        // Sets the period of the onProcessInterval callbacks below, which log the current position
        // and the total duration.
        mPlayer.setProcessInterval(1000);
        // Callbacks without a player index; some only log and the rest are empty.
        mPlayer.setCallback(new IZegoMediaPlayerCallback() {
            @Override
            public void onPlayStart() {
                Log.i("xiangshuyan",  "IZegoMediaPlayerCallback onPlayStart");
            }

            @Override
            public void onPlayStop() {
                Log.i("xiangshuyan",  "IZegoMediaPlayerCallback onPlayStop");
            }

            @Override
            public void onPlayPause() {

            }

            @Override
            public void onPlayResume() {

            }

            @Override
            public void onPlayError(int errorCode) {

            }

            @Override
            public void onBufferBegin() {

            }

            @Override
            public void onBufferEnd() {

            }

            @Override
            public void onVideoBegin() {
                Log.i("xiangshuyan",  "IZegoMediaPlayerCallback onVideoBegin");
            }

            @Override
            public void onAudioBegin() {
                Log.i("xiangshuyan",  "IZegoMediaPlayerCallback onAudioBegin");
            }

            @Override
            public void onPlayEnd() {
                Log.i("xiangshuyan",  "IZegoMediaPlayerCallback onPlayEnd");
            }

            @Override
            public void onSnapshot(Bitmap bitmap) {

            }

            @Override
            public void onLoadComplete() {

            }

            @Override
            public void onProcessInterval(long timestamp) {

            }

            @Override
            public void onSeekComplete(int errorCode, long millisecond) {

            }
        });
        // Callbacks reported with the player index given to init; all of them log, and
        // onProcessInterval also reads the position and duration from mPlayer.
        mPlayer.setEventWithIndexCallback(new IZegoMediaPlayerWithIndexCallback() {
            @Override
            public void onPlayStart(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onPlayStart i = " + playerIndex);
            }

            @Override
            public void onPlayPause(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onPlayPause i = " + playerIndex);
            }

            @Override
            public void onPlayStop(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onPlayStop i = " + playerIndex);
            }

            @Override
            public void onPlayResume(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onPlayResume i = " + playerIndex);
            }

            @Override
            public void onPlayError(int errorCode, int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onPlayError");
            }

            @Override
            public void onVideoBegin(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onVideoBegin i = " + playerIndex);
            }

            @Override
            public void onAudioBegin(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onAudioBegin i = " + playerIndex);


            }

            @Override
            public void onPlayEnd(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onPlayEnd");


            }

            @Override
            public void onBufferBegin(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onBufferBegin");
            }

            @Override
            public void onBufferEnd(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onBufferEnd");
            }

            @Override
            public void onSeekComplete(int errorCode, long millisecond, int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onSeekComplete");
            }

            @Override
            public void onSnapshot(Bitmap bitmap, int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onSnapshot");
            }

            @Override
            public void onLoadComplete(int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onLoadComplete");
            }

            @Override
            public void onProcessInterval(long timestamp, int playerIndex) {
                Log.i("xiangshuyan",  "HisVideoAdapter onProcessInterval l = " + timestamp + " i = " + playerIndex);
                long duration=  mPlayer.getDuration();
                long currentDuration =  mPlayer.getCurrentDuration();
                Log.i("xiangshuyan",  "currentDuration = " + currentDuration + " duration = " +duration);

            }
        });
        return rootView;
    }
    @Override
    public void onHiddenChanged( boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("xiangshuyan",  "onHiddenChanged  position = " + mPosition);
        // lazyLoad reads this flag, which setUserVisibleHint also sets. It starts true, so a
        // fragment that is never hidden passes the check.
        isUIVisible = !hidden;
    }
    protected void lazyLoad() {
        Log.i("xiangshuyan",  "lazyLoad isUIVisible = " + isUIVisible + " isViewCreated = " + isViewCreated + "position = " + mPosition );
        // A hidden or preloaded page must not play, and before onCreateView both mPlayer and
        // mHisVideoView are still null.
        if (!isUIVisible || !isViewCreated) {
            return;
        }
        // Set before starting, so any later call from onActivityCreated or setUserVisibleHint
        // skips the start.
        isLoadCompleted = true;
        Log.i("xiangshuyan",  "startPlay " + mHisVideoItem.toString());
        // The view is attached before start so that frames go to this page's TextureView.
        mPlayer.setView(mHisVideoView);
        mPlayer.start(mHisVideoItem.getFileUrl(),true);
    }
    @Override
    public void setUserVisibleHint( boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("xiangshuyan",  "setUserVisibleHint");
        // The adapter calls this with false right after construction, before onCreateView, while
        // mPlayer is still null; the flag is kept for lazyLoad. A page that becomes visible
        // before its playback started starts it here.
        isUIVisible = isVisibleToUser;
        if (mPlayer == null) {
            return;
        }
        if (isVisibleToUser) {
            if (!isLoadCompleted) {
                lazyLoad();
            }
            // Runs on every visible hint, including right after lazyLoad has just started
            // playback. On false the player is only paused, not released; release waits for
            // onDestroyView.
            mPlayer.resume();
        }else {
            mPlayer.pause();
        }
    }
    /**
     * Repeats the start steps of lazyLoad without its visibility checks and without setting
     * isLoadCompleted. It needs onCreateView to have run, since mPlayer and mHisVideoView are
     * created there.
     */
    public void startPlay() {
        mPlayer.setView(mHisVideoView);
        mPlayer.start(mHisVideoItem.getFileUrl(),true);
    }
    /**
     * Pops one entry from this fragment's manager back stack. Returns true when an entry was
     * popped and false when the stack was empty.
     */
    public boolean onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's player is released, and the next view's player starts in lazyLoad.
        mPlayer.uninit();
        mPlayer = null;
        isLoadCompleted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xiangshuyan", "HisBaseFragment onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("xiangshuyan", "HisBaseFragment onStart position = " + mPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xiangshuyan", "HisBaseFragment onResumeposition = " + mPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("xiangshuyan", "HisBaseFragment onPause position = " + mPosition);
    }


}
