/*
 * Stand-in for the app's own HTTP API server, which cannot be had here. Written from the app's
 * calls (see ../shared/api.md and the callers in src/main/java): the segments home, mine, meet,
 * msg, ugc and launch, each with its actions, answering the JSON the app's callbacks parse with
 * Gson. It does the work for real, with its state in memory: users (temporary per device, phone
 * with SMS codes, WeChat), meets, posts, messages, feedback, uploaded files (served back under
 * /files/). There is no SMS gateway: the code "sent" is printed to System.out.
 * Data files next to this class: books.json, tags.json, rules.json, app_version.json, and the
 * books' cover (cover.png, a plain placeholder), each book's "pic" naming its file.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    // Room timing handed to the live room (units as LiveRoomActivity reads them).
    static final int MAX_DURATION = 3600;             // s, length of a meet once started
    static final int ONE_SPEAK_TIME = 120;            // s, one speaker's turn
    static final int MEET_SON_ING_GAP = 600;          // s after stime in which the author may start
    static final int MEET_APPLY_AUTHOR_TIME = 300000; // ms after stime before others may take over
    static final int START_ANIM_TIME = 3, TREAD_ANIM_TIME = 3, TREAD_TIME = 3;  // s
    static final int PRAISE_ANIM_TIME = 2, PRAISE_ADD_TIME = 10;                // s
    static final int MEET_STOP_NOTICE_TIME = 10, ONE_STOP_TALK_NOTICE_TIME = 10; // s
    static final int MAX_OWN_MEETS = 3;   // booked or live meets one user may own (else code 5)
    static final int MAX_SMS_SENDS = 5;   // per phone (else code 21)
    static final int MAX_CODE_TRIES = 3;  // wrong codes per sent code (then code 23)

    static class User {
        int uid, sex;
        String name, headimgurl = "", source, phone = "", pushid = "";
    }

    static class Meet {
        int roomid, status, maxUserNum, owner, type;
        long stime, actStartTime, actEndTime;
        String theme, bookImg, bookName, bookId, bookAuthor, note;
        Set<Integer> discussers = new LinkedHashSet<>(), listeners = new LinkedHashSet<>(),
                lookers = new LinkedHashSet<>();
        List<long[]> actions = new ArrayList<>(); // {uid, operate, from_uid, time}
        List<Talk> talks = new ArrayList<>();
    }

    static class Talk {
        int uid, order;
        long time;
        String file;
    }

    static class Post { // posts, comments (replyId > 0) and feedback share this shape
        int id, uid, replyId, subReplyId, tpl, tagColor, commentNum;
        long stime;
        String content, tag = "", bookinfo = "", subReplyContent = "";
        List<String> pics = new ArrayList<>();
        Set<Integer> praisers = new LinkedHashSet<>();
    }

    static class Mes {
        int id, fromUid, tid, tpl;
        long stime;
        String content;
    }

    static class Sms {
        String code;
        int sends, wrong;
    }

    static class Upload {
        String name;
        byte[] data;
    }

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final Random mRandom = new Random();
    private int mNextUid = 10001, mNextRoomid = 1, mNextId = 1;
    private long mLastStamp;

    private final Map<Integer, User> mUsers = new HashMap<>();
    private final Map<String, Integer> mTempByCuid = new HashMap<>(), mByPhone = new HashMap<>(),
            mByWxCode = new HashMap<>();
    private final Map<String, Sms> mSms = new HashMap<>();
    private final Map<Integer, Meet> mMeets = new HashMap<>();
    private final Map<Integer, Post> mPosts = new HashMap<>();        // posts and comments by id
    private final List<Post> mFeedback = new ArrayList<>();
    private final Map<Integer, List<Mes>> mMessages = new HashMap<>(); // by receiving uid
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final JsonArray mBooks, mTags;
    private final JsonObject mRules;
    private JsonObject mNewApp;
    private final Set<Integer> mReviewers = new LinkedHashSet<>(); // the service's reviewers, in every room
    private User mService; // answers feedback

    private ApiServer(int port) throws IOException {
        mBooks = readJson("books.json").getAsJsonArray();
        mTags = readJson("tags.json").getAsJsonArray();
        mRules = readJson("rules.json").getAsJsonObject();
        JsonObject app = readJson("app_version.json").getAsJsonObject();
        InetAddress host = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        String hostStr = host.getHostAddress().contains(":") ? "[" + host.getHostAddress() + "]" : host.getHostAddress();
        mBaseUrl = "http://" + hostStr + ":" + mServer.getAddress().getPort() + "/";
        for (JsonElement e : mBooks) { // the cover file, served under /files/, and its URL
            JsonObject b = e.getAsJsonObject();
            try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/" + str(b, "pic"))) {
                b.addProperty("pic", store(str(b, "pic"), readAll(in)));
            }
        }
        String apk = str(app, "apk");
        setNewApp(app.get("version").getAsInt(), app.get("force").getAsInt(), str(app, "title"),
                toStrings(app.getAsJsonArray("changes")),
                apk.isEmpty() ? null : Files.readAllBytes(new File(apk).toPath()));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + server.getBaseUrl());
    }

    /** The code last sent to this phone (what the SMS would have carried), or null. */
    public synchronized String lastSmsCode(String phone) {
        Sms sms = mSms.get(phone);
        return sms == null ? null : sms.code;
    }

    /** Makes the user one of the service's reviewers (done outside the app), listed in every room. */
    public synchronized void addReviewer(int uid) {
        mReviewers.add(uid);
    }

    /**
     * Sets the app version offered by update's newapp (only to callers with a lower version);
     * apk, when given, is served at newapp's url.
     */
    public synchronized void setNewApp(int version, int force, String title, String[] changes, byte[] apk) {
        String name = "app-" + version + ".apk";
        if (apk != null) {
            mFiles.put(name, apk);
        }
        mNewApp = new JsonObject();
        mNewApp.addProperty("title", title);
        mNewApp.addProperty("version", version);
        mNewApp.addProperty("force", force);
        JsonArray arr = new JsonArray();
        for (String c : changes) {
            arr.add(c);
        }
        mNewApp.add("changes", arr);
        mNewApp.addProperty("url", mBaseUrl + "files/" + name);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = mFiles.get(path.substring("/files/".length()));
                }
                send(ex, data == null ? 404 : 200, contentType(path), data == null ? new byte[0] : data);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            List<Upload> files = new ArrayList<>();
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    parseMultipart(body, boundary(type), p, files);
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), p);
                }
            }
            JsonObject answer;
            synchronized (this) {
                answer = route(path.replaceAll("^/+|/+$", ""), str(p, "action"), p, files);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
            } else {
                if (!answer.has("code")) {
                    answer.addProperty("code", 0);
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String segment, String action, Map<String, String> p, List<Upload> files) {
        User me = caller(p);
        switch (segment + "/" + action) {
            case "home/update": return update(me, p);
            case "home/hotmeet": return hotMeet(me, p);
            case "home/visitmeet": return visitMeet(me, p);
            case "home/discussmeet": return discussMeet(me, p);
            case "home/bindpushid": me.pushid = str(p, "pushid"); return new JsonObject();
            case "home/hisdetail": return hisDetail(p);
            case "mine/mineact": return mineAct(me, p);
            case "mine/sendmsg": return sendSms(str(p, "phone"));
            case "mine/phonelogin": return phoneLogin(p);
            case "mine/wxlogin": return wxLogin(str(p, "code"));
            case "mine/updateprofile": return updateProfile(me, p);
            case "meet/uploadfile": return uploadFile(me, files);
            case "meet/roomdetail": return roomDetail(me, p);
            case "meet/roomdiscuss": return roomDiscuss(p);
            case "meet/meethandle": return meetHandle(me, p);
            case "meet/changeauthor": return changeAuthor(me, p);
            case "meet/roomreport": return roomReport(p);
            case "meet/uploadrecord": return uploadRecord(me, p, files);
            case "meet/queryuinfo": return queryUsers(p);
            case "msg/get": return listMessages(me, p);
            case "msg/getcallback": return listFeedback(me, p);
            case "msg/getrule": return rules(p);
            case "ugc/get": return listPosts(me, p);
            case "ugc/create": return createPost(me, p, files);
            case "ugc/praise": return praise(me, p, true);
            case "ugc/unpraise": return praise(me, p, false);
            case "ugc/getcomments": return comments(me, p);
            case "ugc/gettags": return withArray("tags", mTags);
            case "ugc/callback": return feedback(me, p, files);
            case "launch/querybook": return queryBooks(p);
            case "launch/create": return createMeet(me, p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    /** uid when known, else this device's temporary user (made on first sight). */
    private User caller(Map<String, String> p) {
        User u = mUsers.get(num(p, "uid", 0));
        if (u != null) {
            return u;
        }
        String cuid = str(p, "cuid");
        Integer temp = mTempByCuid.get(cuid);
        if (temp == null) {
            User t = newUser("update");
            t.name = "游客" + t.uid;
            mTempByCuid.put(cuid, t.uid);
            return t;
        }
        return mUsers.get(temp);
    }

    private User newUser(String source) {
        User u = new User();
        u.uid = mNextUid++;
        u.source = source;
        mUsers.put(u.uid, u);
        return u;
    }

    private JsonObject sendSms(String phone) {
        Sms sms = mSms.get(phone);
        if (sms == null) {
            sms = new Sms();
            mSms.put(phone, sms);
        }
        if (sms.sends >= MAX_SMS_SENDS) {
            return code(21);
        }
        sms.sends++;
        sms.wrong = 0;
        sms.code = String.format("%06d", mRandom.nextInt(1000000));
        System.out.println("SMS to " + phone + ": code " + sms.code);
        return new JsonObject();
    }

    private JsonObject phoneLogin(Map<String, String> p) {
        String phone = str(p, "phone");
        Sms sms = mSms.get(phone);
        if (sms == null || sms.code == null) {
            return code(22);
        }
        if (sms.wrong >= MAX_CODE_TRIES) {
            return code(23);
        }
        if (!sms.code.equals(str(p, "code"))) {
            sms.wrong++;
            return code(22);
        }
        sms.code = null;
        User u = mUsers.get(num(p, "bind_uid", 0));
        if (u == null) {
            Integer uid = mByPhone.get(phone);
            u = uid != null ? mUsers.get(uid) : null;
        }
        if (u == null) {
            u = newUser("phone");
            u.name = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        }
        u.phone = phone;
        mByPhone.put(phone, u.uid);
        return userJson(u);
    }

    private JsonObject wxLogin(String code) {
        Integer uid = mByWxCode.get(code);
        User u = uid != null ? mUsers.get(uid) : null;
        if (u == null) {
            u = newUser("wx");
            u.name = "微信用户" + u.uid;
            mByWxCode.put(code, u.uid);
        }
        return userJson(u);
    }

    private JsonObject updateProfile(User me, Map<String, String> p) {
        me.name = str(p, "name");
        me.headimgurl = str(p, "headimgurl");
        me.sex = num(p, "sex", me.sex);
        return new JsonObject();
    }

    private JsonObject uploadFile(User me, List<Upload> files) {
        if (files.isEmpty()) {
            return code(3);
        }
        JsonObject o = new JsonObject();
        o.addProperty("fileurl", store(me.uid + "_" + stamp() + "_" + files.get(0).name, files.get(0).data));
        return o;
    }

    private JsonObject queryUsers(Map<String, String> p) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : JsonParser.parseString(str(p, "uids")).getAsJsonArray()) {
            User u = mUsers.get(Integer.parseInt(e.getAsString()));
            if (u != null) {
                arr.add(userJson(u));
            }
        }
        return withArray("users", arr);
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("name", u.name);
        o.addProperty("headimgurl", u.headimgurl);
        o.addProperty("source", u.source);
        o.addProperty("phone", u.phone);
        o.addProperty("sex", u.sex);
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "");
        return o;
    }

    private JsonArray usersJson(Iterable<Integer> uids) {
        JsonArray arr = new JsonArray();
        for (int uid : uids) {
            arr.add(userJson(mUsers.get(uid)));
        }
        return arr;
    }

    // ---------------------------------------------------------------- meets

    private JsonObject createMeet(User me, Map<String, String> p) {
        int own = 0;
        for (Meet m : mMeets.values()) {
            if (m.owner == me.uid && refresh(m).status >= 0 && m.status <= 1) {
                own++;
            }
        }
        if (own >= MAX_OWN_MEETS) {
            return code(5);
        }
        Meet m = new Meet();
        m.roomid = mNextRoomid++;
        m.owner = me.uid;
        m.maxUserNum = num(p, "max_user_num", 0);
        m.theme = str(p, "theme");
        m.note = str(p, "note");
        m.stime = lnum(p, "stime");
        m.bookName = str(p, "bookname");
        m.bookAuthor = str(p, "bookauthor");
        m.bookId = "";
        m.bookImg = "";
        int bkid = num(p, "bkid", -1);
        for (JsonElement e : mBooks) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("id").getAsInt() == bkid) {
                m.bookId = Integer.toString(bkid);
                m.bookImg = str(b, "pic");
            }
        }
        mMeets.put(m.roomid, m);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.roomid);
        return o;
    }

    /** Applies the clock: a booked meet not started in time is cancelled, a live one ends. */
    private Meet refresh(Meet m) {
        long now = System.currentTimeMillis();
        if (m.status == 0 && now > m.stime + MEET_SON_ING_GAP * 1000L) {
            m.status = -1;
        } else if (m.status == 1 && now >= m.actStartTime + MAX_DURATION * 1000L) {
            m.status = 2;
            m.actEndTime = m.actStartTime + MAX_DURATION * 1000L;
        }
        return m;
    }

    private boolean joined(Meet m, int uid) {
        return m.owner == uid || m.discussers.contains(uid) || m.listeners.contains(uid);
    }

    private List<Meet> meets(Predicate<Meet> which) {
        List<Meet> list = new ArrayList<>();
        for (Meet m : mMeets.values()) {
            if (which.test(refresh(m))) {
                list.add(m);
            }
        }
        return list;
    }

    private JsonObject meetJson(Meet m) {
        JsonObject o = new JsonObject();
        o.addProperty("roomid", m.roomid);
        o.addProperty("status", m.status);
        o.addProperty("maxUserNum", m.maxUserNum);
        o.addProperty("userNum", 1 + m.discussers.size());
        o.addProperty("type", m.type);
        o.addProperty("uid", m.owner);
        o.addProperty("stime", m.stime);
        o.addProperty("theme", m.theme);
        o.addProperty("bookImg", m.bookImg);
        o.addProperty("bookName", m.bookName);
        o.addProperty("bookId", m.bookId);
        o.addProperty("bookAuthor", m.bookAuthor);
        o.addProperty("note", m.note);
        o.addProperty("maxDuration", MAX_DURATION);
        return o;
    }

    private JsonObject hisJson(Meet m) {
        JsonObject o = meetJson(m);
        o.addProperty("duration", m.status == 2 ? m.actEndTime - m.actStartTime : 0);
        Set<Long> speakers = new LinkedHashSet<>();
        for (long[] a : m.actions) {
            if (a[1] == 8) {
                speakers.add(a[0]);
            }
        }
        o.addProperty("speakUserNum", speakers.size());
        return o;
    }

    private JsonObject detailJson(Meet m) {
        JsonObject o = meetJson(m);
        o.addProperty("visitUserNum", m.listeners.size());
        o.addProperty("discussUserNum", m.discussers.size());
        o.addProperty("lookUserNum", m.lookers.size());
        o.addProperty("startAnimTime", START_ANIM_TIME);
        o.addProperty("treadAnimTime", TREAD_ANIM_TIME);
        o.addProperty("treadTime", TREAD_TIME);
        o.addProperty("praiseAnimTime", PRAISE_ANIM_TIME);
        o.addProperty("praiseAddTime", PRAISE_ADD_TIME);
        o.addProperty("oneSpeakTime", ONE_SPEAK_TIME);
        o.addProperty("actStartTime", m.actStartTime);
        o.addProperty("meetSonIngGap", MEET_SON_ING_GAP);
        o.addProperty("meetApplyAuthorTime", MEET_APPLY_AUTHOR_TIME);
        return o;
    }

    private JsonArray meetsJson(List<Meet> list) {
        JsonArray arr = new JsonArray();
        for (Meet m : list) {
            arr.add(meetJson(m));
        }
        return arr;
    }

    private JsonObject update(User me, Map<String, String> p) {
        JsonObject o = new JsonObject();
        JsonObject config = new JsonObject();
        config.addProperty("uid", me.uid);
        config.addProperty("needBindPush", me.pushid.isEmpty() ? 0 : 1);
        config.addProperty("videoConfig", 0);
        o.add("config", config);
        if ("update".equals(me.source)) {
            o.add("userInfo", userJson(me));
        }
        List<Meet> mine = meets(m -> m.status >= 0 && m.status <= 1 && joined(m, me.uid));
        mine.sort(Comparator.comparingLong(m -> m.stime));
        o.add("mine", meetsJson(mine));
        o.add("hottalk", meetsJson(hot(me, 10, 1, 0)));
        List<Meet> finished = meets(m -> m.status == 2);
        finished.sort(Comparator.comparingLong((Meet m) -> m.stime).reversed());
        JsonArray his = new JsonArray();
        for (Meet m : finished.subList(0, Math.min(20, finished.size()))) {
            his.add(hisJson(m));
        }
        o.add("finished", his);
        int version = num(p, "version", Integer.MAX_VALUE);
        if (mNewApp.get("version").getAsInt() > version) {
            o.add("newapp", mNewApp);
        }
        return o;
    }

    private List<Meet> hot(User me, int limit, int direct, long laststamp) {
        List<Meet> list = meets(m -> m.status >= 0 && m.status <= 1 && !joined(m, me.uid));
        return page(list, m -> m.stime, limit, direct, laststamp, true);
    }

    private JsonObject hotMeet(User me, Map<String, String> p) {
        return withArray("hottalk", meetsJson(hot(me, num(p, "limit", 10), num(p, "direct", 1), lnum(p, "laststamp"))));
    }

    private JsonObject mineAct(User me, Map<String, String> p) {
        List<Meet> list = meets(m -> joined(m, me.uid));
        return withArray("meetings", meetsJson(page(list, m -> m.stime, num(p, "limit", 10), num(p, "direct", 1),
                lnum(p, "laststamp"), false)));
    }

    private Meet meet(Map<String, String> p) {
        Meet m = mMeets.get(num(p, "roomid", 0));
        return m == null ? null : refresh(m);
    }

    private JsonObject echoRoom(Meet m) {
        JsonObject o = new JsonObject();
        o.addProperty("roomid", m.roomid);
        return o;
    }

    private JsonObject visitMeet(User me, Map<String, String> p) {
        Meet m = meet(p);
        if (m == null || m.status < 0 || m.status > 1) {
            return code(3);
        }
        if (!joined(m, me.uid)) {
            m.listeners.add(me.uid);
        }
        return echoRoom(m);
    }

    private JsonObject discussMeet(User me, Map<String, String> p) {
        Meet m = meet(p);
        if (m == null || m.status != 0) {
            return code(3);
        }
        if (m.owner != me.uid && !m.discussers.contains(me.uid)) {
            if (1 + m.discussers.size() >= m.maxUserNum) {
                return code(4);
            }
            m.listeners.remove(me.uid);
            m.discussers.add(me.uid);
        }
        return echoRoom(m);
    }

    private JsonObject meetHandle(User me, Map<String, String> p) {
        Meet m = meet(p);
        int op = num(p, "operate", Integer.MIN_VALUE);
        if (m == null) {
            return code(3);
        }
        long now = System.currentTimeMillis();
        switch (op) {
            case -1: // the owner cancels a booked meet
                if (m.owner != me.uid || m.status != 0) {
                    return code(3);
                }
                m.status = -1;
                break;
            case 13: // a listener or discusser withdraws
                if (!m.listeners.remove(me.uid) && !m.discussers.remove(me.uid)) {
                    return code(3);
                }
                break;
            case 0: // the author starts the meet
                if (m.owner != me.uid || m.status != 0) {
                    return code(3);
                }
                m.status = 1;
                m.actStartTime = now;
                break;
            case 1: // the author ends it
                if (m.owner != me.uid || m.status != 1) {
                    return code(3);
                }
                m.status = 2;
                m.actEndTime = now;
                break;
            case 8: case 9: case 10: case 11: case 12: // speak start/stop, votes received
                break;
            default:
                return code(3);
        }
        m.actions.add(new long[]{me.uid, op, num(p, "from_uid", 0), now});
        return echoRoom(m);
    }

    private JsonObject changeAuthor(User me, Map<String, String> p) {
        Meet m = meet(p);
        if (m == null || !m.discussers.contains(me.uid)) {
            return code(3);
        }
        m.discussers.remove(me.uid);
        m.discussers.add(m.owner);
        m.owner = me.uid;
        m.actions.add(new long[]{me.uid, 14, 0, System.currentTimeMillis()});
        return echoRoom(m);
    }

    private JsonObject roomDetail(User me, Map<String, String> p) {
        Meet m = meet(p);
        if (m == null) {
            return code(3);
        }
        m.lookers.add(me.uid);
        JsonObject o = new JsonObject();
        o.add("detail", detailJson(m));
        JsonObject config = new JsonObject();
        config.addProperty("meetStopNoticeTime", MEET_STOP_NOTICE_TIME);
        config.addProperty("oneStopTalkNoticeTime", ONE_STOP_TALK_NOTICE_TIME);
        config.addProperty("oneTalkTime", ONE_SPEAK_TIME);
        config.addProperty("praiseTime", PRAISE_ADD_TIME);
        o.add("config", config);
        o.add("author", userJson(mUsers.get(m.owner)));
        o.add("visitUsers", usersJson(m.listeners));
        o.add("discussUsers", usersJson(m.discussers));
        o.add("reviewUsers", usersJson(mReviewers));
        return o;
    }

    private JsonObject roomDiscuss(Map<String, String> p) {
        Meet m = meet(p);
        return m == null ? code(3) : withArray("discussUsers", usersJson(m.discussers));
    }

    private JsonObject roomReport(Map<String, String> p) {
        Meet m = meet(p);
        if (m == null) {
            return code(3);
        }
        JsonObject o = new JsonObject();
        JsonObject detail = new JsonObject();
        detail.addProperty("actStartTime", m.actStartTime);
        detail.addProperty("actEndTime", m.status == 2 ? m.actEndTime : System.currentTimeMillis());
        o.add("detail", detail);
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (long[] a : m.actions) {
            if (a[1] == 8 || (a[1] >= 10 && a[1] <= 12)) {
                int[] c = counts.get(a[0] + "_" + a[1]);
                if (c == null) {
                    counts.put(a[0] + "_" + a[1], c = new int[]{(int) a[0], (int) a[1], 0});
                }
                c[2]++;
            }
        }
        for (int uid : m.listeners) { // each listener once (action 0, no count): the report's listeners
            counts.put(uid + "_0", new int[]{uid, 0, 0});
        }
        JsonArray users = new JsonArray();
        for (int[] c : counts.values()) {
            JsonObject u = new JsonObject();
            u.addProperty("uid", c[0]);
            u.addProperty("action", c[1]);
            u.addProperty("num", c[2]);
            users.add(u);
        }
        o.add("users", users);
        return o;
    }

    private JsonObject uploadRecord(User me, Map<String, String> p, List<Upload> files) {
        Meet m = meet(p);
        if (m == null || files.isEmpty()) {
            return code(3);
        }
        Talk t = new Talk();
        t.uid = me.uid;
        t.order = num(p, "order", m.talks.size());
        t.time = System.currentTimeMillis();
        t.file = store(files.get(0).name, files.get(0).data);
        m.talks.add(t);
        JsonObject o = new JsonObject();
        o.addProperty("filename", files.get(0).name);
        return o;
    }

    private JsonObject hisDetail(Map<String, String> p) {
        Meet m = meet(p);
        if (m == null) {
            return code(3);
        }
        List<Talk> talks = new ArrayList<>(m.talks);
        talks.sort(Comparator.comparingInt(t -> t.order));
        JsonArray arr = new JsonArray();
        for (Talk t : talks) {
            User u = mUsers.get(t.uid);
            JsonObject o = new JsonObject();
            // s into the meet: the history rows (HisVideoAdapter) show it as a duration in seconds
            o.addProperty("createTime", (int) ((t.time - m.actStartTime) / 1000));
            o.addProperty("fileUrl", t.file);
            o.addProperty("headimgurl", u.headimgurl);
            o.addProperty("imgUrl", m.bookImg);
            o.addProperty("name", u.name);
            o.addProperty("speakOrder", t.order);
            o.addProperty("status", 1);
            o.addProperty("uid", t.uid);
            arr.add(o);
        }
        JsonObject o = withArray("talks", arr);
        o.add("detail", detailJson(m));
        return o;
    }

    // ---------------------------------------------------------------- posts, messages

    private JsonObject postJson(Post post, User me) {
        User u = mUsers.get(post.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        o.addProperty("uid", post.uid);
        o.addProperty("name", u.name);
        o.addProperty("headimgurl", u.headimgurl);
        o.addProperty("tag", post.tag);
        o.addProperty("tagColor", post.tagColor);
        o.addProperty("content", post.content);
        o.addProperty("stime", post.stime);
        o.addProperty("tpl", post.tpl);
        o.addProperty("bookinfo", post.bookinfo);
        o.addProperty("commentNum", post.commentNum);
        o.addProperty("praiseFlag", post.praisers.contains(me.uid) ? 1 : 0);
        o.addProperty("praiseNum", post.praisers.size());
        JsonArray pics = new JsonArray();
        for (String pic : post.pics) {
            pics.add(pic);
        }
        o.addProperty("pics", pics.toString());
        o.addProperty("replyId", post.replyId);
        o.addProperty("subReplyId", post.subReplyId);
        o.addProperty("subReplyContent", post.subReplyContent);
        return o;
    }

    private JsonArray postsJson(List<Post> list, User me) {
        JsonArray arr = new JsonArray();
        for (Post post : list) {
            arr.add(postJson(post, me));
        }
        return arr;
    }

    private Post newPost(User me, Map<String, String> p, List<Upload> files) {
        Post post = new Post();
        post.id = mNextId++;
        post.uid = me.uid;
        post.stime = stamp();
        post.content = str(p, "content");
        post.tpl = num(p, "tpl", 0);
        for (int i = 0; i < files.size(); i++) {
            post.pics.add(store(post.id + "_" + i + "_" + files.get(i).name, files.get(i).data));
        }
        return post;
    }

    private JsonObject createPost(User me, Map<String, String> p, List<Upload> files) {
        int replyId = num(p, "replyid", 0);
        Post main = mPosts.get(replyId);
        if (replyId != 0 && (main == null || main.replyId != 0)) {
            return code(3);
        }
        Post post = newPost(me, p, files);
        if (main != null) {
            post.replyId = replyId;
            post.subReplyId = num(p, "subreplyid", 0);
            post.subReplyContent = str(p, "subreplycontent");
            main.commentNum++;
            Mes mes = new Mes();
            mes.id = mNextId++;
            mes.fromUid = me.uid;
            mes.tid = main.id;
            mes.tpl = 2;
            mes.stime = stamp();
            mes.content = me.name + "评论了你的留言：" + post.content;
            List<Mes> box = mMessages.get(main.uid);
            if (box == null) {
                mMessages.put(main.uid, box = new ArrayList<>());
            }
            box.add(mes);
        } else {
            post.tag = str(p, "tag");
            post.tagColor = num(p, "tagcolor", 0);
            post.bookinfo = str(p, "info");
        }
        mPosts.put(post.id, post);
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        return o;
    }

    private JsonObject listPosts(User me, Map<String, String> p) {
        List<Post> list = new ArrayList<>();
        for (Post post : mPosts.values()) {
            if (post.replyId == 0) {
                list.add(post);
            }
        }
        return withArray("messages", postsJson(pageNewest(list, post -> post.stime, p), me));
    }

    private JsonObject comments(User me, Map<String, String> p) {
        Post main = mPosts.get(num(p, "id", 0));
        if (main == null || main.replyId != 0) {
            return code(3);
        }
        List<Post> list = new ArrayList<>();
        for (Post post : mPosts.values()) {
            if (post.replyId == main.id) {
                list.add(post);
            }
        }
        JsonObject o = withArray("messages", postsJson(pageNewest(list, post -> post.stime, p), me));
        o.add("main", postJson(main, me));
        return o;
    }

    private JsonObject praise(User me, Map<String, String> p, boolean add) {
        Post post = mPosts.get(num(p, "id", 0));
        if (post == null) {
            return code(3);
        }
        if (add) {
            post.praisers.add(me.uid);
        } else {
            post.praisers.remove(me.uid);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        return o;
    }

    private JsonObject feedback(User me, Map<String, String> p, List<Upload> files) {
        Post post = newPost(me, p, files);
        mFeedback.add(post);
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        return o;
    }

    /**
     * The service answers a user's feedback (done outside the app): the answer (tpl 1, from the
     * service's user, replyId = the user answered) is listed with that user's feedback, and the
     * user gets a tpl 4 message.
     */
    public synchronized void answerFeedback(int uid, String content) {
        if (mService == null) {
            mService = newUser("service");
            mService.name = "客服";
        }
        Post post = new Post();
        post.id = mNextId++;
        post.uid = mService.uid;
        post.replyId = uid;
        post.stime = stamp();
        post.content = content;
        post.tpl = 1;
        mFeedback.add(post);
        Mes mes = new Mes();
        mes.id = mNextId++;
        mes.fromUid = mService.uid;
        mes.tpl = 4;
        mes.stime = post.stime;
        mes.content = content;
        mMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(mes);
    }

    private JsonObject listFeedback(User me, Map<String, String> p) {
        List<Post> list = new ArrayList<>();
        for (Post post : mFeedback) {
            if (post.uid == me.uid || post.replyId == me.uid) {
                list.add(post);
            }
        }
        return withArray("callbacks", postsJson(pageNewest(list, post -> post.stime, p), me));
    }

    private JsonObject listMessages(User me, Map<String, String> p) {
        List<Mes> box = mMessages.get(me.uid);
        JsonArray arr = new JsonArray();
        for (Mes mes : pageNewest(box == null ? new ArrayList<Mes>() : box, m -> m.stime, p)) {
            User from = mUsers.get(mes.fromUid);
            JsonObject o = new JsonObject();
            o.addProperty("id", mes.id);
            o.addProperty("content", mes.content);
            o.addProperty("headimgurl", from.headimgurl);
            o.addProperty("uid", from.uid);
            o.addProperty("name", from.name);
            o.addProperty("showStatus", 0);
            o.addProperty("stime", mes.stime);
            o.addProperty("tid", mes.tid);
            o.addProperty("tpl", mes.tpl);
            arr.add(o);
        }
        return withArray("messages", arr);
    }

    private JsonObject rules(Map<String, String> p) {
        JsonArray rows = mRules.getAsJsonArray(str(p, "type"));
        return rows == null ? code(3) : withArray("messages", rows);
    }

    private JsonObject queryBooks(Map<String, String> p) {
        String q = str(p, "query").trim();
        long last = lnum(p, "laststamp");
        int limit = num(p, "limit", 15);
        JsonArray arr = new JsonArray();
        for (JsonElement e : mBooks) {
            JsonObject b = e.getAsJsonObject();
            if (arr.size() < limit && b.get("id").getAsLong() > last && (q.isEmpty()
                    || (str(b, "title") + " " + str(b, "author") + " " + str(b, "tags")).contains(q))) {
                arr.add(b);
            }
        }
        return withArray("books", arr);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Paging of api.md: direct=1 gives the rows after laststamp (ascending lists) or the newest
     * rows newer than laststamp (others); direct=0 gives the rows older than laststamp, newest
     * first.
     */
    private static <T> List<T> page(List<T> all, ToLongFunction<T> stamp, int limit, int direct, long last,
                                    boolean ascending) {
        List<T> list = new ArrayList<>();
        for (T t : all) {
            if (direct == 1 ? stamp.applyAsLong(t) > last : stamp.applyAsLong(t) < last) {
                list.add(t);
            }
        }
        Comparator<T> order = Comparator.comparingLong(stamp);
        list.sort(ascending && direct == 1 ? order : order.reversed());
        return new ArrayList<>(list.subList(0, Math.min(Math.max(limit, 0), list.size())));
    }

    private static <T> List<T> pageNewest(List<T> all, ToLongFunction<T> stamp, Map<String, String> p) {
        return page(all, stamp, num(p, "limit", 10), num(p, "direct", 1), lnum(p, "laststamp"), false);
    }

    /** Now in ms, strictly increasing, so paging by stamp never skips a row. */
    private long stamp() {
        mLastStamp = Math.max(System.currentTimeMillis(), mLastStamp + 1);
        return mLastStamp;
    }

    private String store(String name, byte[] data) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        mFiles.put(safe, data);
        return mBaseUrl + "files/" + safe;
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject withArray(String key, JsonArray arr) {
        JsonObject o = new JsonObject();
        o.add(key, arr);
        return o;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(Map<String, String> p, String key, int dflt) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long lnum(Map<String, String> p, String key) {
        try {
            return Long.parseLong(str(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String[] toStrings(JsonArray arr) {
        String[] out = new String[arr.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = arr.get(i).getAsString();
        }
        return out;
    }

    private static JsonElement readJson(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/apiserver/" + name);
        if (in == null) {
            throw new IOException("missing resource /apiserver/" + name);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void parseQuery(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        return m.group(1);
    }

    /** Form fields go into p, file parts (those with a filename) into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, List<Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                Upload u = new Upload();
                u.name = fileName;
                u.data = content;
                files.add(u);
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
