/*
 * Lets the user choose which saved location a widget shows. onCreate reads the widget id and type
 * from the launching intent and wires up the list and buttons. onResume refills the adapter from
 * PrefHandler's location list, with the widget's current code marked. Confirming stores the chosen
 * code under the widget id and sends an update broadcast to the provider class for the type.
 * Cancel relaunches WidgetSetActivity with the same id and type, and the settings button opens
 * SettingActivity.
 */
package kr.co.quatetor.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.quatetor.activity.SettingActivity;
import kr.co.quatetor.adapter.WidgetTownAdapter;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.StringUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * 위젯 지역 설정 화면 
 */
public class WidgetTownActivity extends Activity {

	public String LOG_TAG = "KMA " + getClass().getName();
    private WidgetTownAdapter adapter;
    private PrefHandler pref;
    private int appWidgetType;
    private int appWidgetId;

    /**
     * Location code currently stored for this widget, reloaded on each resume and compared with
     * the selection on confirm, so an unchanged choice is not written again.
     */
    private String widgetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_town);

		// 위젯 아이디, 타입 설정
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        appWidgetType = getIntent().getIntExtra("appWidgetType", 0);

        Log.e(LOG_TAG, "appWidgetId = " + appWidgetId);

		// 설정 정보 초기화
        pref = PrefHandler.getInstance(getBaseContext());

        adapter = new WidgetTownAdapter(getBaseContext(), 85, 25);

        // 화면 UI 초기화
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.getWidthPixel(getBaseContext(), getResources().getInteger(R.integer.textSize30)));

        ListView localList = (ListView)findViewById(R.id.localList);
        // Single choice mode allows at most one checked row, the one whose code the adapter
        // reports on confirm.
        localList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A transparent cache color hint keeps the list background visible while scrolling.
        localList.setCacheColorHint(Color.TRANSPARENT);
        localList.setAdapter(adapter);

        Button btnSetting = (Button)findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(onClick);

        Button btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(onClick);

        Button btnCancle = (Button)findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(onClick);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the list and the marked location each
        // time the screen comes back to the foreground.
        widgetCode = pref.getWidgetCode(appWidgetId, false);
        adapter.addList(pref.getLocalList(false), widgetCode);

    }

    /**
     * 클릭 이벤트 핸들러
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnOk) {
                String localCode = adapter.getLocalCode();
                // With no row chosen, the screen stays open and shows a prompt instead of saving.
                if (StringUtil.isEmpty(localCode)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.msgWidgetLocal), Toast.LENGTH_SHORT).show();
                } else {
                    if (!widgetCode.equals(localCode)) {
                        widgetCode = localCode;
                        pref.setWidgetCode(appWidgetId, localCode);
                    }

                    Class<?> tagetClass = null;
                    // Uses the same type-to-provider mapping as WidgetSetActivity: types 1 to 7
                    // select WidgetProvider1 to WidgetProvider7, and any other type only closes
                    // the screen.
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
                        Intent intent = new Intent(WidgetTownActivity.this, tagetClass);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        intent.setAction("kr.co.quatetor.app.APPWIDGET_UPDATE");
                        // The code is saved before this broadcast is sent, so the update request
                        // comes after the new location setting.
                        sendBroadcast(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            } else if (v.getId() == R.id.btnCancle) {
                // The settings screen goes on working on this widget.
                Intent intent = new Intent(WidgetTownActivity.this, WidgetSetActivity.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("appWidgetType", appWidgetType);
                startActivity(intent);
                finish();
            } else if (v.getId() == R.id.btnSetting) {
                // Opens the app settings and closes this screen, leaving the widget's location
                // unchanged.
                startActivity(new Intent(WidgetTownActivity.this, SettingActivity.class));
                finish();
            }
        }

    };

}
