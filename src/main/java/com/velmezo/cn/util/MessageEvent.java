/*
 * EventBus payload whose fields never change after construction: a type string that receivers
 * match on, a main object, an optional extra and a success flag. The shorter constructors set
 * extra to null and the flag to false.
 */
package com.velmezo.cn.util;

public class MessageEvent {
    public final String mType;
    public final Object mObject;
    public final Object mExtra;
    public final boolean mSuccFlag;
    public MessageEvent(String type, Object obj){
        mType = type;
        mObject = obj;
        mExtra = null;
        mSuccFlag = false;
    }

    public MessageEvent(String type, Object obj, Object extra){
        mType = type;
        mObject = obj;
        mExtra = extra;
        mSuccFlag = false;
    }

    public MessageEvent(String type, Object obj, Object extra, boolean flag){
        mType = type;
        mObject = obj;
        mExtra = extra;
        mSuccFlag = flag;
    }
}
