/*
 * Lists TypicalWrongModel entries by name for picking a typical-wrong category. Tapping a row
 * stores its name and type code as the typical selection in the CourseUrlItems singleton, then
 * calls setDefaultStatus() and refresh() on the given fragment. The list comes from setList and
 * may be null, which counts as empty.
 */
package cn.com.minovio.child.module.classes.course.newwrong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.TypicalWrongModel;

import java.util.List;

public class TypicalDataAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<TypicalWrongModel> list;
    private RefreshableListFragment refreshableFragment;

    public TypicalDataAdapter(Context context,RefreshableListFragment childCustFragment){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.refreshableFragment =  childCustFragment;
    }
    public Context getContext() {
        return context;
    }

    public List<TypicalWrongModel> getList() {
        return list;
    }

    public void setList(List<TypicalWrongModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no views.
        return getList()==null?0:getList().size();
    }

    @Override
    public Object getItem(int position) {
        TypicalWrongModel item=null;
        try {
            // A null list, or an out-of-range position whose exception is caught, gives null.
            item =getList()==null?null:getList().get(position);
        } catch (Exception e) {

        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    class ViewHolder{
        //姓名
        public TextView name;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view==null){
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_course_typical_list,null);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // getView is only called for positions below getCount, so the list is not null here.
        final TypicalWrongModel object=getList().get(i);
        viewHolder.name.setText(object.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is stored first, then the fragment is reset and refreshed; this
                // sets the typical fields, not the selected exam fields.
                CourseUrlItems.getInstance().setTypicalName(object.getName());
                CourseUrlItems.getInstance().setTypicalCode(object.getTypeCode());
                refreshableFragment.setDefaultStatus();
                refreshableFragment.refresh();

            }
        });
        return view;
    }
}
