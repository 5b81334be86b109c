/*
 * Draws a map of the nation with one small panel per station, each showing yesterday's readings,
 * plus a legend and a time label in the bottom-right corner. After inflation, onFinishInflate
 * converts the size fields to pixels, builds one Item per station from NationMapHelper and keys it
 * by station in the map field, then builds the legend. setWeather reads CityYesterdayHelper's map
 * keyed by station code and passes each station's record to its Item. setWeather must come after
 * inflation, because it uses the text views that onFinishInflate creates.
 */
package kr.co.quatetor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.CityYesterdayDTO;
import kr.co.quatetor.helper.CityYesterdayHelper;
import kr.co.quatetor.parse.NationMapHelper;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

public class NationYesterdayView extends RelativeLayout {
	/**
	 * Base sizes for each station panel and for the text. onFinishInflate overwrites them with
	 * pixel values; Item and setTexView then read the converted values.
	 */
	private int width = 55;
	private int height = 70;
	private int top = 4;
	private int right = 5;
	private int bottom = 6;
	private int fontSize = 16;
	
	private Drawable bgImage;
	private TextView txt1, txt2, txt3, txt4, txt5, txtTime;

	private Context context;

	/**
	 * Links each station to its panel so that setWeather can update the panels in place instead of
	 * rebuilding them.
	 */
	private Map<NationMapHelper.Local, Item> map = new HashMap<NationMapHelper.Local, Item>();
	
