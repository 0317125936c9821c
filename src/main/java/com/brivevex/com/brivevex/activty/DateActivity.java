/*
 * Lets the user pick a service appointment: one of seven consecutive days and one of 21 half-hour
 * start times, with each slot's end time derived from a duration passed in the Intent. onCreate
 * builds the views, the day grid and the time grid, then fetches the schedule from the server,
 * whose per-day lists mark slots as full. The day index, current date and weekday label are shared
 * state, updated by day taps, horizontal flings over the time grid and upData, which rebuilds the
 * slots for that day. Choosing a free slot returns the formatted appointment through setResult and
 * closes the activity.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.ChooseDateAdapter;
import com.brivevex.com.brivevex.adapter.ChooseTimeAdapter;
import com.brivevex.com.brivevex.bean.ChooseWeek;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.SpecialCalendar;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.LineGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the touch and gesture listener interfaces itself so the time grid can pass its
 * touches to the activity's GestureDetector, which turns horizontal flings into day changes.
 */
public class DateActivity extends BaseActivity implements View.OnTouchListener,
        GestureDetector.OnGestureListener {

    private ChooseDateAdapter adapter;
    private ChooseTimeAdapter timeAdapter;
    private GridView gv_choose_date;
    private LineGridView gv_show_everyday_time;

    /**
     * Start times from 08:00 to 18:00 every 30 minutes; a slot's position in this array is also
     * the slot index the server sends in ScheduList and the index stored in the "position" result
     * extra.
     */
    private String[] mStrTime = new String[]{"08:00", "08:30", "09:00", "09:30",
            "10:00", "10:30", "11:00", "11:30", "12:00", "12:30",
            "13:00", "13:30", "14:00", "14:30", "15:00", "15:30",
            "16:00", "16:30", "17:00", "17:30", "18:00",};
    /**
     * Seven day cells, built by initData; a cell's position is the day index used with sc.getDate
     * and the schedule array.
     */
    private ArrayList<ChooseWeek> Datelist;
    private GestureDetector detector;
    public String week;
    private String currentDate;
    /**
     * Service duration in hours from the "time" extra, added to each start time to get the end
     * time; forced to 0 when Type is 2.
     */
    private double t;
    private SpecialCalendar sc;
    private int selectPostion = 0;
    /**
     * End times, parallel to timelist; each setTimeList call appends 21 entries.
     */
    ArrayList<String> dateList = new ArrayList<String>();
    /**
     * Time-slot cells: getWeek holds the start time, getDate the end time, and isFull whether the
     * server marked the slot as taken.
     */
    ArrayList<ChooseWeek> timelist = new ArrayList<ChooseWeek>();
    /**
     * Selected day, 0 to 6, shared by day taps, flings and the schedule response.
     */
    private int index = 0;
    private String ChannelName;
    private String ChanneCode;
    /**
     * Last schedule response, kept so upData can mark full slots for any day without another
     * request.
     */
    private JSONArray object;
    private int type;
    /**
     * Result code the caller receives with the chosen appointment.
     */
    public static final int RESULT_CODE = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_data);
        type = getIntent().getIntExtra("Type", 0);
        // Order matters: initViews sets sc, t and ChannelName, which initData needs to build both
        // grids, and the adapters must exist before the listeners or the schedule response call
        // notifyDataSetChanged.
        initViews();
        initData();
        initListener();
        DynamicSetting();
        GetSchedule();


    }

    private void GetSchedule() {
        // Duration, channel code and city go in the query string, so the duration appears as a
        // double, e.g. timeSize=1.5.
        StringRequest getProductRequest = new StringRequest(Request.Method.GET,
                "http://203.0.113.10/api/repairlockorder/GetSchedule?timeSize=" + t + "&channelCode=" + ChanneCode
                        + "&cityId=" + MyApplication.CityID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                // Kept in the field even when the current day has no entry, so
                                // later day changes can read it.
                                object = new JSONArray(response);
                                JSONArray mTimeList = null;
                                if (object != null) {
                                    // The first response fills in the day shown when it arrives:
                                    // day 0, or the day tapped or swiped to before it came.
                                    JSONObject ob = object.optJSONObject(index);
                                    if (ob != null) {
                                        mTimeList = ob.optJSONArray("ScheduList");
                                    }
                                }
                                // entries are indexes of time slots that are already full
                                if (mTimeList != null && mTimeList.length() != 0) {
                                    for (int i = 0; i < mTimeList.length(); i++) {
                                        try {
                                            int slot = mTimeList.getInt(i);
                                            if (slot >= 0 && slot < timelist.size()) {
                                                timelist.get(slot).setFull(true);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                // Not reached when the response fails to parse, so the grid then
                                // keeps every slot free.
                                timeAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only reported as a toast; the grid stays with all
                // slots free.
                Failure failure = new Failure(error, DateActivity.this);
                failure.toastData(error, DateActivity.this);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                return map;
            }
        };
        // The tag lets the shared queue cancel this request by name.
        getProductRequest.setTag("ADVENT_GETSMLPRODUCT");
        MyApplication.getHttpQueue().add(getProductRequest);
    }

    private void initListener() {
        // 实现GridView的单机事件
        gv_choose_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping a day updates the label, date and index before upData rebuilds the
                // slots, since the selection result reads all three.
                week = Datelist.get(position).getWeek();
                currentDate = sc.getDate(position);
                index = position;
                upData(position);

            }
        });
        gv_show_everyday_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Full slots only show a toast and the activity stays open.
                if (timelist.get(position).isFull()) {
                    toast(DateActivity.this, getString(R.string.placeorder_full));
                } else {
                    Intent intent = new Intent();
                    String time = mStrTime[position];
                    // For the daily cleaning channel the end time is appended, e.g. with t = 1.5
                    // the 08:30 slot gives "...08:30-10:00".
                    if (TextUtils.equals(ChannelName, getString(R.string.daily_cleaning))) {
                        intent.putExtra("AppointmentDate", currentDate + "(" + week + ")" + time + "-" + dateList.get(position));
                    } else {
                        intent.putExtra("AppointmentDate", currentDate + "(" + week + ")" + time);
                    }
                    // Sends the date and the slot index joined by '|', so the caller can tell
                    // which slot of which day was picked.
                    intent.putExtra("position", currentDate + '|' + position);

                    setResult(RESULT_CODE, intent);
                    finish();

                }
            }
        });
        btnBaseLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.linear_date);
        // A stored background picture, if set and loadable, replaces the layout's background;
        // otherwise the layout keeps its own.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // setBackground is used on newer releases; older ones use the deprecated
                // setBackgroundDrawable, hence the NewApi suppression.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void initData() {
        Datelist = new ArrayList<>();
        // Day offsets 0 to 6 from the calendar fill the date number and the weekday label of each
        // cell.
        for (int i = 0; i < 7; i++) {
            ChooseWeek week1 = new ChooseWeek();
            week1.setDate(String.valueOf(sc.getDayOfMonth(i)));
            week1.setWeek(getDayInWeek(sc.getWeekDay(i)));
            Datelist.add(week1);
        }
        adapter = new ChooseDateAdapter(this, Datelist);
        gv_choose_date.setAdapter(adapter);
        gv_choose_date.setSelection(selectPostion);
        //每天时间段
        setTimeList();
        timeAdapter = new ChooseTimeAdapter(this, timelist, ChannelName);
        gv_show_everyday_time.setAdapter(timeAdapter);
        // Starts on the first day; index is still 0 here.
        currentDate = sc.getDate(index);
    }

    private void setTimeList() {
        // Builds one free slot per start time and computes its end time by adding t to the start
        // hour and minutes.
        for (int i = 0; i < mStrTime.length; i++) {
            ChooseWeek c = new ChooseWeek();
            c.setWeek(mStrTime[i]);
            c.setFull(false);
            String[] time = mStrTime[i].split(":");
            // Splits the duration's decimal text into whole hours and the digit after the point,
            // e.g. 1.5 gives "1" and "5", and 2.0 gives "2" and "0".
            String[] ti = String.valueOf(t).split("\\.");
            String date;
            if (ti.length != 1 && ti.length != 0) {
                // A ":30" start plus a half-hour duration rolls over to the next full hour: 08:30
                // with t = 1.5 gives 8 + 1 + 1 = 10, so "10:00".
                if (TextUtils.equals(time[1], "30") && TextUtils.equals(ti[1], "5")) {
                    date = String.valueOf(Integer.valueOf(time[0]) + Integer.valueOf(ti[0]) + 1) + ":00";
                } else if (TextUtils.equals(time[1], "30") && !TextUtils.equals(ti[1], "5")) {
                    date = String.valueOf(Integer.valueOf(time[0]) + Integer.valueOf(ti[0])) + ":30";
                } else if (!TextUtils.equals(time[1], "30") && TextUtils.equals(ti[1], "5")) {
                    // A full-hour start plus a half-hour duration ends on the half hour: 09:00
                    // with t = 1.5 gives "10:30"; hours are not zero-padded, so 08:00 gives
                    // "9:30".
                    date = String.valueOf(Integer.valueOf(time[0]) + Integer.valueOf(ti[0])) + ":30";
                } else {
                    date = String.valueOf(Integer.valueOf(time[0]) + Integer.valueOf(ti[0])) + ":00";

                }
            } else {
                // Keeps the start's minutes and only adds whole hours.
                date = String.valueOf(Integer.valueOf(time[0]) + Integer.valueOf(ti[0])) + ":" + time[1];

            }
            dateList.add(date);
            c.setDate(date);
            timelist.add(c);
        }

    }

    private void initViews() {
        detector = new GestureDetector(this);
        tvBaseTitle.setText(getString(R.string.choose_time));
        sc = new SpecialCalendar();
        // Initial weekday label for day 0, matching the starting index.
        week = getDayInWeek(sc.getWeekDay(0));
        t = getIntent().getDoubleExtra("time", 0);
        // Type 2 uses a zero duration, so each end time equals the start time without padding,
        // e.g. "8:00".
        if (type == 2) {
            t = 0;
        }
        ChannelName = getIntent().getStringExtra("ChannelName");
        ChanneCode = getIntent().getStringExtra("ChanneCode");
        gv_choose_date = (GridView) findViewById(R.id.gv_choose_date);
        gv_show_everyday_time = (LineGridView) findViewById(R.id.gv_show_everyday_time);
        // Only the time grid forwards touches to the gesture detector, so flings over it change
        // the day.
        gv_show_everyday_time.setOnTouchListener(this);
    }


    /**
     * Maps a 1-to-7 weekday number, in java.util.Calendar's DAY_OF_WEEK order, to a label: 1 gives
     * the weekend string and 2 to 7 give Monday to Saturday; any other value returns null.
     */
    public String getDayInWeek(int wek) {
        String week = null;
        switch (wek) {
            case 1:
                week = getString(R.string.weekend);
                break;
            case 2:
                week = getString(R.string.Monday);
                break;
            case 3:
                week = getString(R.string.Tuesday);
                break;
            case 4:
                week = getString(R.string.Wednesday);
                break;
            case 5:
                week = getString(R.string.Thursday);
                break;
            case 6:
                week = getString(R.string.Friday);
                break;
            case 7:
                week = getString(R.string.Saturday);
                break;

        }
        return week;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whatever the detector returns, so taps that are not flings fall through and the
        // grid's item clicks still work.
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean issign = false;
        // A right-to-left fling of more than 200 pixels moves to the next day, e.g. from x = 600
        // to x = 300 is 300 pixels; the horizontal speed must also exceed the vertical velocity.
        if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > velocityY) {
            // At the last day the index stays at 6 and only the date is refreshed, with no
            // animation or rebuild.
            if (index == 6) {
                index = 6;
                currentDate = sc.getDate(index);
            } else {
                index++;
                currentDate = sc.getDate(index);
                week = Datelist.get(index).getWeek();
                gv_show_everyday_time.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                upData(index);
            }
            issign = true;
        } else if (e1.getX() - e2.getX() < -200 && Math.abs(velocityX) > velocityY) {
            if (index == 0) {
                index = 0;
                currentDate = sc.getDate(index);
            } else {
                index--;
                currentDate = sc.getDate(index);
                week = Datelist.get(index).getWeek();
                gv_show_everyday_time.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                upData(index);
            }
            issign = true;
        }
        // True whenever a swipe distance is reached, even at either end, so the event is consumed.
        return issign;
    }

    /**
     * Rebuilds the slot list for the given day from scratch, so full marks from the previous day
     * do not remain, then marks that day's full slots from the stored response.
     */
    private void upData(int index) {

        JSONArray mTimeList = null;
        if (object != null) {
            JSONObject ob = object.optJSONObject(index);
            if (ob != null) {
                mTimeList = ob.optJSONArray("ScheduList");
            }
        }

        timelist.clear();
        setTimeList();
        if (mTimeList != null && mTimeList.length() != 0) {
            for (int i = 0; i < mTimeList.length(); i++) {
                try {
                    int slot = mTimeList.getInt(i);
                    if (slot >= 0 && slot < timelist.size()) {
                        timelist.get(slot).setFull(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        timeAdapter.notifyDataSetChanged();
        // Keeps the day grid's highlight and selectPostion in step with the day now shown.
        selectPostion = index;
        adapter.setSeclection(index);
        adapter.notifyDataSetChanged();

    }
}
