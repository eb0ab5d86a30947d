package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.easemob.chatui.util.PreferenceManager;
import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.voluntary.CollegesListActivity;
import cn.com.minovio.child.module.classes.voluntary.MajorSearchListActivity;
import cn.com.minovio.child.module.classes.voluntary.VolFavoursActivity;
import cn.com.minovio.child.module.user.CopyrightActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class VoluntaryMenuAdapter extends AbstractAdapter {
    private Context context;
    private DisplayImageOptions optionHead;
    /**
     * Values of the item's "tag" field, matched in MenuItemClickListener.onClick.
     */
    private final int SCHOOLLIST = 1;
    private final int MAJORSEARCHLIST = 2;
    private final int CHOOSECOLLEGEBYEVALUATESCORE = 3;
    private final int AHEAD_OF_SCHEDULE  = 4;
    private final int MYFAV = 5;
   

    public VoluntaryMenuAdapter(Context context) {
        super(context);
        this.context = context;
        optionHead = new DisplayImageOptions.Builder()
             .showImageOnFail(R.drawable.ic_menu_default)
             .showImageForEmptyUri(R.drawable.ic_menu_default)
             .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = super.getLayoutInflater().inflate(
                    R.layout.item_education_menu, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.toggle = (TextView) convertView.findViewById(R.id.toggle);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The menu item supplies the label text and, through the listener, the "tag" that picks
        // the action.
        JSONullableObject module = (JSONullableObject) getList().get(position);
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each tile takes a quarter of the display width in pixels; on a 1080-pixel screen that is
        // 270.
        int width = wm.getDefaultDisplay().getWidth()/4;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.linear.getLayoutParams();
        layoutParams.width = width;
        // -1 is MATCH_PARENT, so the tile fills the row's height.
        layoutParams.height = -1;
        holder.linear.setLayoutParams(layoutParams);
        // The icon is as wide as the tile and three quarters of its width tall, using integer
        // division: 270 / 4 = 67, so the icon is 270 by 201.
        int imgHeight = width /4;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        lp.width = width;
        lp.height = imgHeight * 3;
        holder.icon.setLayoutParams(lp);
        
        // Icons are fixed by position for the first five rows; any later row keeps whatever image
        // its recycled view last showed.
        switch (position) {
        case 0:
            holder.icon.setImageResource(R.drawable.ic_voluntary_yuanxiaoku);
            break;
        case 1:
            holder.icon.setImageResource(R.drawable.ic_voluntary_chazhuanye);
            break;
        case 2:
            holder.icon.setImageResource(R.drawable.ic_voluntary_guefnxuandaxue);
            break;
        case 3:
            holder.icon.setImageResource(R.drawable.ic_voluntary_tiqianpi);
            break;
        case 4:
            holder.icon.setImageResource(R.drawable.ic_voluntary_wodehoucang);
            break;
        default:
            break;
        }
        holder.name.setText(module.getString("name"));

        // A new listener is attached on each bind, capturing this row's item so a recycled view
        // acts on its current data.
        convertView.setOnClickListener(new MenuItemClickListener(module));
        return convertView;
    }

    /**
     * Holds the item bound to one row and starts the screen that matches its "tag". A tag outside
     * 1 to 5 matches no case, so the built intent is never started.
     */
    class MenuItemClickListener implements View.OnClickListener {
        private JSONullableObject module;

        public MenuItemClickListener(JSONullableObject module) {
            this.module = module;
        }

        @Override
        public void onClick(View v) {
            int tag = module.getInt("tag");
            Intent intent = new Intent();
            switch (tag) {
            case SCHOOLLIST:
                intent.setClass(v.getContext(), CollegesListActivity.class);
                v.getContext().startActivity(intent);
                break;
            case MAJORSEARCHLIST:
                intent.setClass(v.getContext(), MajorSearchListActivity.class);
                v.getContext().startActivity(intent);
                break;
            case CHOOSECOLLEGEBYEVALUATESCORE:
                // The URL starts as the "wen" page so an unset preference still opens a page; the
                // value "wen" keeps it, and any other non-empty value switches to the "li" page.
                String wenOrLi = PreferenceManager.getInstance().getWenOrLi();
                String url = OfficialEducation.URL + "/fsx/scwk.htm";
                if (!TextUtils.isEmpty(wenOrLi)) {
                    if (wenOrLi.equals("wen")) {
                        url = OfficialEducation.URL + "/fsx/scwk.htm";
                    } else {
                        url = OfficialEducation.URL + "/fsx/sclk.htm";
                    }
                }
                intent.setClass(v.getContext(), CopyrightActivity.class);
                intent.putExtra("title", "批次线");
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
                break;
            case AHEAD_OF_SCHEDULE:
                String wenOrLi1 = PreferenceManager.getInstance().getWenOrLi();
                // Same choice as above, expressed as the subjectsType query parameter: the "wen"
                // value is the default and any other non-empty value selects the second subject
                // type.
                String url1 = "" + OfficialEducation.URL +
                         "/newchild/college/static/html/college_score_list.html?subjectsType=文史";
                if (!TextUtils.isEmpty(wenOrLi1)) {
                    if (wenOrLi1.equals("wen")) {
                        url1 = "" + OfficialEducation.URL +
                              "/newchild/college/static/html/college_score_list.html?subjectsType=文史";
                    } else {
                        url1 = "" + OfficialEducation.URL +
                              "/newchild/college/static/html/college_score_list.html?subjectsType=理工";
                    }
                }

                intent.setClass(v.getContext(), CopyrightActivity.class);
                intent.putExtra("title", "提前批");
                intent.putExtra("url", url1);
                v.getContext().startActivity(intent);
                break;
            // Favourites open directly with no extras.
            case MYFAV:
                intent.setClass(v.getContext(), VolFavoursActivity.class);
                v.getContext().startActivity(intent);
                break;
            }
        }
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView name;
        public TextView toggle;
        private LinearLayout linear;
    }
}
