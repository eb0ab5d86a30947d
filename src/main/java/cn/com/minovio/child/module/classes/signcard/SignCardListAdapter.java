/*
 * Binds per-student attendance records from the base adapter's list into rows showing a name, an
 * avatar, and two side-by-side bars sized by normal and abnormal day counts. Inflated rows are
 * reused through a ViewHolder stored as the view's tag. Each bind also posts the record's
 * clockDays value on the event bus under a fixed tag. A row click opens SignDetailActivity, which
 * requires the adapter's context to be a SignCardActivity whose time string supplies the year and
 * month.
 */
package cn.com.minovio.child.module.classes.signcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class SignCardListAdapter extends AbstractAdapter {

    private List<JSONullableObject> signList = new ArrayList<JSONullableObject>();
    private CircleImageView img_head;
    private TextView totalrightsign;
    private TextView totalworsesign;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionHead;


    public SignCardListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The record is read from the base class's getList() at this position, so it must hold
        // JSONullableObject entries.
        JSONullableObject object = (JSONullableObject) getList().get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_signcard_item, null);
            holder = new ViewHolder();
            holder.username = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.totalrightsign = (TextView) convertView
                    .findViewById(R.id.totalrightsignTv);
            holder.totalworsesign = (TextView) convertView
                    .findViewById(R.id.totalworsesignTv);
            holder.img_head = (CircleImageView) convertView.findViewById(R.id.img_head);

            // Storing the holder as the tag lets the reuse branch below skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both bars must sit in a LinearLayout for this cast. Their weights split the row's width
        // in proportion: normalDays 18 and abnormalDays 2 give the first bar 90% and the second
        // 10%. Weights are set on every bind because a recycled row still carries the previous
        // record's values.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalrightsign.getLayoutParams();
        params.weight = object.getInt("normalDays");
        holder.totalrightsign.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.totalworsesign.getLayoutParams();
        params1.weight = object.getInt("abnormalDays");
        holder.totalworsesign.setLayoutParams(params1);


        // The same counts are read again as strings to label the bars.
        String totalworsesign = object.getString("abnormalDays");
        String userName = object.getString("studentName");
        String totalrightsign = object.getString("normalDays");
        String chuqindays = object.getString("clockDays");
        // This post runs on every bind, so it repeats as rows scroll back into view.
        EventBus.getDefault().post(chuqindays, "cn.com.minovio.child.module.classes.signcardactivity");

        // A createUserType of 1 selects the "parents" image path; any other value selects
        // "teacher".
        Helper.displayImage(holder.img_head, object.getInt("createUserType") == 1 ? "parents" : "teacher", object.getLong("createUserId"), object.getLong("createTime "), UIUtils.getHeadRoundImageOption(5, object.getString("gender"), true, true));

        // Empty values still set "" so a recycled row does not keep the previous student's text.
        if (!TextUtils.isEmpty(totalworsesign)) {
            holder.totalworsesign.setText(totalworsesign);
        } else {
            holder.totalworsesign.setText("");
        }
        if (!TextUtils.isEmpty(totalrightsign)) {
            holder.totalrightsign.setText(totalrightsign);
        } else {
            holder.totalrightsign.setText("");
        }
        //跳转到详情页面
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SignDetailActivity.class);
                intent.putExtra("studentId", object.getString("studentId"));
                // time is split by position: the first four characters give the year and the rest
                // give the month. For example, "201903" yields year 2019 and month 3, since
                // parseInt("03") is 3.
                intent.putExtra("month", Integer.parseInt(((SignCardActivity) context).time.substring(4)));
                intent.putExtra("year", Integer.parseInt(((SignCardActivity) context).time.substring(0, 4)));
                context.startActivity(intent);
            }
        });

        if (!TextUtils.isEmpty(userName)) {
            holder.username.setText(userName);
        } else {
            holder.username.setText("");
        }


        return convertView;
    }

    /**
     * Caches a row's four child views once per inflated row.
     */
    class ViewHolder {
        private TextView totalrightsign;
        private TextView totalworsesign;
        private TextView username;
        private ImageView img_head;

    }


}
