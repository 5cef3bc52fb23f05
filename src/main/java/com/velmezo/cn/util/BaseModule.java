/*
 * Base for page modules hosted by a screen through ParentInterface. It keeps the Context and
 * declares lifecycle hooks that subclasses must implement. It also offers optional callbacks for
 * data loading, meeting actions, login changes, praise results and permission results. Only the
 * discuss and listen failure handlers have shared behavior: each logs an analytics event and shows
 * a toast chosen by the failure code.
 */
package com.velmezo.cn.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.velmezo.cn.R;
import com.velmezo.cn.home.HisTalkData;
import com.velmezo.cn.home.HomeTalkBaseData;
import com.velmezo.cn.mes.MesItem;
import com.velmezo.cn.mine.MeetCancelApiResult;
import com.velmezo.cn.mine.MineTalkBaseData;
import com.velmezo.cn.ugc.UgcMesItem;

import java.util.ArrayList;

public abstract class BaseModule {
    protected Context mContext;

    public BaseModule(Context context){
        mContext = context;
    }

    /**
     * The host passes its activity and ParentInterface, through which a module can request
     * navigation, login and dialogs.
     */
    public abstract void onCreate(Activity activity, ParentInterface parentInterface);
    public void initView(View root){}
    public abstract void onDestroy();
    public abstract void onShow();
    public abstract void onHide();
    public void onLoadError(){}
    public void onShowNetErr(){}
    public void refresh(int type){};
    public void setButtonSelected(int index){}
    public void onLoadHomeHotDataFinish(ArrayList<HomeTalkBaseData>  hotTalkArr, int flag){};
    public void onLoadHomeMineDataFinish(ArrayList<HomeTalkBaseData>  mineTalkArr){};
    public void onLoadHomeHisDataFinish(ArrayList<HisTalkData>  hisTalkArr){};
    public void onLoadMineMineDataFinish(ArrayList<MineTalkBaseData> mineTalkArr, int flag){};
    public void onLoadMesDataFinish(ArrayList<MesItem> mesItemArr, int flag){};
    public void onLoadUgcDataFinish(ArrayList<UgcMesItem> mesItemArr, int flag){};
    public void onDiscussMeetSucc(int meetId){};
    /**
     * Each failure is first logged as button DiscussFail on page PageMain with type code_<type>;
     * for example, type 4 logs code_4. Then -1 shows net_err_retry, 4 shows home_discuss_full, 3
     * shows home_discuss_err, and any other code except -3 shows net_err_server.
     */
    public void onDiscussMeetFail(int type, String info){
        YoumenController.getInstance().getYoumenObject().addButton("DiscussFail").addType("code_"+type).commit(mContext, "PageMain");
        // Code -3 is logged but shows no toast.
        if(type == -3){

        }else if(type == -1){
            Toast.makeText(mContext, mContext.getString(R.string.net_err_retry), Toast.LENGTH_SHORT).show();
        }else if(type == 4){
            Toast.makeText(mContext, mContext.getString(R.string.home_discuss_full), Toast.LENGTH_LONG).show();
        }else if(type == 3){
            Toast.makeText(mContext, mContext.getString(R.string.home_discuss_err), Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.net_err_server), Toast.LENGTH_SHORT).show();
        }
    }

    public void onListenMeetSucc(int meetId){};
    /**
     * Works like onDiscussMeetFail but logs ListenFail. It has no separate case for 4, so code 4
     * falls through to the net_err_server toast.
     */
    public void onListenMeetFail(int type, String info){
        YoumenController.getInstance().getYoumenObject().addButton("ListenFail").addType("code_"+type).commit(mContext, "PageMain");
        if(type == -3){

        }else if(type == -1){
            Toast.makeText(mContext, mContext.getString(R.string.net_err_retry), Toast.LENGTH_SHORT).show();
        }else if(type == 3){
            Toast.makeText(mContext, mContext.getString(R.string.home_discuss_err), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(mContext, mContext.getString(R.string.net_err_server), Toast.LENGTH_SHORT).show();
        }
    }
    public void onRoomStatusChange(int meetId, int status){};

    public void onUserLogin(){};

    public void onUserLogout(){};

    public void networkRefresh(){};

    public void updateUserInfo(){};
    public void onMeetCancelSucc(MeetCancelApiResult result){};
    public void onMeetCancelFail(){};
    public void onActionCancelSucc(MeetCancelApiResult result){};
    public void onActionCancelFail(){};
    public void onPraiseSucc(int meetId){}
    public void onUnPraiseSucc(int meetId){}
    public void onPermissionFinish(int requestCode, String[] permissions, int[] grantResults){}
}
