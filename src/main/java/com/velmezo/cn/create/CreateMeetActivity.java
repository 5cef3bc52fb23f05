/*
 * Runs the form for creating a meet: a theme, a note, a start date and time, a maximum user count
 * and a book. Five flags record which inputs are filled, and updateActivieView turns the submit
 * button on only when all five are set. Submit sends an async GET whose callbacks, onResponse and
 * onFailure, post a CreateMessageEvent on EventBus. onMessageEvent receives it on the main thread
 * and turns submit back on. On success it writes a calendar entry through CalendarController,
 * asking for calendar permission first if needed, and finishes with result 3. Exit finishes with
 * result 4.
 */
package com.velmezo.cn.create;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.home.CalendarController;
import com.velmezo.cn.home.HomeTalkBaseData;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateMeetActivity extends BaseActivity implements View.OnClickListener, Callback {
    private EditText mFqZhuti;
    private TextView mFqZhuNum;
    private TextView mFqStartDate;
    private TextView mFqStartTime;
    private Spinner mFqNumber;
    private TextView mFqZhuNoteNum;
    private EditText mFqNote;
    private TextView mFqSubmit;

    private ImageView mFqThemeIcon;
    private ImageView mFqNoteIcon;
    private ImageView mFqUserIcon;
    private ImageView mFqTimeIcon;
    private ImageView mFqExit;

    /**
     * One flag per required input. updateActivieView ANDs all five to decide whether submit is
     * active.
     */
    private boolean mThemeFlag = false;
    private boolean mNoteFlag = false;
    private boolean mYearFlag = false;
    private boolean mHourFlag = false;
    private boolean mBookFlag = false;

    /**
     * Default index into the mFqNumber spinner. At submit the same position also indexes the
     * numbers_value array.
     */
    private final int DefaultUserNumPos = 2;

    private ImageLoader mImageLoader;
    private Context mContext;

    private RelativeLayout mCreateChooseLayout;
    private ImageView mCreateChooseBookHand;
    private ImageView mmCreateChooseBookHandConver;
    private ImageView mCreateChooseBookPic;
    private TextView mCreateChooseBookText;
    private TextView mCreateChooseBookName;

    /**
     * Request code for ChooseBookActivity, matched in onActivityResult.
     */
    private final int REQUEST_CHOOSE_BOOK = 0;
    /**
     * Stays -1 until a catalog book is chosen. A book returned with result code 1 sets the name and
     * author and puts it back to -1.
     */
    private int mBookId = -1;
    /**
     * Stay empty until a book is chosen, and are sent as they are in the bookname and bookauthor
     * query parameters.
     */
    private String mBookName = "";
    private String mBookAuthor = "";
    /**
     * Cover image shown when the chosen book comes back with result 1 and has no cover url.
     */
    private final String DEFAULT_IMG_URL = "drawable://2131623949";

    /**
     * Length caps on the theme and the note. The text watchers cut longer input back to these.
     */
    private final int THEME_MAX_NUM = 10;
    private final int THEME_EXT_MAX_NUM = 30;
    /**
     * Smallest lead time, in minutes, between now and a same-day start that checkTimeValid
     * accepts.
     */
    private final int MIN_MEET_GAP_IN_MINUTES = 60;
    /**
     * Allowed start hours are HOUR_MIN through HOUR_MAX, and HOUR_MAX is allowed only at minute 0.
     */
    private final int HOUR_MIN = 8;
    private final int HOUR_MAX = 23;
    private final int HOUR_ALLOW = 1;
    /**
     * Server result code meaning the user has reached the meet limit.
     */
    private final int RET_CODE_EXCEED_MAX_MEET = 5;

    /**
     * The picker listeners write these before validating. After a rejected pick they hold the
     * rejected value, while mCalendar and the labels keep the last accepted one.
     */
    private int mHour;
    private int mMinute;
    private int mYear;
    private int mMonth;
    private int mDay;
    private DatePickerDialog mFqDatePickerDialog;
    private TimePickerDialog mFqTimePickerDialog;
    /**
     * Holds the accepted start. Its millis are sent as stime and stored in the calendar item.
     */
    private Calendar mCalendar;
    private TextWatcher mThemeWatcher;
    private TextWatcher mNoteWatcher;
    CalendarController calendarController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meet);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.hide();

        mContext = this;

        mFqZhuti = findViewById(R.id.mFqZhuti);
        mFqZhuNum = findViewById(R.id.mFqZhuNum);
        mFqStartDate = findViewById(R.id.mFqStartDate);
        mFqStartTime = findViewById(R.id.mFqStartTime);
        mFqNumber = findViewById(R.id.mFqNumber);
        mFqNote = findViewById(R.id.mFqNote);
        mFqZhuNoteNum = findViewById(R.id.mFqZhuNoteNum);
        mFqSubmit = findViewById(R.id.mFqSubmit);

        mCreateChooseBookHand = findViewById(R.id.mCreateChooseBookHand);
        mmCreateChooseBookHandConver = findViewById(R.id.mmCreateChooseBookHandConver);
        mCreateChooseBookPic = findViewById(R.id.mCreateChooseBookPic);
        mCreateChooseBookText = findViewById(R.id.mCreateChooseBookText);
        mCreateChooseBookName = findViewById(R.id.mCreateChooseBookName);

        mFqThemeIcon = findViewById(R.id.mFqThemeIcon);
        mFqNoteIcon = findViewById(R.id.mFqNoteIcon);
        mFqUserIcon = findViewById(R.id.mFqUserIcon);
        mFqTimeIcon = findViewById(R.id.mFqTimeIcon);

        mFqExit = findViewById(R.id.mFqExit);

        mImageLoader = OwnImageContainer.getInstance(this).getImageLoader();
        mCreateChooseLayout = findViewById(R.id.mCreateChooseLayout);

        // Seeds the fields from now. Only seconds are cleared, so stime keeps the milliseconds
        // read here.
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalendar.get(Calendar.MINUTE);
        mCalendar.set(Calendar.SECOND, 0);

        int retHour = mHour;
        int retMinute = mMinute;

        // Default start: about one hour from now, inside the allowed hours,
        // otherwise 8:00 (on the next day if today is too late)
        int targetHour = retHour + 1;
        // Worked examples: at 14:20 the default is 15:21, at 14:59 it is 16:00, at 22:00 it is
        // 23:00, at 22:30 it is 8:00 the next day, and at 6:45 it is 8:00 today.
        if (targetHour > HOUR_MIN) {
            if (targetHour < HOUR_MAX) {
                // Adds one hour and one minute. The division carries into the hour when the minute
                // wraps: 59 + 1 gives minute 0 and one extra hour.
                retHour += 1 + (retMinute + 1) / 60;
                retMinute = (retMinute + 1) % 60;
            } else if (targetHour == HOUR_MAX && retMinute == 0) {
                // Matches checkTimeValid, which allows HOUR_MAX only at minute 0.
                retHour = retHour + HOUR_ALLOW;
            } else {
                retHour = HOUR_MIN;
                retMinute = 0;
                // Calendar.add rolls over the month and year, so the date fields are read again
                // afterwards.
                mCalendar.add(Calendar.DATE, 1);
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            retHour = HOUR_MIN;
            retMinute = 0;
        }

        mHour = retHour;
        mMinute = retMinute;
        // Writes the chosen default back so that mCalendar agrees with the two labels.
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.MONTH, mMonth);
        mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
        mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        mCalendar.set(Calendar.MINUTE, mMinute);

        // The dialogs are built once with the default values and reused on each tap.
        mFqDatePickerDialog = new DatePickerDialog(this, new DateListener(), mYear, mMonth, mDay);
        mFqTimePickerDialog = new TimePickerDialog(this, new TimeListener(), mHour, mMinute, true);

        // Calendar months are 0-based, so one is added for display.
        String dateText = Utils.getInstance().getYearMonthDayStr(mYear, mMonth + 1, mDay);
        mFqStartDate.setText(dateText);
        // The default date and time count as filled, so only the theme, note and book still block
        // submit.
        mYearFlag = true;

        String timeText = Utils.getInstance().getHourMinuteStr(mHour, mMinute);
        mFqStartTime.setText(timeText);
        mHourFlag = true;

        updateActivieView();

        long currentTime = Calendar.getInstance().getTimeInMillis();
        DatePicker datePicker = mFqDatePickerDialog.getDatePicker();
        // 21 days is 21 × 86,400,000 = 1,814,400,000 ms, so only today through three weeks ahead
        // can be picked.
        long lastTime = currentTime + 21L * 24 * 60 * 60 * 1000;
        datePicker.setMinDate(currentTime);
        datePicker.setMaxDate(lastTime);

        mFqSubmit.setOnClickListener(this);
        mFqStartDate.setOnClickListener(this);
        mFqStartTime.setOnClickListener(this);
        mFqExit.setOnClickListener(this);
        mCreateChooseLayout.setOnClickListener(this);

        // The watchers must be built before they are attached on the next lines.
        editTextWhatcherInit();
        mFqZhuti.addTextChangedListener(mThemeWatcher);
        mFqNote.addTextChangedListener(mNoteWatcher);

        // A user count is always selected, so its icon is activated from the start.
        mFqNumber.setSelection(DefaultUserNumPos);
        mFqUserIcon.setActivated(true);

        mFqZhuNum.setText("0/" + THEME_MAX_NUM);
        mFqZhuNoteNum.setText("0/" + THEME_EXT_MAX_NUM);

        // The book name stays hidden until onActivityResult fills it in.
        mCreateChooseBookName.setVisibility(View.INVISIBLE);
        calendarController = new CalendarController(mContext);

        YoumenController.getInstance().getYoumenObject().addSource("default").commit(this, "PageCreateMeet");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mFqSubmit) {
            YoumenController.getInstance().getYoumenObject().addButton("commit").commit(this, "PageCreateMeet");
            Log.i("xiangshuyan", "submit click");
            // The activated state gates submission. It is cleared right after sending and set
            // again only when a finish, exceed or fail event arrives, which blocks a second request
            // while one is pending.
            if (view.isActivated()) {
                Log.i("xiangshuyan", "activivated");
                // The spinner position indexes numbers_value, so that array needs an entry for
                // each spinner item.
                int pos = mFqNumber.getSelectedItemPosition();
                String[] numberArray = getResources().getStringArray(R.array.numbers_value);

                String maxNum = numberArray[pos];
                // Common API prefix, the launch path and the common params, with this form's query
                // string appended after them.
                String api = Utils.getInstance().getApiCommonPart() + "launch" + Utils.getInstance().getApiCommonParams();
                Map<String, String> paraMap = new HashMap<String, String>();
                paraMap.put("max_user_num", maxNum);
                paraMap.put("theme", mFqZhuti.getText().toString());
                paraMap.put("note", mFqNote.getText().toString());
                // Start time as epoch milliseconds taken from mCalendar.
                paraMap.put("stime", Long.toString(mCalendar.getTimeInMillis()));
                // -1 when no catalog book was chosen.
                paraMap.put("bkid", Integer.toString(mBookId));
                paraMap.put("bookname", mBookName);
                paraMap.put("bookauthor", mBookAuthor);
                paraMap.put("action", "create");

                String queryParams = Utils.getInstance().getQueryStr(paraMap);
                String url = api + queryParams;
                // The reply comes back through this class's onResponse or onFailure.
                NetController.getInstance().AsynGet(url, this);
                // Clearing this makes later taps skip the request until an event turns submit back
                // on.
                mFqSubmit.setActivated(false);
            }
        } else if (view.getId() == R.id.mFqStartDate) {
            mFqDatePickerDialog.show();
        } else if (view.getId() == R.id.mFqStartTime) {
            mFqTimePickerDialog.show();
        } else if (view.getId() == R.id.mCreateChooseLayout) {
            Intent intent = new Intent();
            intent.setClass(this, ChooseBookActivity.class);
            startActivityForResult(intent, REQUEST_CHOOSE_BOOK);
        } else if (view.getId() == R.id.mFqExit) {
            YoumenController.getInstance().getYoumenObject().addButton("exit").commit(this, "PageCreateMeet");
            // Result 4 marks an exit without creating, unlike the 3 set after a create.
            setResult(4);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (REQUEST_CHOOSE_BOOK == requestCode) {
            // Result 24 carries a catalog book with id and cover url. Result 1 carries only a name
            // and author, so the default cover is shown and mBookId goes back to -1.
            if (24 == resultCode) {
                mBookFlag = true;
                // Falls back to 0 if the extra is missing.
                mBookId = intent.getIntExtra("id", 0);
                mBookAuthor = intent.getStringExtra("author");
                mBookName = intent.getStringExtra("name");
                String bookCoverUrl = intent.getStringExtra("pic");
                mImageLoader.displayImage(bookCoverUrl, mCreateChooseBookPic);
                mCreateChooseBookName.setText(mBookName);
                mCreateChooseBookName.setVisibility(View.VISIBLE);
                mCreateChooseBookText.setVisibility(View.INVISIBLE);
                mCreateChooseBookHand.setVisibility(View.INVISIBLE);
                // Only this branch hides this view. The result-1 branch leaves it as it is.
                mmCreateChooseBookHandConver.setVisibility(View.INVISIBLE);
                updateActivieView();
            }
            // The two codes differ, so at most one branch runs. Any other result code changes
            // nothing.
            if (1 == resultCode) {
                mBookFlag = true;
                mBookId = -1;
                mBookName = intent.getStringExtra("name");
                mBookAuthor = intent.getStringExtra("author");
                mImageLoader.displayImage(DEFAULT_IMG_URL, mCreateChooseBookPic);
                mCreateChooseBookName.setText(mBookName);
                mCreateChooseBookName.setVisibility(View.VISIBLE);
                mCreateChooseBookText.setVisibility(View.INVISIBLE);
                mCreateChooseBookHand.setVisibility(View.INVISIBLE);
                updateActivieView();
            }
        }
    }

    /**
     * Validates mYear..mMinute against now and shows a toast on rejection. If the start is less
     * than MIN_MEET_GAP_IN_MINUTES ahead by hour and minute, it is accepted only when the date is
     * a later day, and then the hour window is not checked.
     * Otherwise the hour must lie in HOUR_MIN..HOUR_MAX, with HOUR_MAX allowed only at minute 0.
     * Example: at 14:30, picking 15:10 the same day gives a gap of 40 and is rejected, while 23:05
     * fails the window.
     */
    private boolean checkTimeValid() {
        // Now is read fresh on each call, so a time accepted earlier can fail on a later pick.
        Calendar now = Calendar.getInstance();
        int curHour = now.get(Calendar.HOUR_OF_DAY);
        int curMinute = now.get(Calendar.MINUTE);
        int curMonth = now.get(Calendar.MONTH);
        int curYear = now.get(Calendar.YEAR);
        int curDay = now.get(Calendar.DAY_OF_MONTH);
        // The gap uses hour and minute only. Picking 9:00 at 14:30 gives −330, which goes to the
        // date check.
        int gapHour = mHour - curHour;
        int gapMinute = mMinute - curMinute;
        if ((gapHour * 60 + gapMinute) < MIN_MEET_GAP_IN_MINUTES) {
            int gapMonth = mMonth - curMonth;
            int gapYear = mYear - curYear;
            int gapDay = mDay - curDay;
            // The first differing field decides, so a later day in the next month or year (e.g.
            // Jan 6 picked on Dec 17) is accepted.
            int dateGap = gapYear != 0 ? gapYear : (gapMonth != 0 ? gapMonth : gapDay);
            // A same or earlier date ends up here and is rejected with a toast.
            if (dateGap > 0) {
                return true;
            }
            Toast.makeText(this, R.string.create_hour_note, Toast.LENGTH_LONG).show();
            return false;
        }
        // Reached when the gap is at least an hour. For example, 23:00 passes and 23:01 fails.
        if ((mHour >= HOUR_MIN && mHour <= HOUR_MAX) && (!(HOUR_MAX == mHour && mMinute > 0))) {
            return true;
        }
        Toast.makeText(this, R.string.create_allow_hour_note, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Reports the error through YoumenController, then posts the fail event so that submit is
        // turned back on.
        YoumenController.getInstance().reportErr(this, e);
        Log.i("xiangshuyan", "onFailure " + e.getMessage());
        EventBus.getDefault().post(new CreateMessageEvent("event_create_meet_fail", null));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body can be read only once. It is consumed by string() below.
        final ResponseBody body = response.body();
        Log.i("xiangshuyan", "onResponse");
        if (null != response) {
            Log.i("xiangshuyan", "response != null");

            final Gson gson = new Gson();
            String data;
            data = body.string();
            // A null result means the body could not be turned into a BaseApiResult.
            BaseApiResult apiResult = Utils.getInstance().fromJsonOrNull(gson, data, BaseApiResult.class);

            // Code 0 is success and RET_CODE_EXCEED_MAX_MEET is the meet limit. Any other code, or
            // a body that holds no result, goes to onFailure, which turns the submit button on.
            if (apiResult == null) {
                onFailure(call, new IOException("no result: " + data));
            } else if (apiResult.getCode() == 0) {
                Log.i("xiangshuyan", "succc");
                // The event carries the parsed result to onMessageEvent.
                CreateMessageEvent event = new CreateMessageEvent("event_create_meet_finish", apiResult);
                EventBus.getDefault().post(event);
            } else if (apiResult.getCode() == RET_CODE_EXCEED_MAX_MEET) {
                CreateMessageEvent event = new CreateMessageEvent("event_create_meet_exceed", apiResult);
                EventBus.getDefault().post(event);
            } else {
                onFailure(call, new IOException("code " + apiResult.getCode()));
            }
        }
    }

    private void editTextWhatcherInit() {
        // When pasting pushes the length past the cap, the text is cut to the first THEME_MAX_NUM
        // characters and the cursor moves to the end. setText runs this watcher again with exactly
        // the cap, which takes the else branch. For example, 12 pasted characters become the first
        // 10, the counter shows 10/10 and a toast appears.
        mThemeWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > THEME_MAX_NUM) {
                    CharSequence newText = s.subSequence(0, THEME_MAX_NUM);
                    mFqZhuti.setText(newText);
                    Selection.setSelection(mFqZhuti.getText(), THEME_MAX_NUM);
                    mFqZhuNum.setText(THEME_MAX_NUM + "/" + THEME_MAX_NUM);
                    Toast.makeText(mContext, R.string.create_theme_max_hint, Toast.LENGTH_SHORT).show();
                } else {
                    mFqZhuNum.setText(s.length() + "/" + THEME_MAX_NUM);
                }
            }

            public void afterTextChanged(Editable s) {
                // The flag is true for any non-empty theme, and updateActivieView refreshes the
                // icon and submit state.
                if (s.length() > 0) {
                    mThemeFlag = true;
                } else {
                    mThemeFlag = false;
                }
                updateActivieView();
            }
        };

        // Same scheme as the theme watcher, with a cap of THEME_EXT_MAX_NUM characters and its own
        // counter.
        mNoteWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > THEME_EXT_MAX_NUM) {
                    CharSequence newText = s.subSequence(0, THEME_EXT_MAX_NUM);
                    mFqNote.setText(newText);
                    Selection.setSelection(mFqNote.getText(), THEME_EXT_MAX_NUM);
                    mFqZhuNoteNum.setText(THEME_EXT_MAX_NUM + "/" + THEME_EXT_MAX_NUM);
                    Toast.makeText(mContext, R.string.create_note_max_hint, Toast.LENGTH_SHORT).show();
                } else {
                    mFqZhuNoteNum.setText(s.length() + "/" + THEME_EXT_MAX_NUM);
                }
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mNoteFlag = true;
                } else {
                    mNoteFlag = false;
                }
                updateActivieView();
            }
        };
    }

    /**
     * Stores the picked date, validates it together with the current mHour and mMinute, and
     * applies it only if it passes.
     */
    class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // On rejection checkTimeValid has already shown a toast, and mCalendar and the label
            // keep the earlier date.
            if (!checkTimeValid()) {
                return;
            }
            // Only the date parts change. The hour and minute in mCalendar stay from the last
            // accepted time.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dateText = Utils.getInstance().getYearMonthDayStr(mYear, (monthOfYear + 1), mDay);
            mFqStartDate.setText(dateText);
            mYearFlag = true;

            updateActivieView();
        }
    }

    /**
     * Same flow as DateListener, for the hour and minute, validated against the stored date
     * fields.
     */
    class TimeListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            if (!checkTimeValid()) {
                return;
            }

            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendar.set(Calendar.MINUTE, minute);
            String timeText = Utils.getInstance().getHourMinuteStr(hourOfDay, minute);
            mFqStartTime.setText(timeText);
            mHourFlag = true;

            updateActivieView();
        }
    }

    /**
     * The icons and submit follow the flags both ways.
     */
    private void updateActivieView() {
        mFqThemeIcon.setActivated(mThemeFlag);
        mFqNoteIcon.setActivated(mNoteFlag);
        // The time icon needs both a date and a time.
        mFqTimeIcon.setActivated(mYearFlag && mHourFlag);
        mFqSubmit.setActivated(mThemeFlag && mNoteFlag && mYearFlag && mHourFlag && mBookFlag);
    }

    /**
     * Returns 0 when the calendar write permission is held. Returns -1 when the check throws or no
     * request is wanted. Returns 1 when a request was started, whose answer comes to
     * onRequestPermissionsResult with code 55.
     */
    public int checkCalendarPermission(boolean isNeedRequest) {
        int retCode;
        try {
            retCode = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }

        if (PackageManager.PERMISSION_GRANTED == retCode) {
            return 0;
        }

        if (isNeedRequest == false) {
            return -1;
        }
        // Asks for both read and write. Code 55 ties the answer to the handler below.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 55);
        return 1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The entry is inserted only if every result is granted. An empty grantResults array
        // leaves isGranted true.
        if (55 == requestCode) {
            boolean isGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    isGranted = false;
                }
            }

            if (isGranted) {
                calendarController.insertCalendar();
            }
            // The meet already exists, so the screen finishes with result 3 whether or not
            // permission was granted.
            setResult(3);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CreateMessageEvent event) {
        // Every event type turns submit back on so the form can be sent again.
        if (event.mType == "event_create_meet_finish") {
            mFqSubmit.setActivated(true);
            // The calendar item takes the book name, the theme text as it is now and the accepted
            // start time.
            HomeTalkBaseData item = new HomeTalkBaseData();
            item.setBookName(mBookName);
            item.setTheme(mFqZhuti.getText().toString());
            item.setStime(mCalendar.getTimeInMillis());
            calendarController.setTalkItem(item);
            // With code 1 the screen stays open until onRequestPermissionsResult inserts the entry
            // and finishes.
            int retCode = checkCalendarPermission(true);
            Log.i("xiangshuyan", "retCode = " + retCode);
            if (0 == retCode) {
                calendarController.insertCalendar();
                Log.i("xiangshuyan", "before finish");
                setResult(3);
                finish();
            } else if (-1 == retCode) {
                setResult(3);
                finish();
            }
        } else if (event.mType == "event_create_meet_exceed") {
            mFqSubmit.setActivated(true);
            // The limit is shown in a toast, and the form stays open.
            Toast.makeText(this, R.string.crate_exceed_max_num, Toast.LENGTH_LONG).show();
        } else if (event.mType == "event_create_meet_fail") {
            mFqSubmit.setActivated(true);
        }
    }

    @Override
    protected void onStart() {
        // Registered from the first start until destroy, so a result that comes while the screen
        // is stopped is still delivered here.
        super.onStart();
        EventBus bus = EventBus.getDefault();
        // onStart runs each time the screen returns, and the guard keeps it from registering
        // twice.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus bus = EventBus.getDefault();
        // The matching unregister, so that events are not delivered after destroy.
        bus.unregister(this);
    }
}
