/*
 * Popup that shows a given list of summary records in a ListView through GrowSummaryListAdapter,
 * at full width and content height. All setup happens in the constructor, so the list passed in is
 * the one displayed.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.grow.tools.GrowSummaryListAdapter;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

public class GrowSummaryListPop extends PopupWindow {
    private View  view;
    private GrowSummaryListAdapter summaryAdapter;

    public GrowSummaryListPop(Context context, List<JSONullableObject> list) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.grow_summary_list_pop, null);
        ListView summaryList = (ListView) view.findViewById(R.id.list);
        summaryAdapter=new GrowSummaryListAdapter(view.getContext());
        summaryList.setAdapter(summaryAdapter);
        // Rows are set before the height helper runs, so whatever it computes from the children
        // covers the whole list.
        summaryAdapter.setList(list);
        UIUtils.setListViewHeightBasedOnChildren(summaryList);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);


        // Focusable so the popup takes input focus while it is shown.
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation);

    }
}
