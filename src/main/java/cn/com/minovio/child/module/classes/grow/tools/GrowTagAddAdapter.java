/*
 * Adapter for selectable tags. Each row shows a record's name and toggles its selection on click,
 * drawing selected rows on the blue background and the others on white. Selection is kept as row
 * positions, and getSelectedList turns them into the records' code values for the caller.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GrowTagAddAdapter extends AbstractAdapter {

    /**
     * Holds positions in the current list rather than the records; a set keeps each row either in
     * or out, never counted twice.
     */
    private Set<Integer> selectedSet = new HashSet<Integer>();

    public GrowTagAddAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = super.getLayoutInflater().inflate(
                    R.layout.grow_add_buttons, null);
            holder = new ViewHolder();
            holder.imageView = (TextView) convertView
                    .findViewById(R.id.buttons);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONullableObject object = (JSONullableObject) getList().get(position);
        holder.imageView.setText(object.getString("name"));
        // Both branches set a background on every bind, so a recycled view never keeps the
        // previous row's colour.
        if (selectedSet.contains(position)) {
            holder.imageView.setBackgroundResource(R.drawable.blue);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.white);
        }
        // A new listener is attached on each bind so that it captures this row's position;
        // notifyDataSetChanged then rebinds the rows to redraw their backgrounds.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedSet.contains(position)) {
                    selectedSet.remove(position);
                } else {
                    selectedSet.add(position);
                }
                GrowTagAddAdapter.this.notifyDataSetChanged();
            }

        });
        return convertView;
    }


    /**
     * Codes come out in HashSet iteration order, not list order; an empty selection gives an empty
     * list.
     */
    public List<String> getSelectedList() {
        List<String> set = new ArrayList<String>();
        for (Integer i : selectedSet) {
            set.add(((JSONullableObject) getList().get(i)).getString("code"));
        }
        return set;
    }


    /**
     * Caches the text view so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView imageView;
    }
}
