/*
 * Lists locations as rows with a name on the left and a radio button on the right, letting the
 * user pick one location for a widget. Rows are built in code once per position and kept in
 * viewList instead of being recycled through convertView, so viewList index i belongs to list
 * index i. The shared onclick listener keeps a single radio checked across rows, getView
 * pre-checks the row whose local code equals widgetCode, and getLocalCode reads back the checked
 * row's code.
 */
package kr.co.quatetor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * 위젯 설정 - 현위치 Adapter
 */
public class WidgetTownAdapter extends BaseAdapter {
    private Context context;
    private int height;
    private int fontSize;
    private int margin;

    private String widgetCode;

    private List<LocationDTO> list;
    private List<ViewHolder> viewList;

    /**
     * The radio buttons sit in separate row layouts rather than one RadioGroup, so this listener
     * unchecks every other holder to keep a single selection.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View btn) {
            for (ViewHolder holder : viewList) {
                if (btn.getId() != holder.btnChk.getId()) {
                    holder.btnChk.setChecked(false);
                }
            }
        }
    };

    public WidgetTownAdapter(Context context, int height, int fontSize) {
        this.context = context;
        this.height = DisplayUtil.getHeightPixel(context, height);
        this.fontSize = DisplayUtil.getWidthPixel(context, fontSize);
        this.margin = DisplayUtil.getWidthPixel(context, 10);

        list = new ArrayList<LocationDTO>();
        viewList = new ArrayList<ViewHolder>();
    }

    /**
     * Replaces the list and the selected widget code; the picker calls it on every resume. It must
     * run before any row is drawn, because getView reads widgetCode.
     */
    public void addList(List<LocationDTO> addList, String widgetCode) {
        // widgetCode must be non-null, since getView calls equals on it.
        this.widgetCode = widgetCode;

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

    public String getLocalCode() {
        String localCode = "";
        try {
            // Returns the code of the first checked row, or "" when none is checked; any
            // exception, such as a holder index past the end of a shorter list, also leaves "".
            for (int i = 0; i < viewList.size(); i++) {
                ViewHolder holder = viewList.get(i);
                if (holder.btnChk.isChecked()) {
                    localCode = list.get(i).getLocalCode();
                    break;
                }
            }
        } catch (Exception e) { }
        return localCode;
    }

    private ViewHolder getHolder(int index) {
        ViewHolder holder = null;

        // Returns null for a position not built yet, which tells getView to create that row.
        if (viewList != null && viewList.size() > index) {
            holder = viewList.get(index);
        }

        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(position);
        if (holder == null) {
            holder = new ViewHolder();
            holder.layout = new RelativeLayout(context);
            holder.layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            holder.layout.setGravity(Gravity.CENTER_VERTICAL);

            holder.txtName = new TextView(context);
            // Adding the position makes ids differ per row, which the click listener relies on to
            // tell the tapped button from the others.
            holder.txtName.setId(R.id.layoutTownGps + position);
            holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            holder.txtName.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.txtName.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, holder.txtName.getId());
            param1.leftMargin = margin;
            holder.txtName.setLayoutParams(param1);

            holder.btnChk = new RadioButton(context);
            holder.btnChk.setId(R.id.btnTownGps + position);
            holder.btnChk.setOnClickListener(onclick);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, holder.btnChk.getId());
            param2.rightMargin = margin;
            holder.btnChk.setLayoutParams(param2);

            holder.layout.addView(holder.txtName);
            holder.layout.addView(holder.btnChk);

            // Inserting at position keeps viewList aligned with list; add throws if position is
            // beyond the current size.
            viewList.add(position, holder);
        }

        LocationDTO info = list.get(position);
        holder.txtName.setText(info.getLocalName());

        // This only ever checks, never clears, so a row whose code does not match keeps whatever
        // state the user left; with cached holders, only the name is refreshed here after addList
        // replaces the data.
        if (widgetCode.equals(info.getLocalCode())) {
            holder.btnChk.setChecked(true);
        }

        return holder.layout;
    }

    private class ViewHolder {
        RelativeLayout layout;
        TextView txtName;
        RadioButton btnChk;
    }

}
