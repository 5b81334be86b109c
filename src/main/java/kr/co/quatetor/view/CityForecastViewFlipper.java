/*
 * Builds one swipeable page per location from hourly town forecasts and flips between pages with
 * horizontal swipes. For each location, the forecast map from TownForecastHelper is ordered by its
 * integer keys. setButton wires the three day buttons and a scroll listener to that order, and
 * setForecast fills four aligned rows inside the page's horizontal scroll view: hour labels,
 * weather, temperature/humidity/wind, and 6-hour precipitation. The day buttons, the scroll
 * position and the min/max texts stay in step: a click scrolls to the offset stored in the
 * button's tag, and scrolling re-selects the button whose column range lies under the touch.
 */
package kr.co.quatetor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.animation.SlideHandler;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.TownForecastDTO;
import kr.co.quatetor.helper.TownForecastHelper;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.drataro.mcat.app.android.R;

public class CityForecastViewFlipper extends ViewFlipper {

	public String LOG_TAG = "KMA " + this.getClass().getName();

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Receives the swipe direction from onTouchEvent through moveLeft and moveRight.
	 */
	private SlideHandler slider;

	/**
	 * Touch x at ACTION_DOWN, kept between events so that ACTION_UP can compare against it.
	 */
	private float xAtDown;
	private float xAtUp;

	/**
	 * Pixel width of one forecast column; every column, margin, scroll offset and day boundary on
	 * the pages is a multiple or half of it.
	 */
	private int width;

	/**
	 * Day selectors for setMinMax; they match the day codes "0", "1" and "2" returned by getDay.
	 */
	private final String MINMAX_TODAY = "0";
	private final String MINMAX_TOMMO = "1";
	private final String MINMAX_NEXT_TOMMO = "2";

	public CityForecastViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		slider = new SlideHandler(context, this);

