/*
 * Adapts OkHttp's Callback into three hooks. onHttpSucc gets a 200 reply whose JSON code is 0.
 * onBusinessFail gets a 200 reply with any other code, or any error while reading or parsing it.
 * onHttpFail gets non-200 replies and network failures. Subclasses receive the raw body string.
 */
package com.velmezo.cn.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseCallback implements Callback {
    public Context mContext;
    /**
     * Optional flag supplied by the caller, set to -1 by the one-argument constructor; this class
     * never reads it.
     */
    public int mAddDataFlag;

    public BaseCallback(Context context){
        mContext = context;
        mAddDataFlag = -1;
    }

    public BaseCallback(Context context, int flag){
        mContext = context;
        mAddDataFlag = flag;
    }

    public final void onFailure(Call call, IOException e){
        // Network failures carry no HTTP status, so -1 is passed as the response code.
        onHttpFail(-1, e);
    }
    public abstract void onHttpSucc(String result) throws Exception;
    public abstract void onHttpFail(int response, Exception e);

    public abstract void onBusinessFail(int response, String result, Exception e);

    public final void onResponse(Call call, Response response) throws IOException{
        if(response.code() == 200){
            try{
                ResponseBody body = response.body();
                Gson gson = new Gson();
                String result= body.string();
                BaseApiResult baseResult = gson.fromJson(result,BaseApiResult.class);

                if(baseResult.getCode() == 0){
                    onHttpSucc(result);
                }else{
                    onBusinessFail(baseResult.getCode(), "api code != 0",new Exception("api code != 0"));
                }

            }catch (Exception e){
                // Exceptions thrown inside onHttpSucc also land here, so a failure in a subclass
                // is reported as a business failure with code -1.
                onBusinessFail(-1, e.getMessage(), e);
            }
        }else{
            // The body is not read on this path, so it is closed here.
            response.close();
            onHttpFail(response.code(), new Exception("not 200"));
        }
    }
}
