package com.velmezo.cn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmezo.cn.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Shared helpers: the API address and its common parameters, JSON lookups, the date and time
 * texts, the live-room ids and commands, and app-wide constants. init must be given a Context
 * (MainActivity does it) before the version is read; getCuid needs SharedController.init.
 */
public class Utils {
    /**
     * The one API-address setting. The start and the tests point it at the replacement server.
     */
    public static String API_BASE = "http://127.0.0.1:8080/";

    /**
     * Share link to the app's web page.
     */
    public static final String ONLINE_DOMAIN = "http://www.velmezo.cn/";
    /**
     * Loaded by the image loader from the app's own resources.
     */
    public static final String DEFAULT_USER_ICON_URL = "drawable://" + R.mipmap.launch_icon;
    /**
     * The live SDK's app sign, given to initSDK with app id 0. The project's sign is not in the
     * tree; the stand-in SDK does not check it.
     */
    public static final byte[] LIVE_APP_SIGN = new byte[32];

    /**
     * Under the download base dir; the leading and trailing "/" are needed, because callers
     * append names directly.
     */
    public static final String APP_DOWNLOAD_DIR_NAME = "/download/";
    public static final String APP_DOWNLOAD_NAME = "velmezo.apk";
    public static final String APP_DOWNLOADING_NAME = "velmezo.apk.tmp";
    /**
     * SharedController keys.
     */
    public static final String APP_DOWNLOAD_VERSION = "app_download_version";
    public static final String APP_UPDATE_NOTICE_DAY = "app_update_notice_day";
    public static final String APP_INSTALL_NOTICE_DAY = "app_install_notice_day";

    private static final String CUID_KEY = "cuid";
    private static final String COMMAND_SPLIT = ":";
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private static Utils mUtils;
    private Context mContext;
    private int mVersionCode = 0;

    private Utils() {
    }

    public static Utils getInstance() {
        if (mUtils == null) {
            mUtils = new Utils();
        }
        return mUtils;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        try {
            mVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionCode = 0;
        }
    }

    public String getApiCommonPart() {
        return API_BASE;
    }

    /**
     * Starts the query with "?": the caller's uid (0 with no user), the device id, the app's
     * version code and the os.
     */
    public String getApiCommonParams() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : getApiCommonParamsMap().entrySet()) {
            builder.append(builder.length() == 0 ? "?" : "&");
            builder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * The same keys as getApiCommonParams, in a new map the caller may add to.
     */
    public Map<String, String> getApiCommonParamsMap() {
        Map<String, String> map = new LinkedHashMap<>();
        int uid = GlobalStatus.mUserinfo == null ? 0 : GlobalStatus.mUserinfo.getUid();
        map.put("uid", Integer.toString(uid));
        map.put("cuid", getCuid());
        map.put("version", Integer.toString(mVersionCode));
        map.put("os", "android");
        return map;
    }

    /**
     * "&k=v" for each entry, URL-encoded as UTF-8.
     */
    public String getQueryStr(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append("&").append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    public String getApiActionParams(String action) {
        return "&action=" + action;
    }

    /**
     * Made once per install and kept under "cuid".
     */
    public String getCuid() {
        SharedController controller = SharedController.getInstance();
        String cuid = controller.getString(CUID_KEY);
        if (cuid.length() == 0) {
            cuid = UUID.randomUUID().toString().replace("-", "");
            controller.storeString(CUID_KEY, cuid);
        }
        return cuid;
    }

    private String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * null when the text is no JSON of that type, e.g. an error page or an empty body.
     */
    public <T> T fromJsonOrNull(Gson gson, String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * null when the key is absent or not an object.
     */
    public JsonObject getJsonObject(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        return element.getAsJsonObject();
    }

    /**
     * null when the key is absent or not an array.
     */
    public JsonArray getJsonArray(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        return element.getAsJsonArray();
    }

    /**
     * A meet's start, e.g. "05月03日 19:05".
     */
    public String getStartTime(Calendar calendar) {
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * e.g. "19:05".
     */
    public String getHourMinuteSplitStr(int hour, int minute) {
        return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
    }

    /**
     * e.g. "19时05分".
     */
    public String getHourMinuteStr(int hour, int minute) {
        return String.format(Locale.CHINA, "%02d时%02d分", hour, minute);
    }

    /**
     * month counts from 1, as CreateMeetActivity passes it; e.g. "2024年05月03日".
     */
    public String getYearMonthDayStr(int year, int month, int day) {
        return String.format(Locale.CHINA, "%d年%02d月%02d日", year, month, day);
    }

    /**
     * A duration in milliseconds as text, e.g. "5分30秒".
     */
    public String getHourSecondStrByMillSecond(long millSecond) {
        return getTimeStrBySecond((int) (millSecond / 1000));
    }

    /**
     * A moment (the feedback's time), e.g. "2024-05-03 19:05".
     */
    public String getHourSecondStrByMillSecond(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * Whole minutes in the time.
     */
    public int getMinutesByMillSecond(long millSecond) {
        return (int) (millSecond / 1000 / 60);
    }

    /**
     * The seconds left over after the whole minutes.
     */
    public int getSecondsByMillSecond(long millSecond) {
        return (int) (millSecond / 1000 % 60);
    }

    /**
     * A repeated note is shown again on each whole minute.
     */
    public boolean needNotice(int minutes, int seconds) {
        return seconds == 0;
    }

    /**
     * A countdown, e.g. "05:30", or "1:05:30" from an hour on.
     */
    public String getTimeStrSplitBySecond(int second) {
        int hours = second / 3600;
        int minutes = second % 3600 / 60;
        int seconds = second % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * e.g. "3分钟", or "2分30秒" when not whole minutes.
     */
    public String getMinuteStrBySecond(int second) {
        if (second % 60 == 0) {
            return (second / 60) + "分钟";
        }
        return getTimeStrBySecond(second);
    }

    /**
     * A duration in seconds, e.g. "1小时5分30秒", "5分30秒", "30秒".
     */
    public String getTimeStrBySecond(int second) {
        int hours = second / 3600;
        int minutes = second % 3600 / 60;
        int seconds = second % 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + seconds + "秒";
        }
        if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        }
        return seconds + "秒";
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前", "2天前".
     */
    public String getTimeGapStrByMillSecond(long gap) {
        long minutes = gap / 1000 / 60;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 60 * 24) {
            return (minutes / 60) + "小时前";
        }
        return (minutes / 60 / 24) + "天前";
    }

    /**
     * 11 digits, starting 13 to 19.
     */
    public boolean isPhoneValid(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * The part after the last "/"; "" gives "".
     */
    public String getFileNameByPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getSystemModel() {
        return Build.MODEL;
    }

    public String getRoomIdStr(int roomId) {
        return "room_" + roomId;
    }

    /**
     * The author's stream in a room, one per publisher uid.
     */
    public String getStreamIdStr(int uid) {
        return "stream_" + uid;
    }

    /**
     * A discusser's joined (lianmai) stream, one per publisher uid.
     */
    public String getStreamLianMainIdStr(int uid) {
        return "stream_lianmai_" + uid;
    }

    /**
     * "type:arg"; getCustomCommandByStr gives back [type, arg].
     */
    public String getCustomCommandStr(int type, String arg) {
        return type + COMMAND_SPLIT + arg;
    }

    /**
     * [0] the type, [1] the argument (when the text has the split).
     */
    public String[] getCustomCommandByStr(String command) {
        return command.split(COMMAND_SPLIT, 2);
    }

    public static DisplayImageOptions roundDisplayImageOptions(int radius) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }
}
