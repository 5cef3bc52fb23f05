/*
 * Upload reply: the base result code plus the stored file's name.
 */
package com.velmezo.cn.liveroom.record;

import com.velmezo.cn.util.BaseApiResult;

public class UploadRecordResult extends BaseApiResult {
    private String filename;
    public String getFileName() {
        return filename;
    }
}
