/*
 * Drives the right-hand column of a two-level filter: the entry selected on the left, found
 * through SearchItems' search index into DefaultSearchList, decides whether this list edits the
 * batch filter or the school-level filter. getView highlights the row whose position equals the
 * stored index for that filter. A click turns the row's display name into a filter code, saves
 * both code and position in the SearchItems singleton, redraws the list and posts an EventBus
 * event.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.voluntary.utils.DefaultSearchList;
import cn.com.minovio.child.module.classes.voluntary.utils.SearchItems;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class SearchListRightAdapter extends AbstractAdapter {
    private int type;
    private int batch = 0;
    private int schLevel = 1;
    private int selectPosition = 0;

    /**
     * Maps the left-hand entry's display name to one of the two category constants above.
     */
    private HashMap<String, Integer> typeMap = new HashMap<String, Integer>();
    /**
     * Display name to the batch code stored in SearchItems; the "no limit" entry maps to itself.
     * For example, tapping "本科第一批" stores "bk1".
     */
    private HashMap<String, String> batchMap = new HashMap<String, String>();
    private HashMap<String, String> levelMap = new HashMap<String, String>();

    public SearchListRightAdapter(Context context) {
        super(context);
        typeMap.put("批次", batch);
        typeMap.put("学校级别", schLevel);

        batchMap.put("不限", "不限");
        batchMap.put("专科第一批", "zk1");
        batchMap.put("专科第二批", "zk2");
        batchMap.put("本科第一批", "bk1");
        batchMap.put("本科第二批", "bk2");

        // Display name to the school-level code; the numeric levels are stored unchanged.
        levelMap.put("不限", "不限");
        levelMap.put("985", "985");
        levelMap.put("211", "211");
        levelMap.put("普通院校", "normal ");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = super.getLayoutInflater().inflate(
                    R.layout.item_voluntary_loc_select, null);
            holder.checked = (ImageView) convertView.findViewById(R.id.checked);
            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String name = ((JSONullableObject) getList().get(position))
                .getString("search_name");
        holder.name.setText(name);
        // The category comes from the left column's current selection, not from this row, so every
        // row bound in one pass computes the same value.
        final String nameLeft = ((JSONullableObject) DefaultSearchList
                .getDefaultSearchList().get(
                        SearchItems.getInstance().getSearchIndex()))
                .getString("search_name");

        type = typeMap.get(nameLeft);

        // Each category keeps its own remembered position, so switching categories on the left
        // restores that category's earlier choice.
        if (type == batch) {
            selectPosition = SearchItems.getInstance().getSearchIndexBatch();
        } else {
            selectPosition = SearchItems.getInstance().getSearchIndexLevel();
        }
        // Only the stored position is drawn in blue with a check mark; every other row is reset to
        // gray with the check hidden, which matters for recycled views.
        if (position == selectPosition) {
            holder.name.setTextColor(getContext().getResources().getColor(
                    R.color.blue_dash));
            holder.checked.setVisibility(ImageView.VISIBLE);
        } else {
            holder.name.setTextColor(getContext().getResources().getColor(
                    R.color.gray));
            holder.checked.setVisibility(ImageView.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it holds the category set by the most recent
                // getView call.
                if (type == batch) {
                    SearchItems
                            .getInstance()
                            .setBatch(batchMap.get(name));
                    // The position is saved next to the code so the highlight in getView follows
                    // the choice.
                    SearchItems.getInstance().setSearchIndexBatch(position);
                } else if (type == schLevel) {
                    SearchItems
                            .getInstance()
                            .setSchLevel(levelMap.get(name));
                    SearchItems.getInstance().setSearchIndexLevel(position);
                }

                // Redraw so the check mark moves to the tapped row, then notify listeners on the
                // named tag that the selection changed.
                notifyDataSetChanged();
                EventBus.getDefault().post(true,
                        "hideSearch_Voluntary_location_changed");
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView checked;
        private TextView name;
    }
}
