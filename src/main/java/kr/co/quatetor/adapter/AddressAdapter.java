/*
 * Feeds a list view in which each row shows two address buttons side by side, drawing entries two
 * at a time from a flat string list. addList replaces the whole list and triggers a redraw.
 * getCount turns the entry count into a row count, and getView maps row n to entries 2n and 2n+1.
 * Each entry is split at "@" into button text and button tag, and every button shares the click
 * listener passed to the constructor, which can read that tag.
 */
package kr.co.quatetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import kr.co.quatetor.util.DisplayUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * 위젯 설정 - 선택주소 버튼 Adapter
 */
public class AddressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int height;

    private List<String> list;

    private View.OnClickListener onClick;

    public AddressAdapter(Context context, int height, View.OnClickListener onClick) {
        // The height argument is converted to pixels once here, and getView applies it to every
        // row's layout params.
        this.height = DisplayUtil.getHeightPixel(context, height);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onClick = onClick;

        list = new ArrayList<String>();
    }

    public void addList(List<String> addList) {
        list.clear();
        list.addAll(addList);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (list != null) {
            // This rounds up: list.size() / 2 is integer division, so 5 entries give 2, and the
            // odd remainder adds a third row.
            count = Math.round(list.size() / 2);
            if (list.size() % 2 > 0) {
                count ++;
            }
        }

        return count;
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
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_town_row, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            holder = new ViewHolder();
            holder.btnAddress1 = (Button) convertView.findViewById(R.id.btnAddress1);
            holder.btnAddress1.setOnClickListener(onClick);
            holder.btnAddress2 = (Button) convertView.findViewById(R.id.btnAddress2);
            holder.btnAddress2.setOnClickListener(onClick);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both buttons are reset first because a recycled row still carries the previous row's
        // text, tag and visibility; a missing second entry on the last row then stays invisible.
        setInit(holder.btnAddress1, holder.btnAddress2);

        int first = position * 2;
        int second = position * 2 + 1;

        if (first < list.size()) {
            setValue(holder.btnAddress1, first);
        }

        if (second < list.size()) {
            setValue(holder.btnAddress2, second);
        }

        return convertView;
    }

    private void setInit(Button btn1, Button btn2) {
        btn1.setText("");
        btn1.setTag(null);
        btn1.setVisibility(View.INVISIBLE);
        btn2.setText("");
        btn2.setTag(null);
        btn2.setVisibility(View.INVISIBLE);
    }

    private void setValue(Button btn, int position) {
        try {
            // An entry without "@" throws at address[1] after the text is already set, and the
            // catch leaves the button invisible as setInit left it.
            String address[] = list.get(position).split("@");
            btn.setText(address[0]);
            btn.setTag(address[1]);
            btn.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        Button btnAddress1;
        Button btnAddress2;
    }

}
