/*
 * Lists favorited weibo posts by title. A tap on a row whose moduleName contains "weibo" opens
 * WeiboDetailActivity with the module name and post id; any other row sends a DELETE for that
 * favorite. num, when nonzero, replaces the list size as the row count.
 */
package cn.com.minovio.child.module.user.favorite;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;

import java.util.List;

public class WeiboAdapter extends AbstractAdapter {
    /**
     * Row count override; 0 means use the list's size.
     */
    private int num;

    public WeiboAdapter(Context context, int num) {
        super(context);
        this.num = num;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflate once per new row and cache the title view in the tag; recycled rows read it
        // back.
        if (view == null) {
            view = super.getLayoutInflater().inflate(R.layout.favourite_title_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.description);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        List<JSONullableObject> list = getList();
        // Guards positions that num pushes past the list's end; those rows get an empty title.
        if (list != null && list.size() > position) {
            final JSONullableObject object = list.get(position);
            holder.titleView.setText(object.getString("moduleTitle"));

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //微博
                    if (object.getString("moduleName").contains("weibo")) {
                        Intent intent = new Intent();
                        // Unlike the news and notice lists, every matching name goes to the one
                        // detail screen, so no exact-name check is made.
                        intent.putExtra("module", object.getString("moduleName"));//收藏的类型
                        intent.putExtra("id", object.getLong("moduleId"));//微博id
                        intent.setClass(getContext(), WeiboDetailActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        // Example: moduleName "notice_child" with moduleId 15 sends DELETE to
                        // "/favorite/notice_child/15", and MessageCallback shows the success or
                        // failure text.
                        HttpAsyncTask task = new HttpAsyncTask(getContext());
                        task.setMessage("数据不存在或已被删除");
                        task.setPath("/favorite/" + object.getString("moduleName") + "/" + object.getLong("moduleId"));
                        task.delete(new MessageCallback(getContext(), "数据已自动更新", "数据自动更新失败"));
                    }
                }
            });
        } else {
            holder.titleView.setText("");
        }

        return view;
    }

    @Override
    public int getCount() {
        // Example: num 0 with 6 items gives 6 rows; num 3 gives 3 rows.
        return num == 0 ? getList().size() : num;
    }

    class ViewHolder {
        public TextView titleView;
    }
}
