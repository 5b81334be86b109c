/*
 * Builds the pages of a view pager, one per region, each a weekly forecast grid of eight day
 * cells. onFinishInflate must run first: it copies the forecast maps, the per-page region names
 * and the time string from WeeklyForecastHelper3, then calls notifyDataSetChanged, so until then
 * getCount is zero. instantiateItem inflates a page, sorts the map keys and lays the first eight
 * cells out in rows of 3, 2 and 3 through getChildView. destroyItem removes the page again.
 */
package kr.co.quatetor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.WeeklyForecastDTO;
import kr.co.quatetor.helper.WeeklyForecastHelper3;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * 위클리 예보 Adapter
 */
public class WeeklyForecastAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds one map per page; weeklyLocal is read at the same index, so both must have matching
     * lengths.
     */
    private List<Map<String, WeeklyForecastDTO>> weeklyList;
    private String weeklyLocal[];
    private String weeklyTm;

    public WeeklyForecastAdapter(Context context) {
        super();

        weeklyList = new ArrayList<Map<String, WeeklyForecastDTO>>();

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void onFinishInflate() {
        WeeklyForecastHelper3 weeklyHelper = WeeklyForecastHelper3.getInstance(context);
        weeklyList.clear();
        weeklyList.addAll(weeklyHelper.getWeeklyInfoList());
        weeklyLocal = weeklyHelper.getWeeklyLocal();
        weeklyTm = weeklyHelper.getWeeklyTm();

        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(View pager, int position) {
        // A fresh page is inflated for every call, and no view is reused between pages.
        View convertView = inflater.inflate(R.layout.layout_forecast_weekly, null);

        Map<String, WeeklyForecastDTO> weekly = weeklyList.get(position);
        List<String> keys = AppUtils.getKeyList(weekly);
        // Sorting the keys fixes the cell order; each map needs at least eight keys, or keys.get
        // throws below.
        Collections.sort(keys);

        TextView txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
        txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(context, R.integer.textSize20));
        txtAddress.setText(weeklyLocal[position]);

        TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(context, R.integer.textSize20));
        txtTime.setText(weeklyTm);

        // 첫번째 줄
        LinearLayout layoutFirst = (LinearLayout) convertView.findViewById(R.id.layoutFirst);
        // Cells 0 to 2 fill the first row, 3 to 4 the second and 5 to 7 the third, and the index
        // passed along also picks the cell background in getChildView.
        for (int i=0; i<3; i++) {
            layoutFirst.addView(getChildView(weekly.get(keys.get(i)), i));
        }

        // 두번째 줄
        LinearLayout layoutSecond = (LinearLayout) convertView.findViewById(R.id.layoutSecond);
        for (int i=3; i<5; i++) {
            layoutSecond.addView(getChildView(weekly.get(keys.get(i)), i));
        }

        // 세번째 줄
        LinearLayout layoutThird = (LinearLayout) convertView.findViewById(R.id.layoutThird);
        for (int i=5; i<8; i++) {
            layoutThird.addView(getChildView(weekly.get(keys.get(i)), i));
        }

        ((ViewPager) pager).addView(convertView, 0);
        // Returning the page view itself is what lets isViewFromObject match by identity and
        // destroyItem remove it.
        return convertView;
    }

    /**
     * 셀 설정
     *
     * @param info
     * @param row      셀 순서 (0~7)
     *                 0, 3, 5 각 줄의 첫번째 칸 배경 설정
     *                 2, 7 첫번째, 세번째 줄의 마지막 칸 배경 설정
     *
     * @return 주간예보 셀
     */
    private View getChildView(WeeklyForecastDTO info, int row) {
        View childView;

        // A missing or empty wf2 selects the single-image layout; otherwise the cell shows two
        // weather images, one for wf and one for wf2.
        boolean type24 = (info.getWf2() == null || info.getWf2().equals("") ? true : false);

        if (type24) {
            childView = inflater.inflate(R.layout.layout_forecast_weekly_item2, null);
        } else {
            childView = inflater.inflate(R.layout.layout_forecast_weekly_item, null);
        }

        // Width 0 with the same weight 160 on every cell makes the cells of one row share its
        // width equally, as thirds in rows of three and halves in the row of two.
        childView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 160f));

        TextView txtDate = (TextView) childView.findViewById(R.id.txtDate);
        txtDate.setText(info.getTmEf());

        LinearLayout layoutWeekly = (LinearLayout) childView.findViewById(R.id.layoutWeekly);
        // Cells 1, 4 and 6 match neither branch and keep the layout's own background.
        if (row == 0 || row == 3 || row == 5) { // 각 줄의 첫번째 칸 배경
            layoutWeekly.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_weekly_col1));
        } else if (row == 2 || row == 7) {  // 첫번째, 세번째 줄의 마지막 칸 배경
            layoutWeekly.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_weekly_col3));
        }

        ImageView imgWeather1 = (ImageView) childView.findViewById(R.id.imgWeather1);
        imgWeather1.setImageResource(info.getWfImg());
        imgWeather1.setContentDescription(info.getWf());

        if (!type24) {
            ImageView imgWeather2 = (ImageView) childView.findViewById(R.id.imgWeather2);
            imgWeather2.setImageResource(info.getWfImg2());
            imgWeather2.setContentDescription(info.getWf2());
        } else {
            TextView txtWeather = (TextView) childView.findViewById(R.id.txtWeather);
            // On the single-image path the text is set but the view is hidden; the null check
            // covers a layout without txtWeather.
            if (txtWeather != null) {
                txtWeather.setText(info.getWf());
                txtWeather.setVisibility(View.GONE);
            }
        }

        TextView txtMinTemp = (TextView) childView.findViewById(R.id.txtMinTemp);
        txtMinTemp.setText(info.getTmn());

        TextView txtMaxTemp = (TextView) childView.findViewById(R.id.txtMaxTemp);
        txtMaxTemp.setText(info.getTmx());

        return childView;
    }

    @Override
    public int getCount() {
        return weeklyList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so a reload shows the new forecast.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View pager, Object obj) {
        return pager == obj;
    }

    @Override
    public void destroyItem(View pager, int position, Object view) {
        ((ViewPager) pager).removeView((View) view);
    }

}
