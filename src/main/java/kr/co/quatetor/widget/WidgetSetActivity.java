/*
 * Shows the settings screen for one home-screen widget, identified by the widget id and type that
 * onCreate reads from the launching intent. onCreate also ties the refresh-interval spinner to an
 * index stored through PrefHandler. The shared onClick listener handles four buttons: open the
 * current-weather screen, send an update broadcast to the provider class for the type, toast the
 * announcement time for the widget's stored location, or pass the id and type on to
 * WidgetTownActivity. Every button path except the time toast finishes the activity, and onPause
 * finishes it too, so each visit starts from a fresh onCreate with the launching intent's extras.
 */
package kr.co.quatetor.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import kr.co.quatetor.activity.NowWeatherActivity;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.helper.WeeklyForecastHelper;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.PrefHandler;
import kr.co.drataro.mcat.app.android.R;

/**
 * 위젯 설정 화면
 */
public class WidgetSetActivity extends Activity {

    public String LOG_TAG = "KMA " + getClass().getName();
    private PrefHandler pref;
    /**
     * Widget type, expected to be 1 to 7, chooses both the provider class to notify and where the
     * announcement time comes from; it is 0 when the intent has no "appWidgetType" extra, and 0
     * matches no case.
     */
    private int appWidgetType;
    /**
     * Id of the widget being configured, used as the key for its stored location and passed on in
     * every broadcast and intent; it is 0 when the extra is absent.
     */
    private int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_setting);

        // 설정 정보 초기화
        pref = PrefHandler.getInstance(getBaseContext());

        Intent intent = new Intent("kr.co.quatetor.activity");
        sendBroadcast(intent);

        // 위젯 아이디, 타입 설정
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        appWidgetType = getIntent().getIntExtra("appWidgetType", 0);
        Log.e(LOG_TAG, "appWidgetId = " + appWidgetId);
        Log.e(LOG_TAG, "appWidgetType = " + appWidgetType);

        // 화면 UI 초기화
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.getWidthPixel(getBaseContext(), getResources().getInteger(R.integer.textSize30)));

        ImageButton btnWidget1 = (ImageButton) findViewById(R.id.btnWidget1);
        btnWidget1.setOnClickListener(onClick);

        ImageButton btnWidget2 = (ImageButton) findViewById(R.id.btnWidget2);
        btnWidget2.setOnClickListener(onClick);

        ImageButton btnWidget3 = (ImageButton) findViewById(R.id.btnWidget3);
        btnWidget3.setOnClickListener(onClick);

        ImageButton btnWidget4 = (ImageButton) findViewById(R.id.btnWidget4);
        btnWidget4.setOnClickListener(onClick);

        // 스피너 초기화
        int intervalIndex = pref.getRefreshInterval();

        Spinner itvSpinner = (Spinner) findViewById(R.id.itvspinner);
        ArrayAdapter<?> adt = ArrayAdapter.createFromResource(this, R.array.widget_refresh_interval_names,
                R.layout.widget_setting_simple_spinner_item);
        adt.setDropDownViewResource(R.layout.widget_setting_simple_spinner_dropdown_item);
        itvSpinner.setAdapter(adt);

        final int[] intervals = getResources().getIntArray(R.array.widget_refresh_interval_values);
        // The stored index must address the values array, so an index at or past its end, or a
        // negative one, is reset to 0 and written back; with four values, a stored 4 becomes 0
        // before the spinner selection is set.
        if (intervals.length <= intervalIndex || intervalIndex < 0) {
            intervalIndex = 0;
            pref.setRefreshInterval(intervalIndex);
        }

        itvSpinner.setSelection(intervalIndex);
        Log.e(LOG_TAG, "interval Index :" + intervalIndex);

        itvSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only positions that exist in the values array are stored, which keeps the saved
                // index usable even if the names array shown by the adapter has more entries than
                // the values array.
                if (pos < intervals.length) {
                    pref.setRefreshInterval(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing whenever the screen leaves the foreground keeps it out of the back stack, so
        // coming back needs a new launch with the id and type extras, as WidgetTownActivity does
        // on cancel.
        finish();
    }

    /**
     * 클릭 이벤트 핸들러
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnWidget1) {
                //현재날씨 화면으로 이동
                startActivity(new Intent(WidgetSetActivity.this, NowWeatherActivity.class));
                finish();
            } else if (v.getId() == R.id.btnWidget2) {
                //위젯 갱신 요청
                Class<?> tagetClass = null;
                // Maps types 1 to 7 onto WidgetProvider1 to WidgetProvider7; any other type leaves
                // the target null, so the screen just closes without a broadcast.
                switch (appWidgetType) {
                    case 1:
                        tagetClass = WidgetProvider1.class;
                        break;
                    case 2:
                        tagetClass = WidgetProvider2.class;
                        break;
                    case 3:
                        tagetClass = WidgetProvider3.class;
                        break;
                    case 4:
                        tagetClass = WidgetProvider4.class;
                        break;
                    case 5:
                        tagetClass = WidgetProvider5.class;
                        break;
                    case 6:
                        tagetClass = WidgetProvider6.class;
                        break;
                    case 7:
                        tagetClass = WidgetProvider7.class;
                        break;
                }
                if (tagetClass != null) {
                    // The explicit provider class, the custom update action and the widget id
                    // together address the request to that provider and to this single widget.
                    Intent intent = new Intent(WidgetSetActivity.this, tagetClass);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    intent.setAction("kr.co.quatetor.app.APPWIDGET_UPDATE");
                    sendBroadcast(intent);
                    finish();
                } else {
                    finish();
                }

            } else if (v.getId() == R.id.btnWidget3) {
                //발표시각
                LocationDTO local = pref.getWidgetLocal(appWidgetId);
                String time = "";
                Date tmDate;
                //위젯별로 발표시각이 다름
                switch (appWidgetType) {
                    case 1:
                        // The helper's tm string is parsed as yyyyMMddHHmm, then 60 * 30 * 1000 =
                        // 1,800,000 ms, or 30 minutes, is added before formatting, so a tm ending
                        // in 1400 is shown as 14시30분; types 1, 2, 5 and 7 read tm from
                        // getNowWeather.
                        tmDate = AppUtils.getDate(NowWeatherHelper.getInstance(getBaseContext()).getNowWeather(local).getTm(), "yyyyMMddHHmm");
                        tmDate.setTime(tmDate.getTime() + (60 * 30 * 1000));
                        time = AppUtils.getDateFormat(tmDate, "yyyy년MM월dd일 HH시mm분");
                        break;
                    case 2:
                        tmDate = AppUtils.getDate(NowWeatherHelper.getInstance(getBaseContext()).getNowWeather(local).getTm(), "yyyyMMddHHmm");
                        tmDate.setTime(tmDate.getTime() + (60 * 30 * 1000));
                        time = AppUtils.getDateFormat(tmDate, "yyyy년MM월dd일 HH시mm분");
                        break;
                    case 3:
                        // Types 3 and 4 take the tm from getTimeWeatherTm instead, with the same
                        // 30-minute shift.
                        tmDate = AppUtils.getDate(NowWeatherHelper.getInstance(getBaseContext()).getTimeWeatherTm(local).getTm(), "yyyyMMddHHmm");
                        tmDate.setTime(tmDate.getTime() + (60 * 30 * 1000));
                        time = AppUtils.getDateFormat(tmDate, "yyyy년MM월dd일 HH시mm분");
                        break;
                    case 4:
                        tmDate = AppUtils.getDate(NowWeatherHelper.getInstance(getBaseContext()).getTimeWeatherTm(local).getTm(), "yyyyMMddHHmm");
                        tmDate.setTime(tmDate.getTime() + (60 * 30 * 1000));
                        time = AppUtils.getDateFormat(tmDate, "yyyy년MM월dd일 HH시mm분");
                        break;
                    case 5:
                        tmDate = AppUtils.getDate(NowWeatherHelper.getInstance(getBaseContext()).getNowWeather(local).getTm(), "yyyyMMddHHmm");
                        tmDate.setTime(tmDate.getTime() + (60 * 30 * 1000));
                        time = AppUtils.getDateFormat(tmDate, "yyyy년MM월dd일 HH시mm분");
                        break;
                    case 6: //주간 발표시각
                        // The time is known only after the helper has read the file, as in WidgetProvider6.
                        WeeklyForecastHelper weeklyHelper = WeeklyForecastHelper.getInstance(getBaseContext());
                        weeklyHelper.getWeeklyInfo(local);
                        time = weeklyHelper.getWeeklyTm("yyyy년MM월dd일 HH시mm분");
                        break;
                    case 7:
                        tmDate = AppUtils.getDate(NowWeatherHelper.getInstance(getBaseContext()).getNowWeather(local).getTm(), "yyyyMMddHHmm");
                        tmDate.setTime(tmDate.getTime() + (60 * 30 * 1000));
                        time = AppUtils.getDateFormat(tmDate, "yyyy년MM월dd일 HH시mm분");
                        break;
                }

                // A type outside 1 to 7 leaves time empty, so the toast shows only the label;
                // unlike the other buttons, this one leaves the activity open.
                Toast.makeText(getBaseContext(), "발표시간 : " + time, Toast.LENGTH_SHORT).show();
            } else if (v.getId() == R.id.btnWidget4) {
                //지역설정
                Intent intent = new Intent(WidgetSetActivity.this, WidgetTownActivity.class);
                // Both id and type are forwarded because WidgetTownActivity needs them to store
                // the location under the right widget and to pick the provider to notify.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("appWidgetType", appWidgetType);
                startActivity(intent);
                finish();
            }
        }
    };

}
