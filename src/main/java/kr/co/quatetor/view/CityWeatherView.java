/*
 * Shows the current weather for one city, chosen through a two-level list of regions and their
 * cities. The constructor inflates one of two layouts depending on screen ratio. onFinishInflate
 * then loads the weather map and observation time, fills the list with the sorted region keys and
 * shows a default city. Clicking a region fills the list with that region's cities and switches
 * the click listener to onClickCity; the back button restores the regions and onClickWide, so the
 * listener always matches the list contents. setWeather looks up a pipe-delimited city entry and
 * writes its fields into the inflated views.
 */
package kr.co.quatetor.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.adapter.CityAdapter;
import kr.co.quatetor.dto.CityWeatherDTO;
import kr.co.quatetor.helper.CityWeatherHelper;
import kr.co.quatetor.parse.CityMapHelper;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

/**
 * 도시날씨
 *
 */
public class CityWeatherView extends LinearLayout {
	public String 			LOG_TAG 		 = "KMA "+getClass().getName();
	private CityAdapter     adapter;
	private ListView        listCity;
	private Context			context;
	private Button 			btnWide;
	/**
	 * Maps each region name to its city entries; the sorted keys form the first list level, and
	 * each value list forms the second.
	 */
	private Map<String, List<String>> cityMap;
	private List<String> 	wideList;
	/**
	 * Observation time text, read once in onFinishInflate and shown in front of "현재" for every
	 * city.
	 */
	private String 			cityWeatherTime;
	/**
	 * Weather keyed by station code, which is the third field of a city entry.
	 */
	private Map<String, CityWeatherDTO> cityWeatherMap;
	private LayoutInflater  inflater;


	public CityWeatherView(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The open range of about 1.320 to 1.347 brackets 4/3 (about 1.333), so only screens very
		// close to 4:3 get the compact layout.
		float ratio = DisplayUtil.getScreenRatio(context);
		// 4:3 화면
		if ((ratio > 1.3200000393390656 && ratio < 1.3466667068004607)) {
			inflater.inflate(R.layout.layout_now_weather_city_4x3, this);
		} else {
			inflater.inflate(R.layout.layout_now_weather_city, this);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	public void onFinishInflate() {
		// Weather data and time are loaded here, before the default setWeather call at the end of
		// this method, because setWeather reads both fields.
		cityWeatherMap = CityWeatherHelper.getInstance(context).getCityWeatherMap();
		cityWeatherTime = CityWeatherHelper.getInstance(context).getTimeType2();
		btnWide = (Button) findViewById(R.id.btnWide);
		btnWide.setOnClickListener(onClickBack);

		cityMap = CityMapHelper.getInstance(context).getCityMap();
		// Sorting makes the first list level alphabetical, whatever order the map keys come in.
		wideList = AppUtils.getKeyList(cityMap);
		Collections.sort(wideList);

		adapter = new CityAdapter(context, 58, 27);
		listCity = (ListView) findViewById(R.id.listCity);
		listCity.setDividerHeight(DisplayUtil.getHeightPixel(context, 1));
		listCity.setDivider(getResources().getDrawable(R.drawable.bg_town_line));
		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling.
		listCity.setCacheColorHint( 0x00000000 );
		listCity.setAdapter(adapter);
		listCity.setOnItemClickListener(onClickWide);

		adapter.addList(wideList);
		// "1|서울|108" splits into the name 서울 and the code 108, so that station is shown before the
		// user picks anything.
		setWeather("1|서울|108");
	}

	/**
	 * Returns from a region's cities to the region list; hiding the button marks that the first
	 * level is showing.
	 */
	OnClickListener onClickBack = new OnClickListener() {

		@Override
		public void onClick(View view) {
			btnWide.setVisibility(View.GONE);
			adapter.addList(wideList);
			listCity.setOnItemClickListener(onClickWide);
		}
	};


	/**
	 * First-level click: the clicked item is a region key, and its city list replaces the adapter
	 * contents.
	 */
	AdapterView.OnItemClickListener onClickWide = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			btnWide.setVisibility(View.VISIBLE);
			// getItem runs before addList as its argument, so it still returns the clicked region
			// name.
			adapter.addList(cityMap.get((String) adapter.getItem(position)));
			listCity.setOnItemClickListener(onClickCity);
		}
	};