	public NationYesterdayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bgImage = getResources().getDrawable(R.drawable.bg_nation_wide_item);
	}

	/**
	 * The conversions must come before the loop, because each Item constructor reads width,
	 * height, the paddings and fontSize as pixels.
	 */
	protected void onFinishInflate() {
		width = DisplayUtil.getWidthPixel(context, width);
		height = DisplayUtil.getHeightPixel(context, height);
		top = DisplayUtil.getHeightPixel(context, top);
		right = DisplayUtil.getWidthPixel(context, right);
		bottom = DisplayUtil.getHeightPixel(context, bottom);
		fontSize = DisplayUtil.getFontPixel(context, R.integer.textSize16);

		// 화면 비율이 이 범위에 있으면 작은 글꼴 사용
		float screenRatio = DisplayUtil.getScreenRatio(context);
		// Both bounds are exclusive, so a ratio exactly on either bound keeps the default 16 size.
		if(screenRatio > 1.3200000393390656 && screenRatio < 1.3466667068004607){
			fontSize = DisplayUtil.getFontPixel(context, R.integer.textSize13);
		}
		
		List<NationMapHelper.Local> list = NationMapHelper.getInstance(context).getNationWideList();
		
		for (NationMapHelper.Local info : list) {
			Item itm = new Item(context, info);
			addView(itm);
			map.put(info, itm);
		}
		// The legend is added after the station panels, so among siblings it comes later in the
		// child list.
		setTexView();
	}

	/**
	 * Builds the bottom-right time label and, above it, a horizontal row of five text views that
	 * setWeather fills with the unit legend.
	 */
	private void setTexView() {
		RelativeLayout.LayoutParams tmParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tmParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tmParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tmParam.setMargins(0, 0, 10, 10);

		txtTime = new TextView(context);
		txtTime.setLayoutParams(tmParam);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// The fixed id lets the legend row refer to this label with the ABOVE rule below.
		txtTime.setId(1);
		
		addView(txtTime);

		RelativeLayout.LayoutParams lyParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lyParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lyParam.addRule(RelativeLayout.ABOVE, txtTime.getId());
		lyParam.setMargins(0, 0, 10, 10);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.RIGHT);
		layout.setLayoutParams(lyParam);
		
		addView(layout);
		
		txt1 = new TextView(context);
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txt1.setText("(단위: ℃)");
		layout.addView(txt1);
		
		txt2 = new TextView(context);
		txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// txt2 and txt4 hold the unit words for rain and snow, so they use the same colors as the
		// panel values they describe.
		txt2.setTextColor(context.getResources().getColor(R.color.txtRainColor));
		layout.addView(txt2);
		
		txt3 = new TextView(context);
		txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		layout.addView(txt3);
		
		txt4 = new TextView(context);
		txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txt4.setTextColor(context.getResources().getColor(R.color.txtSnowColor));
		layout.addView(txt4);
		
		txt5 = new TextView(context);
		txt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		layout.addView(txt5);

		
	}
	
	/**
	 * Type 1 shows highs and lows, and type 2 shows rain and new snow. Any other type hides every
	 * legend view and leaves the panel text unchanged.
	 */
	public void setWeather(int type) {
		
		CityYesterdayHelper helper = CityYesterdayHelper.getInstance(context);
		
		Map<String, CityYesterdayDTO> weatherMap = helper.getCityWeatherMap();
		txtTime.setText(helper.getTime());
		
		// Hides every legend view first, so views left visible by an earlier type do not remain
		// when switching, for example, from 2 to 1.
		txt1.setVisibility(View.GONE);
		txt2.setVisibility(View.GONE);
		txt3.setVisibility(View.GONE);
		txt4.setVisibility(View.GONE);
		txt5.setVisibility(View.GONE);
		
		if(type == 1) {
			txt5.setVisibility(View.VISIBLE);
			txt5.setText("(단위: ℃)");
		} else if(type == 2) {
			txt1.setVisibility(View.VISIBLE);
			txt2.setVisibility(View.VISIBLE);
			txt3.setVisibility(View.VISIBLE);
			txt4.setVisibility(View.VISIBLE);
			txt5.setVisibility(View.VISIBLE);
			txt1.setText("(단위:일강수량-");
			txt2.setText("mm");
			txt3.setText("/일적설-");
			txt4.setText("cm");
			txt5.setText(")");
		}
		
		// Looks up each panel's record by station code. A station missing from the helper map
		// passes null, which Item.setWeather ignores.
		List<NationMapHelper.Local> keys = AppUtils.getKeyListLocal(map);

		for (NationMapHelper.Local key : keys) {
			Item itm = map.get(key);
			
			CityYesterdayDTO info = weatherMap.get(key.code);
			
			// 176 지점 자료가 없으면 143 지점 자료로 대체
			if (key.code.equals("176")) {
				if (info == null || info.getTa() == null || "".equals(info.getTa().trim())) {
					info = weatherMap.get("143");
				}
			}
			
			// For station 176, a null record, a null temperature or a blank temperature brings in
			// station 143's record instead. After trim, a temperature of "  " counts as blank.
			itm.setWeather(type, info);
		}
	}

	/**
	 * One station's panel: a name row on top and two value rows below, placed at the station's map
	 * coordinates.
	 */
	class Item extends LinearLayout {

		private TextView txtLocal;
		private TextView txtTemp1;
		private TextView txtTemp2;

		public Item(Context context, NationMapHelper.Local info) {
			super(context);

			// The panel has a fixed pixel size. Its position comes only from left and top margins
			// taken from the station's x and y, converted to pixels.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
			
			layoutParam.leftMargin = DisplayUtil.getWidthPixel(context, info.x);
			layoutParam.topMargin = DisplayUtil.getHeightPixel(context, info.y);
			
			setOrientation(VERTICAL);
			setLayoutParams(layoutParam);
			setBackgroundDrawable(bgImage);
			setPadding(0, top, right, bottom);

			txtLocal = new TextView(context);
			txtLocal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 20));
			txtLocal.setText(info.name);
			txtLocal.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtLocal.setGravity(Gravity.CENTER);

			LinearLayout frame = new LinearLayout(context);
			// With weights 20 for the name and 40 for this frame, the name takes one third of the
			// panel height. The frame's two rows of weight 20 each take half of the frame.
			frame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 40));
			frame.setOrientation(VERTICAL);

			if (frame != null) {
				txtTemp1 = new TextView(context);
				txtTemp1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 20));
				txtTemp1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				txtTemp1.setTextColor(context.getResources().getColor(R.color.maxTempColor));
				txtTemp1.setGravity(Gravity.CENTER);

				txtTemp2 = new TextView(context);
				txtTemp2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 20));
				txtTemp2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				txtTemp2.setTextColor(context.getResources().getColor(R.color.minTempColor));
				txtTemp2.setGravity(Gravity.CENTER);

				frame.addView(txtTemp1);
				frame.addView(txtTemp2);

			}

			addView(txtLocal);
			addView(frame);
		}

		public void setWeather(int type, CityYesterdayDTO info) {
			try {
				// Colors are reset on every call because type 2 turns txtTemp1 to the rain color.
				// Without the reset, a later type 1 call would show the high in that color.
				txtTemp1.setTextColor(context.getResources().getColor(R.color.maxTempColor));
				txtTemp2.setTextColor(context.getResources().getColor(R.color.minTempColor));
				
				if (info != null) {
					if (type == 1) {
						txtTemp1.setVisibility(View.VISIBLE);
						txtTemp2.setVisibility(View.VISIBLE);

						txtTemp1.setText(info.getTaMax());
						txtTemp2.setText(info.getTaMin());
						
						// The value rows lose their spoken descriptions, so a screen reader
						// announces the station as one sentence on the name row: name, low, then
						// high.
						txtTemp1.setContentDescription(null);
						txtTemp2.setContentDescription(null);
						txtLocal.setContentDescription(txtLocal.getText() + " 최저 "+ info.getTaMin() + "℃, 최대 " + info.getTaMax() + "℃");
					} else if (type == 2) {
						txtTemp1.setVisibility(View.VISIBLE);
						txtTemp1.setText(AppUtils.fixNull(info.getRnDay(), "-"));
						txtTemp1.setTextColor(context.getResources().getColor(R.color.txtRainColor));
						
						txtTemp1.setContentDescription(null);
						
						// The snow row is shown only when the new-snow value is non-null and
						// non-empty. Otherwise the row is hidden and the spoken text names rain
						// only.
						if ((info.getSdNew() != null) && (!info.getSdNew().equals(""))) {
							txtTemp2.setVisibility(View.VISIBLE);
							txtTemp2.setTextColor(context.getResources().getColor(R.color.txtSnowColor));
							txtTemp2.setText(AppUtils.fixNull(info.getSdNew(), "-"));
							txtLocal.setContentDescription(txtLocal.getText()+" "+AppUtils.fixNull(info.getRnDay(), "일강수없음")+" 일적설:"+WeatherUtils.getNullString(info.getSdNew(), "cm"));
						} else {
							txtTemp2.setVisibility(View.GONE);
							txtLocal.setContentDescription(txtLocal.getText()+" "+AppUtils.fixNull(info.getRnDay(), "일강수없음"));
						}
					}
				}
			} catch (Exception ex) {
			}
		}

	}

}
