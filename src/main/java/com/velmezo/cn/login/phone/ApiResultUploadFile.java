package com.velmezo.cn.login.phone;

import com.velmezo.cn.util.BaseApiResult;

/**
 * Answer of the uploadfile call: the URL the uploaded file is served at, null when absent.
 */
public class ApiResultUploadFile extends BaseApiResult {
    private String fileurl;

    public String getFileurl() {
        return fileurl;
    }
}
