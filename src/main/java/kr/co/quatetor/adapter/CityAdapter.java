/*
 * Supplies the rows of a list of city and province names, one plain TextView per entry, created in
 * code rather than inflated. Rows are recycled through convertView, sized with a pixel height and
 * font size converted once in the constructor, and striped by position.
 */
package kr.co.quatetor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.quatetor.util.DisplayUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * 위젯 설정 - 시,도 리스트 Adapter
 */
public class CityAdapter extends BaseAdapter {
    private Context context;
    private int height;
    private int fontSize;

    private List<String> list;

    public CityAdapter(Context context, int height, int fontSize) {
        this.context = context;
        this.height = DisplayUtil.getHeightPixel(context, height);
        // The font size is scaled with the width conversion, not the height one, and getView later
        // applies it in raw pixels.
        this.fontSize = DisplayUtil.getWidthPixel(context, fontSize);

        list = new ArrayList<String>();
    }

    public void addList(List<String> addList) {
        list.clear();
        list.addAll(addList);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (list == null ? 0 : list.size());
    }

    @Override
    public Object getItem(int position) {
        return (list == null ? null : list.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtView;

        if (convertView == null) {
            txtView = new TextView(context);
            txtView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            txtView.setGravity(Gravity.CENTER);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } else {
            txtView = (TextView) convertView;
        }

        // Only the part after the first "|" is shown; the brackets keep "|" literal in the regex,
        // so "a|b" displays "b".
        txtView.setText(list.get(position).split("[|]")[1]);

        // Odd positions get the stripe, and even ones clear it explicitly because a recycled view
        // may still hold it.
        if (position % 2 == 1) {
            txtView.setBackgroundResource(R.drawable.bg_city_row);
        } else {
            txtView.setBackgroundDrawable(null);
        }

        return txtView;
    }

}
