package com.velmezo.cn.util;

/**
 * The part every API answer has: code (0 = success) and, for some calls, the id of what was made
 * or touched. The api-result classes add their own fields.
 */
public class BaseApiResult {
    private int code;
    private int id;

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