		// Computed once here; the columns and the scroll boundaries built later all assume the
		// same value.
		width = DisplayUtil.getWidthPixel(context, 100);
	}

	/**
	 * Rebuilds every page, one per location in list order; this overload takes the location list
	 * and is separate from the framework's no-argument onFinishInflate. Each location must have at
	 * least one forecast entry, because keys.get(0) is read without a check.
	 */
	public void onFinishInflate(List<LocationDTO> lLocalList) {
		// Clearing first keeps repeated calls from leaving old pages alongside the new ones.
		removeAllViews();
		TownForecastHelper townMgr = TownForecastHelper.getInstance(context);

		for (int i = 0; i < lLocalList.size(); i++) {
			View convertView = inflater.inflate(R.layout.layout_forecast_town, null);

			LocationDTO lLocalDTO = lLocalList.get(i);

			Map<String, TownForecastDTO> info = townMgr.getTownforecast(lLocalDTO);
			List<Integer> keys = AppUtils.getKeyListInt(info);
			// The map keys are strings of integers; sorting them as integers keeps forecast order,
			// where string order would put "10" before "9".
			Collections.sort(keys);

			setButton(convertView, keys, info);

			// The earliest entry supplies the issue time that is compared with the current hour
			// below.
			TownForecastDTO dto = info.get(Integer.toString(keys.get(0)));

			Date tmDate = dto.getTmDate();

			Calendar nowCal = Calendar.getInstance();
			Calendar tmCal = Calendar.getInstance();
			tmCal.setTime(tmDate);

			// Formatting both values to hour resolution makes the equality true only when the
			// issue hour and the current hour match.
			String nowDate = AppUtils.getDateFormat(nowCal.getTime(), "yyyyMMddHH");
			String tmDt = AppUtils.getDateFormat(tmCal.getTime(), "yyyyMMddHH");

			// true: the first forecast entry is skipped and only used as the previous entry
			boolean isFirst = true;
			// 발표시점이 현재시간과 같으면서, 발표 후 30분 정도 지난 자료까지만 표시하고 다음 시간 예보부터 출력한다.
			if (nowDate.equals(tmDt) && nowCal.get(Calendar.MINUTE) < 30) {
				// For example, with an issue hour equal to the current hour, at minute 20 the
				// earliest entry gets a column of its own; at minute 40, or in any later hour, it
				// only seeds the previous-entry value in setForecast.
				isFirst = false;
			}

			setForecast(convertView, lLocalDTO, keys, info, isFirst);

			addView(convertView);
		}
	}

	/**
	 * For today, the first two branches together always stop at index 0, so the earliest entry is
	 * used even when its day is not "0". Tomorrow and the day after take the first entry carrying
	 * that day code, and a day with no entries shows dashes.
	 */
	private void setMinMax(View convertView, List<Integer> keys, Map<String, TownForecastDTO> info, String day) {
		TextView txtMin = (TextView) convertView.findViewById(R.id.txtMin);
		TextView txtMax = (TextView) convertView.findViewById(R.id.txtMax);

		TownForecastDTO minMaxDTO = null;

		for (int i = 0; i < keys.size(); i++) {
			TownForecastDTO dto = info.get(Integer.toString(keys.get(i)));
			if (day.equals(MINMAX_TODAY) && dto.getDay().equals("0")) {
				minMaxDTO = dto;
				break;
			} else if (day.equals(MINMAX_TODAY) && i == 0) {
				minMaxDTO = dto;
				break;
			} else if (day.equals(MINMAX_TOMMO) && dto.getDay().equals("1")) {
				minMaxDTO = dto;
				break;
			} else if (day.equals(MINMAX_NEXT_TOMMO) && dto.getDay().equals("2")) {
				minMaxDTO = dto;
				break;
			}
		}

		if (minMaxDTO != null) {
			txtMin.setText("최저: " + minMaxDTO.getTmnSymbol());
			txtMax.setText("최고: " + minMaxDTO.getTmxSymbol());
		} else {
			txtMin.setText("최저: -");
			txtMax.setText("최고: -");
		}
	}

	/**
	 * btnTomorrow is tagged with the number of day "0" entries, and btnAfter with the number of
	 * day "0" or "1" entries. Width times these counts gives the scroll offsets where the later
	 * days start. For example, with 5 today entries, 8 tomorrow entries and a width of 300 px, the
	 * tags are 5 and 13 and the boundaries are 1500 px and 3900 px. Only the first sorted entry
	 * sets the header time, today's min/max and the button labels.
	 */
	private void setButton(final View convertView, final List<Integer> keys, final Map<String, TownForecastDTO> info) {
		TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);

		final HorizontalScrollView horizonView = (HorizontalScrollView) convertView.findViewById(R.id.horizonView);

		final Button btnToday = (Button) convertView.findViewById(R.id.btnToday);
		btnToday.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(context, R.integer.textSize20));
		btnToday.setSelected(true);

		final Button btnTomorrow = (Button) convertView.findViewById(R.id.btnTomorrow);
		btnTomorrow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(context, R.integer.textSize20));

		final Button btnAfter = (Button) convertView.findViewById(R.id.btnAfter);
		btnAfter.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(context, R.integer.textSize20));

		int todayCnt = 0;
		int tomorrowCnt = 0;

		for (int i = 0; i < keys.size(); i++) {
			TownForecastDTO dto = info.get(Integer.toString(keys.get(i)));

			// A tag is set only when a matching entry exists, so with no day "0" entries
			// btnTomorrow stays untagged.
			if (dto.getDay().equals("0")) {
				todayCnt++;
				btnTomorrow.setTag(todayCnt);
			}

			if (dto.getDay().equals("0") || dto.getDay().equals("1")) {
				tomorrowCnt++;
				btnAfter.setTag(tomorrowCnt);
			}

			if (i == 0) {
				String tmHour = dto.getTm("yyyyMMddHH", 0);

				txtTime.setText(new StringBuilder(dto.getTm3()).append(" 발표").toString());
				setMinMax(convertView, keys, info, MINMAX_TODAY);

				// When the earliest entry is at hour 23 and its date is not the current date, the
				// labels shift to yesterday, today and tomorrow. At hour 23 of the current date,
				// or at any other hour, they read today, tomorrow and the day after.
				if (tmHour.endsWith("23")) {
					Calendar nowDate = Calendar.getInstance();
					String nowDt = AppUtils.getDateFormat(nowDate.getTime(), "yyyyMMdd");
					if (tmHour.startsWith(nowDt)) {
						btnToday.setText("오늘(" + dto.getTm("dd", 0) + "일)");
						btnTomorrow.setText("내일(" + dto.getTm("dd", 1) + "일)");
						btnAfter.setText("모레(" + dto.getTm("dd", 2) + "일)");
					} else {
						btnToday.setText("어제(" + dto.getTm("dd", 0) + "일)");
						btnTomorrow.setText("오늘(" + dto.getTm("dd", 1) + "일)");
						btnAfter.setText("내일(" + dto.getTm("dd", 2) + "일)");
					}

				} else {
					btnToday.setText("오늘(" + dto.getTm("dd", 0) + "일)");
					btnTomorrow.setText("내일(" + dto.getTm("dd", 1) + "일)");
					btnAfter.setText("모레(" + dto.getTm("dd", 2) + "일)");
				}
			}
		}

		horizonView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HorizontalScrollView horizonTown = (HorizontalScrollView) v;
				// The scroll offset plus the touch x gives the content position under the finger.
				// With the example tags above, 1200 px selects today, 2000 px selects tomorrow and
				// 4000 px selects the day after.
				int scrollX = horizonTown.getScrollX();
				scrollX += event.getX();

				if (scrollX <= width * AppUtils.fixInt(btnTomorrow.getTag(), 0)) {
					// Min/max is recomputed only when the selection changes, so repeated move
					// events within one day do not rewrite the texts.
					if (!btnToday.isSelected()) {
						setMinMax(convertView, keys, info, MINMAX_TODAY);
					}

					btnToday.setSelected(true);
					btnTomorrow.setSelected(false);
					btnAfter.setSelected(false);
				} else if (width * AppUtils.fixInt(btnTomorrow.getTag(), 0) < scrollX && scrollX < width * AppUtils.fixInt(btnAfter.getTag(), 0)) {
					if (!btnTomorrow.isSelected()) {
						setMinMax(convertView, keys, info, MINMAX_TOMMO);
					}

					btnToday.setSelected(false);
					btnTomorrow.setSelected(true);
					btnAfter.setSelected(false);
				} else if (width * AppUtils.fixInt(btnAfter.getTag(), 0) <= scrollX) {
					if (!btnAfter.isSelected()) {
						setMinMax(convertView, keys, info, MINMAX_NEXT_TOMMO);
					}

					btnToday.setSelected(false);
					btnTomorrow.setSelected(false);
					btnAfter.setSelected(true);
				}
				// Returning false leaves the event to the scroll view, so it still scrolls.
				return false;
			}
		});

		btnToday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnToday.setSelected(true);
				btnTomorrow.setSelected(false);
				btnAfter.setSelected(false);

				// Today starts at offset 0, so this button needs no tag.
				horizonView.scrollTo(0, 0);

				setMinMax(convertView, keys, info, MINMAX_TODAY);
			}
		});

		btnTomorrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnToday.setSelected(false);
				btnTomorrow.setSelected(true);
				btnAfter.setSelected(false);

				// Jumps to width times the count stored in the tag, which is the number of day "0"
				// entries.
				horizonView.scrollTo(width * AppUtils.fixInt(v.getTag(), 0), 0);

				setMinMax(convertView, keys, info, MINMAX_TOMMO);
			}
		});

		btnAfter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnToday.setSelected(false);
				btnTomorrow.setSelected(false);
				btnAfter.setSelected(true);

				horizonView.scrollTo(width * AppUtils.fixInt(v.getTag(), 0), 0);

				setMinMax(convertView, keys, info, MINMAX_NEXT_TOMMO);
			}
		});
	}

	/**
	 * Fills the page's four rows from the sorted entries. When isFirst is set, the earliest entry
	 * adds no columns and only seeds prevDto. The clock and time rows each get one more column,
	 * added after the loop, than the weather row, and the weather row is shifted half a column to
	 * the right.
	 */
	private void setForecast(View convertView, LocationDTO lLocalDTO, List<Integer> keys, Map<String, TownForecastDTO> info, boolean isFirst) {
		LinearLayout scrollviewClock = (LinearLayout) convertView.findViewById(R.id.scrollviewClock);
		LinearLayout scrollview = (LinearLayout) convertView.findViewById(R.id.scrollview);
		LinearLayout scrollviewTime = (LinearLayout) convertView.findViewById(R.id.scrollviewTime);
		LinearLayout scrollRainView = (LinearLayout) convertView.findViewById(R.id.scrollRainView);

		TextView txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
		txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(context, R.integer.textSize23));
		txtAddress.setText(lLocalDTO.getLocalName());

		LinearLayout.LayoutParams params;

		int dateCount = 0;
		boolean isSnow = false;
		boolean isRain = false;

		TownForecastDTO dto = null;
		TownForecastDTO prevDto = null;

		for (int i = 0; i < keys.size(); i++) {
			dto = info.get(Integer.toString(keys.get(i)));

			// Missing entries are skipped; they add no column and do not replace prevDto.
			if (dto == null)
				continue;

			if (isFirst && i == 0) {
				prevDto = dto;
				continue;
			}

			View townColView = inflater.inflate(R.layout.layout_forecast_town_item_clock, null);
			params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			townColView.setLayoutParams(params);

			TextView txtDate = (TextView) townColView.findViewById(R.id.txtDate);
			txtDate.setText(dto.getStartHourSymbol());
			scrollviewClock.addView(townColView);

			// 날씨
			townColView = inflater.inflate(R.layout.layout_forecast_town_item_term, null);
			params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

			if (isFirst) {
				if (i == 1) {
					// Only the first shown column gets the half-column margin: index 1 when the
					// earliest entry was skipped, index 0 otherwise.
					params.setMargins(width / 2, 0, 0, 0);
				}
			} else {
				if (i == 0) {
					params.setMargins(width / 2, 0, 0, 0);
				}
			}

			townColView.setLayoutParams(params);

			// Stripes alternate, beginning with the first shown column whichever index that is.
			if (isFirst) {
				if (i % 2 == 1) {
					townColView.setBackgroundResource(R.drawable.bg_town_col_new);
				}
			} else {
				if (i % 2 == 0) {
					townColView.setBackgroundResource(R.drawable.bg_town_col_new);
				}
			}

			ImageView imgWeather = (ImageView) townColView.findViewById(R.id.imgWeather);
			imgWeather.setImageResource(dto.getDFSWfCode());
			imgWeather.setContentDescription(dto.getWfKor());

			TextView txtWeather = (TextView) townColView.findViewById(R.id.txtWeather);
			txtWeather.setText(dto.getWfKor());

			TextView txtRainProability = (TextView) townColView.findViewById(R.id.txtRainProability);
			txtRainProability.setText(dto.getPopSymbol());

			scrollview.addView(townColView);

			townColView = inflater.inflate(R.layout.layout_forecast_town_item_time, null);
			params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

			townColView.setLayoutParams(params);

			// Time columns show the previous entry's temperature, humidity and wind. When there is
			// no previous entry, because nothing was skipped, the first column keeps its space but
			// hides those texts.
			if (prevDto != null) {
				TextView txtTemp = (TextView) townColView.findViewById(R.id.txtTemp);
				txtTemp.setText(prevDto.getTempSymbol());

				TextView txtHumidity = (TextView) townColView.findViewById(R.id.txtHumidity);
				txtHumidity.setText(prevDto.getRehSymbol());

				TextView txtWind = (TextView) townColView.findViewById(R.id.txtWind);
				txtWind.setText(prevDto.getWdKor());

				TextView txtWindSpeed = (TextView) townColView.findViewById(R.id.txtWindSpeed);
				txtWindSpeed.setText(prevDto.getWsSymbol());
			} else {
				TextView txtTemp = (TextView) townColView.findViewById(R.id.txtTemp);
				txtTemp.setVisibility(View.INVISIBLE);

				TextView txtHumidity = (TextView) townColView.findViewById(R.id.txtHumidity);
				txtHumidity.setVisibility(View.INVISIBLE);

				TextView txtWind = (TextView) townColView.findViewById(R.id.txtWind);
				txtWind.setVisibility(View.INVISIBLE);

				TextView txtWindSpeed = (TextView) townColView.findViewById(R.id.txtWindSpeed);
				txtWindSpeed.setVisibility(View.INVISIBLE);
			}

			scrollviewTime.addView(townColView);

			dateCount++;

			// A rain block closes at each entry whose getHourInt is a multiple of 6 and at the
			// last entry, spanning every column added since the previous block. With entries at
			// hours 15, 18, 21 and 0 and nothing skipped, blocks close at 18 and at 0, each two
			// columns wide.
			if (dto.getHourInt() % 6 == 0 || i == keys.size() - 1) {
				// When the first shown column alone closes a block, a pty of 0 means no
				// precipitation regardless of S06 and R06; both flags are still false at that
				// point.
				if (isFirst && i == 1 && dateCount == 1) {
					if (dto.getPty() == 0) {
						isSnow = false;
						isRain = false;
					} else {
						if (!dto.getS06().equals("-") && !dto.getS06().equals("0")) {
							isSnow = true;
						}

						if (!dto.getR06().equals("-") && !dto.getR06().equals("0")) {
							isRain = true;
						}
					}
				} else {
					// The flags are only ever set to true, never cleared, so after the loop they
					// record whether any block had snow or rain.
					if (!dto.getS06().equals("-") && !dto.getS06().equals("0")) {
						isSnow = true;
					}

					if (!dto.getR06().equals("-") && !dto.getR06().equals("0")) {
						isRain = true;
					}
				}

				TextView view = new TextView(context);
				// A block of 2 columns at a width of 300 px is 599 px wide.
				view.setLayoutParams(new LinearLayout.LayoutParams(width * dateCount - 1, LinearLayout.LayoutParams.MATCH_PARENT));

				// The leading divider is added once and carries the half-column margin, so the
				// rain row lines up with the shifted weather row.
				if (scrollRainView.getChildCount() == 0) {
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(width / 2, 0, 0, 0);

					ImageView gubun = new ImageView(context);
					gubun.setLayoutParams(params);
					gubun.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_rain_gubun));
					scrollRainView.addView(gubun);
				}

				view.setGravity(Gravity.CENTER);
				if (!isSnow && !isRain) {
					view.setText("-");
				} else {
					view.setText(dto.getMake06());
				}

				scrollRainView.addView(view);

				ImageView gubun = new ImageView(context);
				gubun.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				gubun.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_rain_gubun));

				scrollRainView.addView(gubun);

				dateCount = 0;
			}

			prevDto = dto;
		}

		// Closing column for the clock and time rows, built from the last entry the loop read; it
		// relies on that entry being non-null.
		View townColView = inflater.inflate(R.layout.layout_forecast_town_item_clock, null);
		params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		townColView.setLayoutParams(params);

		TextView txtDate = (TextView) townColView.findViewById(R.id.txtDate);
		txtDate.setText(dto.getHourSymbol());
		scrollviewClock.addView(townColView);

		townColView = inflater.inflate(R.layout.layout_forecast_town_item_time, null);
		params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

		townColView.setLayoutParams(params);

		TextView txtTemp = (TextView) townColView.findViewById(R.id.txtTemp);
		txtTemp.setText(dto.getTempSymbol());

		TextView txtHumidity = (TextView) townColView.findViewById(R.id.txtHumidity);
		txtHumidity.setText(dto.getRehSymbol());

		TextView txtWind = (TextView) townColView.findViewById(R.id.txtWind);
		txtWind.setText(dto.getWdKor());

		TextView txtWindSpeed = (TextView) townColView.findViewById(R.id.txtWindSpeed);
		txtWindSpeed.setText(dto.getWsSymbol());

		scrollviewTime.addView(townColView);

		// With neither flag set, the label keeps whatever text the layout defines.
		if (isSnow && isRain) {
			TextView txtRainfallLabel = (TextView) convertView.findViewById(R.id.txtRainfallLabel);
			txtRainfallLabel.setText(R.string.strRainfallAndSnowFall);
		} else if (isSnow) {
			TextView txtRainfallLabel = (TextView) convertView.findViewById(R.id.txtRainfallLabel);
			txtRainfallLabel.setText(R.string.strSnowfall);
		} else if (isRain) {
			TextView txtRainfallLabel = (TextView) convertView.findViewById(R.id.txtRainfallLabel);
			txtRainfallLabel.setText(R.string.strRainfall);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipes are handled only when there is more than one page. Returning true for ACTION_DOWN
		// is what lets the matching ACTION_UP reach this method.
		boolean isEvent = false;
		if (getChildCount() > 1) {
			isEvent = true;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				xAtDown = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				xAtUp = event.getX();
				// Equal x at down and up counts as no swipe and moves nothing.
				if (xAtUp < xAtDown) {
					slider.moveLeft();
				} else if (xAtUp > xAtDown) {
					slider.moveRight();
				}
			}
		}
		return isEvent;
	}

}