	/**
	 * Second-level click: the item is a full city entry and goes straight to setWeather; the list
	 * stays on the cities until back is pressed.
	 */
	AdapterView.OnItemClickListener onClickCity = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setWeather((String) adapter.getItem(position));
		}
	};




	/**
	 * 날씨
	 * @param cityCode
	 */
	public void setWeather(String cityCode) {
		// Entries have the form index|name|code. The regex [|] matches a literal pipe, since a
		// bare | would be an empty alternation. "1|서울|108" gives name 서울 and code 108; fewer than
		// three fields throws ArrayIndexOutOfBoundsException.
		String name = cityCode.split("[|]")[1];
		String code = cityCode.split("[|]")[2];
		CityWeatherDTO weather = cityWeatherMap.get(code);
		// An unknown code changes nothing, so the previously shown city stays on screen.
		if (weather != null) {

			float ratio = DisplayUtil.getScreenRatio(context);

			// Font sizes come from integer resources turned into pixels; the 4:3 set below
			// replaces them, and all are applied in px units.
			int timeSize = DisplayUtil.getFontPixel(context, R.integer.textSize20);
			int temSize = DisplayUtil.getFontPixel(context, R.integer.textSize30);
			int addressSize = DisplayUtil.getFontPixel(context, R.integer.textSize23);
			int contentSize = DisplayUtil.getFontPixel(context, R.integer.textSize22);
			if ((ratio > 1.3200000393390656 && ratio < 1.3466667068004607)) {
				timeSize = DisplayUtil.getFontPixel(context, R.integer.textSize17);
				temSize = DisplayUtil.getFontPixel(context, R.integer.textSize24);
				addressSize = DisplayUtil.getFontPixel(context, R.integer.textSize20);
				contentSize = DisplayUtil.getFontPixel(context, R.integer.textSize19);
			}

			Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
			LinearLayout layoutWeather = (LinearLayout) findViewById(R.id.layoutWeather);
			// The background depends on both the icon and the current hour of day; at 15:00 the
			// hour string passed is "15".
			layoutWeather.setBackgroundResource(WeatherUtils.getWeatherBackgroundId(weather.getIcon(), Integer.toString(hour)));


			TextView txtWeatherTime = (TextView) findViewById(R.id.txtWeatherTime);
			txtWeatherTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
			txtWeatherTime.setText(cityWeatherTime + " 현재");

			TextView txtWeatherAddress = (TextView) findViewById(R.id.txtWeatherAddress);
			txtWeatherAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, addressSize);
			txtWeatherAddress.setText(name);

			TextView txtTemp = (TextView) findViewById(R.id.txtTemp);
			txtTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, temSize);
			txtTemp.setText(WeatherUtils.getNullString(weather.getTa(), ""));

			TextView txtState = (TextView) findViewById(R.id.txtState);
			txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			txtState.setText(weather.getDesc());

			TextView txtWind = (TextView) findViewById(R.id.txtWind);
			txtWind.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			txtWind.setText(WeatherUtils.getWidyKor(weather.getWd()));

			TextView txtHumidity = (TextView) findViewById(R.id.txtHumidity);
			txtHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			txtHumidity.setText(WeatherUtils.getNullString(weather.getHm(), "%"));

			TextView txtWindSpeed = (TextView) findViewById(R.id.txtWindSpeed);
			txtWindSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			txtWindSpeed.setText(WeatherUtils.getNullString(weather.getWs(), "m/s"));

			// 일강수량
			TextView txtRainFallLabel = (TextView) findViewById(R.id.strRanifallLabel);
			txtRainFallLabel.setText("일강수량");
			TextView txtRainFall = (TextView) findViewById(R.id.txtRainFall);
			txtRainFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			txtRainFall.setText(WeatherUtils.getNullString(weather.getRn_day(), "mm"));

			// 일적설
			if (weather.getSd_day() != null && !weather.getSd_day().equals("")) {

				// The snow row appears only when a daily snow value exists. It is hidden
				// otherwise, so a previous city's snow row does not remain.
				View snowView = findViewById(R.id.snowView);
				TextView txtSnow = (TextView) findViewById(R.id.txtSdDay);
				txtSnow.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
				txtSnow.setText(WeatherUtils.getNullString(weather.getSd_day(), "cm"));
				snowView.setVisibility(View.VISIBLE);
			} else {

				View snowView = findViewById(R.id.snowView);
				snowView.setVisibility(View.GONE);
			}

			// 지수
			String jisuName = weather.getJisuName();
			String jisu = weather.getJisu();
			TextView txtJisuName = (TextView) findViewById(R.id.txtJisuName);
			TextView txtJisu = (TextView) findViewById(R.id.txtJisu);

			// Both index views are hidden when the index name is empty. Visibility is set in both
			// branches because the same views are reused each time the city changes.
			if (jisuName.equals("")) {

				txtJisuName.setVisibility(View.GONE);
				txtJisu.setVisibility(View.GONE);
			} else {

				txtJisu.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
				txtJisu.setText(jisu);
				txtJisu.setVisibility(View.VISIBLE);

				txtJisuName.setText(jisuName);
				txtJisuName.setVisibility(View.VISIBLE);
			}
		}
	}


}
