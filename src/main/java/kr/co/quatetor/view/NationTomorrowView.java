/*
 * Draws tomorrow's forecast icons on a map of the country: one Item box per location, placed by
 * absolute margins inside this RelativeLayout, plus a time label in the bottom-right corner.
 * onFinishInflate turns the design sizes into pixels and then builds the items and the label, so
 * setWeather must be called after inflation. setWeather reads the forecast map from
 * CityTomorrowHelper and gives each Item the forecast list for its station code, along with a
 * position that selects which entry to show.
 */
package kr.co.quatetor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.CityTomorrowDTO;
import kr.co.quatetor.helper.CityTomorrowHelper;
import kr.co.quatetor.parse.NationMapHelper;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.WeatherUtils;
import kr.co.drataro.mcat.app.android.R;

/**
 * 전국날씨
 *
 */
public class NationTomorrowView extends RelativeLayout {
	private Context context;
	private Drawable bgImage;
	/**
	 * Box size, padding and font size start as design units and are overwritten with pixel values
	 * in onFinishInflate; Item's constructor reads them.
	 */
	private int width = 55;
	private int height = 70;
	private int top = 4;
	private int right = 5;
	private int bottom = 6;
	private int fontSize = 16;
	/**
	 * Links each map location to its box, so setWeather can update the boxes by location.
	 */
	private Map<NationMapHelper.Local, Item> map = new HashMap<NationMapHelper.Local, Item>();
	private TextView txtTime;


	/**
	 * @param context
	 */
	public NationTomorrowView(Context context, AttributeSet attrs) {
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
		// Converted before any Item is created, because the Item constructor uses these fields for
		// its layout params and padding.
		width = DisplayUtil.getWidthPixel(context, width);
		height = DisplayUtil.getHeightPixel(context, height);
		top = DisplayUtil.getHeightPixel(context, top);
		right = DisplayUtil.getWidthPixel(context, right);
		bottom = DisplayUtil.getHeightPixel(context, bottom);

		fontSize = DisplayUtil.getFontPixel(context, R.integer.textSize16);

		float ratio = DisplayUtil.getScreenRatio(context);
		// 4:3 화면
		if ((ratio > 1.3200000393390656 && ratio < 1.3466667068004607)) {
			// Only screens whose ratio is close to 4/3 get the smaller font.
			fontSize = DisplayUtil.getFontPixel(context, R.integer.textSize13);
		}

		List<NationMapHelper.Local> list = NationMapHelper.getInstance(context).getNationWideList();

		for (NationMapHelper.Local info : list) {
			// Each location gets one box, added as a child of this layout and recorded in map.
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
		// These margins are raw pixels, unlike the converted box sizes.
		tmParam.setMargins(0, 0, 10, 10);

		txtTime = new TextView(this.context);
		txtTime.setLayoutParams(tmParam);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// Id 1 lets the row above refer to this label through the ABOVE rule.
		txtTime.setId(1);
		addView(txtTime);

		LayoutParams lyParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lyParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lyParam.addRule(RelativeLayout.ABOVE, txtTime.getId());
		lyParam.setMargins(0, 0, 10, 10);

		// wide message
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.RIGHT);
		layout.setLayoutParams(lyParam);
		addView(layout);

	}

	public void setWeather(int position) {
		CityTomorrowHelper helper = CityTomorrowHelper.getInstance(context);
		Map<String, List<CityTomorrowDTO>> weatherMap = helper.getCityWeatherMap();

		// 시간
		txtTime.setText(helper.getTime());

		// The time is set first, then every box is updated from the same map snapshot.
		List<NationMapHelper.Local> keys = AppUtils.getKeyListLocal(map);
		for (NationMapHelper.Local key : keys) {
			Item itm = map.get(key);
			// Code 176 is replaced by 143 before the lookup. The assignment changes the Local
			// object stored as the key, so later calls look up 143 directly.
			if (key.code.equals("176")) {
				key.code = "143";
			}
			// A code with no entry yields null, which Item.setWeather leaves untouched.
			List<CityTomorrowDTO> info = weatherMap.get(key.code);
			itm.setWeather(position, info);
		}
	}


	/**
	 * 개별 아이템
	 *
	 */
	class Item extends LinearLayout {
		private ImageView imgWeather;
		private TextView txtLocal;

		/**
		 * @param context
		 * @param info
		 */
		public Item(Context context, NationMapHelper.Local info) {
			super(context);
			// The box takes the converted size, and the location's x and y design coordinates
			// become left and top margins, which places it on the map.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
			layoutParam.leftMargin = DisplayUtil.getWidthPixel(context, info.x);
			layoutParam.topMargin = DisplayUtil.getHeightPixel(context, info.y);

			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(layoutParam);
			setBackgroundDrawable(bgImage);
			setPadding(0, top, right, bottom);

			// 지역
			txtLocal = new TextView(context);
			// Zero height with weight 20 here and 40 for the frame gives the name one third and
			// the frame two thirds of the inner height.
			txtLocal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 20));
			txtLocal.setText(info.name);
			txtLocal.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtLocal.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			// 날씨프레임
			LinearLayout frame = new LinearLayout(context);
			frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 40));
			frame.setOrientation(LinearLayout.VERTICAL);

			if (frame != null) {
				// 날씨 아이콘
				imgWeather = new ImageView(context);
				imgWeather.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 20));
				frame.addView(imgWeather);
			}

			addView(txtLocal);
			addView(frame);
		}
		public void setWeather(int position, List<CityTomorrowDTO> list) {

				try {

					// Nothing changes when the list is null, empty or no longer than position, so
					// the icon keeps its earlier image. Position 1 uses the second entry.
					if ( list != null && list.size() > 0) {
						if (position < list.size()) {
							CityTomorrowDTO info = list.get(position);
							imgWeather.setImageDrawable(context.getResources().getDrawable(WeatherUtils.getDFSWfCode(info.getWf(), Integer.toString(1))));
							// The forecast text is added to the name's content description, so
							// screen readers announce the location and forecast together.
							txtLocal.setContentDescription(txtLocal.getText() + " " + info.getWf());
						}
					}
				} catch (Exception e) {
					// A failure while resolving the drawable is printed and swallowed, and the box
					// keeps its earlier state.
					e.printStackTrace();
				}
		}
	}
}
