/*
 * Shows and edits a factory's availability through a free/busy switch, a has-truck switch and a
 * date from which the factory is free. init() fills the widgets from values kept in AppConfig and
 * only then attaches the listeners. Each listener checks the network, sends the change through
 * FactoryApi with the local access token, and on success writes the new value back to AppConfig
 * and updates the labels. A change made offline or rejected by the server is undone through
 * revertSwitch, which mutes the listener so the undo sends no request. The factory type read in
 * onCreate decides which of the two status layouts is hidden.
 */
package com.dorlerio.dorlerio.user.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.utils.DateUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import cz.msebera.android.httpclient.Header;

/**
 * Implements both picker callbacks so the activity can pass itself to
 * DatePickerDialog.newInstance; only onDateSet does any work.
 */
public class SetFactoryStatusActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    public static String TYPE = "type";
    /**
     * Factory type values compared with AppConfig.getFactoryType in onCreate; cut and nail share
     * the nail/cut layout, while progress has its own.
     */
    public static final String progresstype = "1";
    public static final String cuttype = "2";
    public static final String nailtype = "3";
    String factorytype;
    SwitchCompat activity_setfactorystatus_switch_factoryfree;
    SwitchCompat activity_setfactorystatus_switch_hastruck;
    LinearLayout activity_setfactory_layout_progressstatus;
    RelativeLayout activity_setfactory_layout_nailcutstatus;
    TextView activity_setfactorystatus_textview_factoryfree;
    TextView activity_setfactory_textview_day;
    View activity_setfactory_view_cal;
    /**
     * Day count for the date last chosen in the picker, computed before the request and shown only
     * when the request succeeds.
     */
    String factoryfreetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_factory_status);
        initToolBar();
        initSystemBar();
        // init must run before the visibility lines below, because it assigns the two layout
        // fields they use.
        init();
        factorytype = AppConfig.getFactoryType(SetFactoryStatusActivity.this);
        // A cut or nail factory sees only the nail/cut layout, and a progress factory sees only
        // the progress layout; any other type value hides neither.
        if (factorytype.equals(cuttype) || factorytype.equals(nailtype)) {
            activity_setfactory_layout_progressstatus.setVisibility(View.GONE);
        } else if (factorytype.equals(progresstype)) {
            activity_setfactory_layout_nailcutstatus.setVisibility(View.GONE);
        }
    }

    private void initSystemBar() {
        // The status bar tint is applied only from KitKat (API 19) on; older devices keep the
        // theme's bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {

        // Title display is turned off, and no title text is set on this screen's toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_set_status_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The drawable is put in its arrow state so the navigation icon reads as back; a tap on it
        // arrives as android.R.id.home in onOptionsItemSelected.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home (arrow) item closes the current activity through AppManager, and the item is
        // still passed on to the superclass.
        if (id == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Called by the picker opened in SetFreeTimeListener. Without a network the chosen date is
        // dropped with a toast, and nothing is sent or saved.
        if (!DeviceUtils.isNetConnected(SetFactoryStatusActivity.this)) {
            Toast.makeText(this, "没有可用的网络连接，无法更改", Toast.LENGTH_SHORT).show();
        } else {
            // The picker's month is zero-based, so monthOfYear 0 is written as 1. The parts are
            // not zero-padded, which the yyyy-MM-dd parse still accepts.
            String date = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The parsed date is midnight at the start of the chosen day, while date2 is the
                // current moment.
                Date date1 = format.parse(date);
                Date date2 = new Date();
                Calendar cal1 = new GregorianCalendar();
                Calendar cal2 = new GregorianCalendar();
                cal1.setTime(date2);
                cal2.setTime(date1);
                // Picking today yields today's midnight, which is already before now, so today is
                // rejected with the same toast as past days. Only later days pass the after()
                // test.
                if (date1.before(date2)) {
                    Toast.makeText(this, "请选择今日之后的日期", Toast.LENGTH_SHORT).show();
                } else if (date1.after(date2)) {
                    // The day count is worked out before the request starts, so the callback uses
                    // the value for the chosen date.
                    factoryfreetime = String.valueOf(DateUtils.timeStringToDays(date));
                    // The server receives the date string itself, not the day count. The same date
                    // is stored locally, as the launcher stores the server's, and the day count is
                    // only shown.
                    FactoryApi.setFreeStatus(SetFactoryStatusActivity.this, Token.getLocalAccessToken(SetFactoryStatusActivity.this), date, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Only a 200 response stores the date and shows the day count held in
                            // factoryfreetime.
                            if (statusCode == 200) {
                                Toast.makeText(SetFactoryStatusActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                AppConfig.setFactoryFreeTime(SetFactoryStatusActivity.this, date);
                                activity_setfactory_textview_day.setText(factoryfreetime + "天后空闲");
                                activity_setfactory_textview_day.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // 400 and 401 each get their own login message, and other failure
                            // codes show nothing. On any failure no stored value or label changes.
                            if (statusCode == 400) {
                                Toast.makeText(SetFactoryStatusActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 401) {
                                Toast.makeText(SetFactoryStatusActivity.this, "您长时间未登录，请重新登录", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    // The label is updated only by a successful response.
                }
            } catch (ParseException e) {
                // A date that fails to parse ends the handler with no toast and no request.
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    /**
     * Sets a switch back without triggering its listener. The listener is removed first so
     * setChecked sends no second request, and the given listener is then put back. Callers pass
     * the listener that is already attached.
     */
    private void revertSwitch(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    /**
     * Must run after setContentView, since every view is looked up here.
     */
    public void init() {
        activity_setfactorystatus_switch_factoryfree = (SwitchCompat) findViewById(R.id.activity_setfactorystatus_switch_factoryfree);
        activity_setfactorystatus_switch_hastruck = (SwitchCompat) findViewById(R.id.activity_setfactorystatus_switch_hastruck);
        activity_setfactory_layout_progressstatus = (LinearLayout) findViewById(R.id.activity_setfactory_layout_progressstatus);
        activity_setfactory_layout_nailcutstatus = (RelativeLayout) findViewById(R.id.activity_setfactory_layout_nailcutstatus);
        activity_setfactorystatus_textview_factoryfree = (TextView) findViewById(R.id.activity_setfactorystatus_textview_factoryfree);
        activity_setfactorystatus_textview_factoryfree.setVisibility(View.GONE);
        activity_setfactory_textview_day = (TextView) findViewById(R.id.activity_setfactory_textview_day);
        activity_setfactory_textview_day.setVisibility(View.INVISIBLE);
        activity_setfactory_view_cal = findViewById(R.id.activity_setfactory_view_cal);
        activity_setfactory_view_cal.setOnClickListener(new SetFreeTimeListener());
        activity_setfactorystatus_switch_factoryfree = (SwitchCompat) findViewById(R.id.activity_setfactorystatus_switch_factoryfree);
        // The stored free status picks the switch position. The free value turns it on; the busy
        // value or the text null turns it off with a busy label; a missing value turns it off with
        // the label hidden. Any other string leaves the switch at its layout default and the label
        // hidden.
        if (AppConfig.getFactoryFreeStatus(SetFactoryStatusActivity.this) == null) {
            activity_setfactorystatus_switch_factoryfree.setChecked(false);
            activity_setfactorystatus_textview_factoryfree.setVisibility(View.INVISIBLE);
        } else if (AppConfig.getFactoryFreeStatus(SetFactoryStatusActivity.this).equals("空闲")) {
            activity_setfactorystatus_switch_factoryfree.setChecked(true);
            activity_setfactorystatus_switch_factoryfree.setVisibility(View.VISIBLE);
            activity_setfactorystatus_textview_factoryfree.setText("当前空闲");
            activity_setfactorystatus_textview_factoryfree.setVisibility(View.VISIBLE);
        } else if (AppConfig.getFactoryFreeStatus(SetFactoryStatusActivity.this).equals("忙碌") || AppConfig.getFactoryFreeStatus(SetFactoryStatusActivity.this).equals("null")) {
            activity_setfactorystatus_switch_factoryfree.setChecked(false);
            activity_setfactorystatus_switch_factoryfree.setVisibility(View.VISIBLE);
            activity_setfactorystatus_textview_factoryfree.setText("当前忙碌");
            activity_setfactorystatus_textview_factoryfree.setVisibility(View.VISIBLE);
        }
        activity_setfactorystatus_switch_hastruck = (SwitchCompat) findViewById(R.id.activity_setfactorystatus_switch_hastruck);
        // The truck switch follows the same scheme with the strings true, false and null and a
        // missing value. Only true sets it on; the rest set it off.
        if (AppConfig.getFactoryHasTruck(SetFactoryStatusActivity.this) == null) {
            activity_setfactorystatus_switch_hastruck.setChecked(false);
        } else if (AppConfig.getFactoryHasTruck(SetFactoryStatusActivity.this).equals("true")) {
            activity_setfactorystatus_switch_hastruck.setChecked(true);

        } else if (AppConfig.getFactoryHasTruck(SetFactoryStatusActivity.this).equals("false") || AppConfig.getFactoryHasTruck(SetFactoryStatusActivity.this).equals("null")) {
            activity_setfactorystatus_switch_hastruck.setChecked(false);
        }
        // The listeners are attached only after both switches hold their stored state, so the
        // setChecked calls above send no requests.
        activity_setfactorystatus_switch_factoryfree.setOnCheckedChangeListener(new SetStatusCheckedChangeListener());
        activity_setfactorystatus_switch_hastruck.setOnCheckedChangeListener(new SetHasTruckListener());
        // A missing value or the text null leaves the day label invisible. Otherwise the stored
        // date is turned into a day count, and if that date fails to parse the label also stays
        // invisible.
        if (AppConfig.getFactoryFreeTime(SetFactoryStatusActivity.this) == null || AppConfig.getFactoryFreeTime(SetFactoryStatusActivity.this).equals("null")) {
            activity_setfactory_textview_day.setVisibility(View.INVISIBLE);
        } else {
            if (AppConfig.getFactoryFreeTime(SetFactoryStatusActivity.this) != null) {
                // The stored free date gives the days left as of today.
                try {
                    activity_setfactory_textview_day.setText(DateUtils.timeStringToDays(AppConfig.getFactoryFreeTime(SetFactoryStatusActivity.this)) + "天后空闲");
                    activity_setfactory_textview_day.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the free/busy change for the switch. Until the server answers, the switch shows the
     * new state while the label and AppConfig still hold the old one.
     */
    private class SetStatusCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!DeviceUtils.isNetConnected(SetFactoryStatusActivity.this)) {
                Toast.makeText(SetFactoryStatusActivity.this, "没有可用的网络连接，无法更改状态", Toast.LENGTH_SHORT).show();
                // Offline, the switch goes back to its former position, which is the opposite of
                // isChecked.
                revertSwitch(buttonView, !isChecked, this);
            } else {
                if (!isChecked) {
                    FactoryApi.setFreeStatus(SetFactoryStatusActivity.this, Token.getLocalAccessToken(SetFactoryStatusActivity.this), "忙碌", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Turning busy is stored only on a 200 response.
                            if (statusCode == 200) {
                                AppConfig.setFactoryFreeStatus(SetFactoryStatusActivity.this, "忙碌");
                                activity_setfactorystatus_textview_factoryfree.setText("当前忙碌");
                                activity_setfactorystatus_textview_factoryfree.setVisibility(View.VISIBLE);
                                Toast.makeText(SetFactoryStatusActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Every failure shows the not-logged-in toast whatever the status
                            // code. It then turns the switch back on, since the attempt was to
                            // turn it off.
                            Toast.makeText(SetFactoryStatusActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                            revertSwitch(activity_setfactorystatus_switch_factoryfree, true, SetStatusCheckedChangeListener.this);
                        }
                    });
                } else if (isChecked) {
                    FactoryApi.setFreeStatus(SetFactoryStatusActivity.this, Token.getLocalAccessToken(SetFactoryStatusActivity.this), "空闲", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Turning free is stored on any success callback, with no status
                            // check.
                            AppConfig.setFactoryFreeStatus(SetFactoryStatusActivity.this, "空闲");
                            activity_setfactorystatus_textview_factoryfree.setText("当前空闲");
                            activity_setfactorystatus_textview_factoryfree.setVisibility(View.VISIBLE);
                            Toast.makeText(SetFactoryStatusActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(SetFactoryStatusActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                            // The attempt was to turn the switch on, so a failure turns it back
                            // off.
                            revertSwitch(activity_setfactorystatus_switch_factoryfree, false, SetStatusCheckedChangeListener.this);
                        }
                    });
                }

            }

        }
    }

    /**
     * Sends the has-truck change. The server receives the text true or false, and AppConfig keeps
     * the same text, which matches what init reads back.
     */
    private class SetHasTruckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!DeviceUtils.isNetConnected(SetFactoryStatusActivity.this)) {
                Toast.makeText(SetFactoryStatusActivity.this, "没有可用的网络连接，无法更改", Toast.LENGTH_SHORT).show();
                revertSwitch(buttonView, !isChecked, this);
            } else {
                if (!isChecked) {
                    FactoryApi.changeHasTrunk(SetFactoryStatusActivity.this, Token.getLocalAccessToken(SetFactoryStatusActivity.this), String.valueOf(false), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // As with busy, turning the truck off is stored only on a 200
                            // response.
                            if (statusCode == 200) {
                                AppConfig.setFactoryHasTruck(SetFactoryStatusActivity.this, "false");
                                Toast.makeText(SetFactoryStatusActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (statusCode == 400) {
                                Toast.makeText(SetFactoryStatusActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 401) {
                                Toast.makeText(SetFactoryStatusActivity.this, "您长时间未登录，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                            // Every failure undoes the switch, including codes other than 400 and
                            // 401 that show no toast.
                            revertSwitch(activity_setfactorystatus_switch_hastruck, true, SetHasTruckListener.this);
                        }
                    });
                } else if (isChecked) {
                    FactoryApi.changeHasTrunk(SetFactoryStatusActivity.this, Token.getLocalAccessToken(SetFactoryStatusActivity.this), String.valueOf(true), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Turning the truck on is stored on any success callback.
                            AppConfig.setFactoryHasTruck(SetFactoryStatusActivity.this, "true");
                            Toast.makeText(SetFactoryStatusActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (statusCode == 400) {
                                Toast.makeText(SetFactoryStatusActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 401) {
                                Toast.makeText(SetFactoryStatusActivity.this, "您长时间未登录，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                            revertSwitch(activity_setfactorystatus_switch_hastruck, false, SetHasTruckListener.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the date picker at today's date; the activity itself receives the choice in onDateSet.
     */
    private class SetFreeTimeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Calendar now = Calendar.getInstance();
            DatePickerDialog dpd = DatePickerDialog.newInstance(SetFactoryStatusActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // The dialog is shown through the framework fragment manager returned by
            // getFragmentManager.
            dpd.show(SetFactoryStatusActivity.this.getFragmentManager(), "Datepickerdialog");
        }
    }


}
