/*
 * Lets the user pick one area in three steps (wide region, then city, then dong) and returns its
 * code to the caller. The step field drives both listeners and back handling. At step 1 or 2, a
 * tap records the tapped button's text and tag code and reloads the adapter with the next level's
 * keys, while back undoes one step. The confirm button returns a result only at step 3, once a
 * dong is chosen that WeatherUtils does not report as already registered.
 */
package kr.co.quatetor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.quatetor.adapter.AddressAdapter;
import kr.co.quatetor.parse.AddressMapHelper;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

public class SettingTownActivity extends CommonActivity {

    private AddressAdapter adapter;
    private AddressMapHelper addresshelper;
    private TextView txtWideName, txtCityName, txtDongName;
    private String wideCode, dongCode, cityCode;
    /**
     * 1 while choosing a wide region, 2 a city, 3 a dong; it never goes above 3 or below 1.
     */
    private int step = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "11", R.layout.layout_setting_town);

        addresshelper = AddressMapHelper.getInstance(getBaseContext());
        adapter = new AddressAdapter(getBaseContext(), 59, onClickAddress);
        adapter.addList(addresshelper.getWideKeys());

        ListView listTown = (ListView) findViewById(R.id.listTown);

        listTown.setCacheColorHint(Color.TRANSPARENT);
        listTown.setDividerHeight(0);
        listTown.setAdapter(adapter);
        // Taps are handled by the onClickAddress listener handed to the adapter, not by the
        // ListView itself.
        listTown.setClickable(false);

        txtWideName = (TextView) findViewById(R.id.txtWideName);
        txtCityName = (TextView) findViewById(R.id.txtCityName);
        txtDongName = (TextView) findViewById(R.id.txtDongName);

        Button btnSettingTown = (Button) findViewById(R.id.btnSettingTown);
        btnSettingTown.setOnClickListener(onClickSetting);
    }

    View.OnClickListener onClickAddress = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Button btn = (Button) view;
            switch (step) {
                case 1:
                    txtWideName.setText(btn.getText());
                    // Each row button's tag holds the code of the area its text names; that code
                    // selects the next level's keys.
                    wideCode = btn.getTag().toString();
                    adapter.addList(addresshelper.getCityKeys(wideCode));
                    step++;
                    break;
                case 2:
                    txtCityName.setText(btn.getText());
                    cityCode = btn.getTag().toString();
                    adapter.addList(addresshelper.getDongKeys(cityCode));
                    step++;
                    break;
                // Step stays at 3 here, so tapping another dong just replaces the choice.
                case 3:
                    txtDongName.setText(btn.getText());
                    dongCode = btn.getTag().toString();
                    break;
            }
        }
    };

    View.OnClickListener onClickSetting = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (step) {
                case 1:
                    Toast.makeText(SettingTownActivity.this, R.string.strSelectWide, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(SettingTownActivity.this, R.string.strSelectCity, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Step 3 is reached as soon as a city is picked, so the dong label may still
                    // be empty.
                    if (txtDongName.getText().equals("")) {
                        Toast.makeText(SettingTownActivity.this, R.string.strSelectDong, Toast.LENGTH_SHORT).show();
                    } else {
                        if (WeatherUtils.getCheckLocalInfo(SettingTownActivity.this, dongCode)) {
                            Toast.makeText(SettingTownActivity.this, R.string.strOverlap, Toast.LENGTH_SHORT).show();
                        } else {

                            // The launching intent is reused to carry "localCode", which
                            // SettingActivity reads in onActivityResult.
                            Intent intent = getIntent();
                            intent.putExtra("localCode", dongCode);
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    }
                default:
                    break;
            }

        }

    };

    @Override
    public void onBackPressed() {
        // Step 1 finishes with no result set, so the caller adds nothing. Steps 2 and 3 clear the
        // current level and reload the previous level's keys, using the saved wideCode for the
        // city list.
        switch (step) {
            case 1:
                finish();
                break;
            case 2:
                txtCityName.setText("");
                cityCode = "";
                adapter.addList(addresshelper.getWideKeys());
                step--;
                break;
            case 3:
                txtDongName.setText("");
                dongCode = "";
                adapter.addList(addresshelper.getCityKeys(wideCode));
                step--;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears this screen's own flag; SettingActivity clears its own in onActivityResult.
        settingTown = false;
    }

}
