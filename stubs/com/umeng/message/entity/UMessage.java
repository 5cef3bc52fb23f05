// Stand-in for the Umeng push SDK (not usable here): a push message, with the custom action and
// the extra key-value pairs it carries.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
