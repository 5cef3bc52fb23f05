/*
 * Collects a form's theme, start date and time, user limit and note, and sends them as an
 * asynchronous GET request with action "create" to the "launch" endpoint. The date and time picker
 * listeners write each choice into a shared Calendar. The submit click reads that Calendar's
 * millisecond value, so the start time is whatever was picked before the click. On a reply the
 * class posts an event that switches the home module, and on failure it reports the exception.
 */
package com.velmezo.cn.create;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velmezo.cn.R;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseModule;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.ParentInterface;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance is both the click listener and the OkHttp callback, so the submit click and its
 * network reply are handled by the same object.
 */
public class CreateDelegate extends BaseModule implements View.OnClickListener, Callback {
    private View mFqLayout;
    private EditText mFqZhuti;
    private TextView mFqStartDate;
    private TextView mFqStartTime;
    private EditText mFqNumber;
    private EditText mFqNote;
    private TextView mFqSubmit;

    private View mFqDateLayout;
    private View mFqTimeLayout;

    private DatePickerDialog mFqDatePickerDialog;
    private TimePickerDialog mFqTimePickerDialog;

    private ParentInterface mParent;

    /**
     * The Calendar is the only source of the stime parameter. mYear through mMinute copy the
     * picked values, but onClick does not read them.
     */
    private Calendar mCalendar;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    public CreateDelegate(Context context) {
        super(context);
    }

    private void initDebugData() {
        mFqZhuti.setText("活着读书讨论会");
        mFqStartTime.setText("2019122500");
        mFqNumber.setText("5");
        mFqNote.setText("无备注");
    }

    @Override
    public void onCreate(Activity activity, ParentInterface parent) {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mFqSubmit) {
            // The endpoint URL is built here, and the encoded form fields are appended to it at
            // the request below.
            String fqUrl = Utils.getInstance().getApiCommonPart() +
                    "launch" +
                    Utils.getInstance().getApiCommonParams();
            Map<String, String> dataParams = new HashMap<>();
            dataParams.put("max_user_num", mFqNumber.getText().toString());
            dataParams.put("theme", mFqZhuti.getText().toString());
            dataParams.put("note", mFqNote.getText().toString());
            // The start is sent as epoch milliseconds. Only year, month, day, hour and minute are
            // ever set, so seconds and milliseconds keep the Calendar's earlier values.
            dataParams.put("stime", Long.toString(mCalendar.getTimeInMillis()));
            dataParams.put("action", "create");
            String dataParamStr = Utils.getInstance().getQueryStr(dataParams);

            NetController.getInstance().AsynGet(fqUrl + dataParamStr, this);
        } else if (v.getId() == R.id.mFqStartDate) {
            mFqDatePickerDialog.show();
        } else if (v.getId() == R.id.mFqStartTime) {
            mFqTimePickerDialog.show();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The error goes to the reporting controller, and no event is posted, so the home module
        // stays where it is.
        YoumenController.getInstance().reportErr(mContext, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any non-null response posts the change event, whatever its HTTP status. Closing the
        // response afterwards releases its body and connection.
        if (response != null) {
            EventBus.getDefault().post(new MessageEvent("event_home_module_change", 0));
            response.close();
        }
    }

    class DateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            // monthOfYear starts at 0, which matches Calendar.MONTH, so it is stored unchanged.
            // For example, December arrives as 11.
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The text takes the month counting from 1 (as CreateMeetActivity passes it), so
            // December shows as 12.
            String yearMonthDayStr = Utils.getInstance().getYearMonthDayStr(year, monthOfYear + 1, dayOfMonth);
            mFqStartDate.setText(yearMonthDayStr);
        }
    }

    class TimeListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            mHour = hourOfDay;
            mMinute = minuteOfHour;

            // HOUR_OF_DAY takes the picker's 0–23 hour directly, so 9 PM is stored as 21 with no
            // AM/PM handling.
            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendar.set(Calendar.MINUTE, minuteOfHour);;

            String hourMinuteStr = Utils.getInstance().getHourMinuteStr(hourOfDay, minuteOfHour);
            mFqStartTime.setText(hourMinuteStr);
        }
    }
}
