/*
 * Draws the current weather for every map location as small boxes placed absolutely inside this
 * RelativeLayout, with a time label in the bottom-right corner and a unit legend above it.
 * onFinishInflate turns the design sizes into pixels and then creates one Item per location plus
 * the label views, so setWeather works only after inflation. setWeather(type) picks what every box
 * shows: icons, temperature, rainfall and snow, or wind. It rewrites the legend for that type and
 * passes each box its CityWeatherDTO, keyed by station code. Each Item hides all its views first
 * and then shows only those the type needs.
 */
package kr.co.quatetor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.CityWeatherDTO;
import kr.co.quatetor.helper.CityWeatherHelper;
import kr.co.quatetor.parse.NationMapHelper;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

/**
 * 전국날씨
 *
 */
public class NationWideView extends RelativeLayout {
	private Context context;
	private Drawable bgImage;
	/**
	 * Design units, overwritten with pixels in onFinishInflate; Item reads the converted values,
	 * so the order there matters.
	 */
	private int width = 55;
	private int height = 70;
	private int top = 4;
	private int right = 5;
	private int bottom = 6;
	private int fontSize = 16;
	/**
	 * Links each location to its box, so setWeather can reach every box by location.
	 */
	private Map<NationMapHelper.Local, Item> map = new HashMap<NationMapHelper.Local, Item>();
	/**
	 * txt1 to txt5 together make the unit legend. Five views are used so that the mm and cm parts
	 * can carry their own rain and snow colors.
	 */
	private TextView txt1, txt2, txt3, txt4, txt5, txtTime;


	/**
	 * @param context
	 */
	public NationWideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.bgImage = getResources().getDrawable(R.drawable.bg_nation_wide_item);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		// Converted before the loop below, because each Item constructor uses these fields for its
		// size and padding.
		width = DisplayUtil.getWidthPixel(context, width);
		height = DisplayUtil.getHeightPixel(context, height);
		top = DisplayUtil.getHeightPixel(context, top);
		right = DisplayUtil.getWidthPixel(context, right);
		bottom = DisplayUtil.getHeightPixel(context, bottom);

		fontSize = DisplayUtil.getFontPixel(context, R.integer.textSize16);

		float ratio = DisplayUtil.getScreenRatio(context);
		// 4:3 화면
		if ((ratio > 1.3200000393390656 && ratio < 1.3466667068004607)) {
			fontSize = DisplayUtil.getFontPixel(context, R.integer.textSize13);
		}

		// Each location becomes one box, added as a child and stored in map for later updates.
		List<NationMapHelper.Local> list = NationMapHelper.getInstance(context).getNationWideList();

		for (NationMapHelper.Local info : list) {
			Item itm = new Item(context, info);
			addView(itm);
			map.put(info, itm);
		}

		// 시간
		setTexView();
	}


	/**
	 * 우측하단 설명글 설정
	 */
	private void setTexView() {

		// 시간
		LayoutParams tmParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tmParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tmParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// These margins are raw pixels, unlike the converted box dimensions.
		tmParam.setMargins(0, 0, 10, 10);

		txtTime = new TextView(this.context);
		txtTime.setLayoutParams(tmParam);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// Id 1 is what the ABOVE rule on the legend row refers to.
		txtTime.setId(1);
		addView(txtTime);

		LayoutParams lyParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lyParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The legend row sits right-aligned directly above txtTime.
		lyParam.addRule(RelativeLayout.ABOVE, txtTime.getId());
		lyParam.setMargins(0, 0, 10, 10);

		// wide message
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.RIGHT);
		layout.setLayoutParams(lyParam);
		addView(layout);
		// Legend parts are added left to right in reading order; txt2 and txt4 use the same rain
		// and snow colors as the values in the boxes.
		txt1 = new TextView(this.context);
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		layout.addView(txt1);
		txt2 = new TextView(this.context);
		txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txt2.setTextColor(context.getResources().getColor(R.color.txtRainColor));
		layout.addView(txt2);
		txt3 = new TextView(this.context);
		txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		layout.addView(txt3);
		txt4 = new TextView(this.context);
		txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txt4.setTextColor(context.getResources().getColor(R.color.txtSnowColor));
		layout.addView(txt4);
		txt5 = new TextView(this.context);
		txt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		layout.addView(txt5);

	}


	/**
	 * 전국날씨
	 * @param type 1: 날씨, 2: 기온, 3: 강수량, 4: 바람
	 */
	public void setWeather(int type) {
		CityWeatherHelper helper = CityWeatherHelper.getInstance(context);
		Map<String, CityWeatherDTO> weatherMap = helper.getCityWeatherMap();

		// 시간
		txtTime.setText(helper.getTimeType1());

		// wide message
		txt1.setVisibility(View.GONE);
		// All legend parts are hidden first so a previous type's legend does not remain; type 1
		// leaves them all hidden.
		txt2.setVisibility(View.GONE);
		txt3.setVisibility(View.GONE);
		txt4.setVisibility(View.GONE);
		txt5.setVisibility(View.GONE);

		if (type == 2) {
			txt5.setVisibility(View.VISIBLE);
			txt5.setText("(단위: ℃)");
		} else if (type == 3) {
			txt1.setVisibility(View.VISIBLE);
			txt2.setVisibility(View.VISIBLE);
			txt3.setVisibility(View.VISIBLE);
			txt4.setVisibility(View.VISIBLE);
			txt5.setVisibility(View.VISIBLE);
			// Type 3 builds "(단위:일강수량-mm/일적설-cm)" from the five parts, with mm in the rain color
			// and cm in the snow color.
			txt1.setText("(단위:일강수량-");
			txt2.setText("mm");
			txt3.setText("/일적설-");
			txt4.setText("cm");
			txt5.setText(")");
		} else if (type == 4) {
			txt5.setVisibility(View.VISIBLE);
			txt5.setText("(단위: m/s)");
		}

		// Every box is updated in one pass from the same map snapshot and type.
		List<NationMapHelper.Local> keys = AppUtils.getKeyListLocal(map);
		for (NationMapHelper.Local key : keys) {
			Item itm = map.get(key);
			CityWeatherDTO info = weatherMap.get(key.code);
			// For code 176, the data for 143 is used when 176 has no entry or its temperature is
			// null or blank. The key itself is left unchanged.
			if (key.code.equals("176")) {
				if(info == null || info.getTa() == null || "".equals(info.getTa().trim())){
					info = weatherMap.get("143");
				}
			}
			itm.setWeather(type, info);
		}
	}


	/**
	 * 개별 아이템
	 *
	 */
	class Item extends LinearLayout {
		/**
		 * The icon and the two text lines share the lower frame; which of them are visible depends
		 * on the type.
		 */
		private ImageView imgWeather;
		private TextView txtLocal, txtWeather1, txtWeather2;

		/**
		 * @param context
		 * @param info
		 */
		public Item(Context context, NationMapHelper.Local info) {
			super(context);
			// The box takes the converted size, and the location's x and y design coordinates
			// become margins that place it on the map.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
			layoutParam.leftMargin = DisplayUtil.getWidthPixel(context, info.x);
			layoutParam.topMargin = DisplayUtil.getHeightPixel(context, info.y);

			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(layoutParam);
			setBackgroundDrawable(bgImage);
			setPadding(0, top, right, bottom);

			//지역
			txtLocal = new TextView(context);
			// Zero height with weight 20 here and 40 for the frame gives the name one third of the
			// box; the frame splits its share among its three children, each with weight 20.
			txtLocal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 20));
			txtLocal.setText(info.name);
			txtLocal.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtLocal.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			// 날씨프레임
			LinearLayout frame = new LinearLayout(context);
			frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 40));
			frame.setOrientation(LinearLayout.VERTICAL);

			if (frame != null) {
				//날씨 아이콘
				imgWeather = new ImageView(context);
				imgWeather.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 20));
				// The icon starts hidden; setWeather shows it only for types 1 and 4.
				imgWeather.setVisibility(View.GONE);
				frame.addView(imgWeather);

				//날씨 온도
				txtWeather1 = new TextView(context);
				txtWeather1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 20));
				txtWeather1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				txtWeather1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				frame.addView(txtWeather1);

				//날씨 강수량
				txtWeather2 = new TextView(context);
				txtWeather2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 20));
				txtWeather2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				txtWeather2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				frame.addView(txtWeather2);
			}

			addView(txtLocal);
			addView(frame);
		}

		/**
		 * @param type
		 * @param info
		 */
		public void setWeather(int type, CityWeatherDTO info) {
			// Visibility and colors are reset on every call because the same box is reused when
			// the type changes. Without this, the rain color from type 3 would carry over into the
			// temperature view of type 2.
			imgWeather.setVisibility(View.GONE);
			txtWeather1.setVisibility(View.GONE);
			txtWeather2.setVisibility(View.GONE);
			txtWeather1.setTextColor(context.getResources().getColor(R.color.defaultTxt));
			txtWeather2.setTextColor(context.getResources().getColor(R.color.defaultTxt));
			if (type == 1) {
				imgWeather.setVisibility(View.VISIBLE);
				imgWeather.setImageDrawable(WeatherUtils.getCityWeatherIncon(context, info.getIcon(), "11"));
				// The name's content description carries the location plus the value, so screen
				// readers read each box as one phrase.
				txtLocal.setContentDescription(txtLocal.getText() + " " + info.getDesc());
			} else if (type == 2) {
				txtWeather1.setVisibility(View.VISIBLE);
				txtWeather1.setText(info.getTa());
				// The value view's description is cleared so the value is not read twice, once
				// alone and once after the name, such as "서울 23℃".
				txtWeather1.setContentDescription(null);
				txtLocal.setContentDescription(txtLocal.getText() + " " + info.getTa() + "℃");
			} else if (type == 3) {	// 강수량, 적설
				txtWeather1.setVisibility(View.VISIBLE);
				// The hourly rain value is passed to fixNull with "-" as the fallback and shown in
				// the rain color.
				txtWeather1.setText(AppUtils.fixNull(info.getRn_1hr(), "-"));
				txtWeather1.setTextColor(context.getResources().getColor(R.color.txtRainColor));
				txtWeather1.setContentDescription(null);
				// The snow line appears only for a non-empty daily snow value; the description
				// then adds it after "일적설:" with a cm suffix.
				if (info.getSd_day() != null && !info.getSd_day().equals("")) {
					txtWeather2.setVisibility(View.VISIBLE);
					txtWeather2.setTextColor(context.getResources().getColor(R.color.txtSnowColor));
					txtWeather2.setText(AppUtils.fixNull(info.getSd_day(), "-"));
					txtLocal.setContentDescription(txtLocal.getText() + " " + AppUtils.fixNull(info.getRn_1hr(), "일강수없음")
							+ " 일적설:" + WeatherUtils.getNullString(info.getSd_day(), "cm"));
				} else {
					// Without snow, the description holds only the rain value, with "일강수없음" as its
					// fallback.
					txtLocal.setContentDescription(txtLocal.getText() + " " + AppUtils.fixNull(info.getRn_1hr(), "일강수없음"));
				}
			} else if (type == 4) {
				imgWeather.setVisibility(View.VISIBLE);
				txtWeather1.setVisibility(View.VISIBLE);
				// Type 4 shows the direction image from getWidyImg and the speed text. The
				// description joins the Korean direction, "풍" and the speed in m/s.
				imgWeather.setImageDrawable(WeatherUtils.getWidyImg(context, info.getWd()));
				txtLocal.setContentDescription(txtLocal.getText() + " " + WeatherUtils.getWidyKor(info.getWd()) + "풍 " + info.getWs() + "m/s");
				txtWeather1.setText(info.getWs());
				txtWeather1.setContentDescription(null);
				// The image description is cleared as well, since the name view already announces
				// the direction.
				imgWeather.setContentDescription(null);
			}
		}
	}
}
