/*
 * Adapts the JSON menu items for the horizontal menu strip, sizing each cell so that the visible
 * items fill the screen width and loading each icon by URL. Each item gets a click listener that
 * works from its own JSON fields. An item with children fetches them from the same "/menu/data"
 * endpoint used for the top-level menu, adding parentId, and opens NewHomeItemActivity with the
 * raw response. Other items open NoticeActivity for tag 0 or NewHomeItemActivity with the item
 * itself wrapped as a one-element JSON array.
 */
package cn.com.minovio.child.fragment.education;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EducationMenuAdapter extends AbstractAdapter {
    private DisplayImageOptions optionHead;
    private Context context;

    public EducationMenuAdapter(Context context) {
        super(context);
        this.context = context;
        // Icons are cached in memory and on disk, and the default menu icon is shown when loading
        // fails or the URI is empty.
        optionHead = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_menu_default)
                .showImageForEmptyUri(R.drawable.ic_menu_default).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Reuses a recycled row and its holder when one is passed in, inflating only when
        // convertView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = super.getLayoutInflater()
                    .inflate(R.layout.item_education_menu, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.toggle = (TextView) convertView.findViewById(R.id.toggle);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONullableObject module = (JSONullableObject) getList()
                .get(position);

        // With five or more items each cell is a fifth of the screen, so on a 1080 px display the
        // cell is 216 px wide and the icon is (216/5)*3 = 43*3 = 129 px high; -1 is MATCH_PARENT.
        if (getList().size() >=5){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth() / 5;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.linear.getLayoutParams();
            lp.width = width;
            lp.height = -1;
            holder.linear.setLayoutParams(lp);

            int height = width / 5;
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            iconLp.width = width;
            iconLp.height = height * 3;
            holder.icon.setLayoutParams(iconLp);
        }else{
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Fewer than five items share the full width, e.g. 3 items on 1080 px give 360 px
            // cells with icons (360/5)*3 = 216 px high.
            int width = wm.getDefaultDisplay().getWidth() / getList().size();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.linear.getLayoutParams();
            lp.width = width;
            lp.height = -1;
            holder.linear.setLayoutParams(lp);

            int height = width / 5;
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            iconLp.width = width;
            iconLp.height = height * 3;
            holder.icon.setLayoutParams(iconLp);
        }

        // Appending updateTime as a query parameter gives a changed icon a new URL, so the image
        // cache does not serve the old one.
        String Url = OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL + "/" + module.getString("icon") + "?updateTime=" + module.getLong("updateTime");
        ImageLoader.getInstance().displayImage(Url, holder.icon, optionHead);
        holder.name.setText(module.getString("name"));
        convertView.setOnClickListener(new MenuItemClickListener(module));
        return convertView;
    }

    class MenuItemClickListener implements View.OnClickListener {
        private JSONullableObject module;

        public MenuItemClickListener(JSONullableObject module) {
            this.module = module;
        }

        @Override
        public void onClick(final View v) {
            boolean hasChild = module.getBoolean("hasChild");
            String parentId = module.getString("id");
            int tag = module.getInt("tag");
            // Children are fetched only when the id is present and does not contain the text
            // "null", which also rejects a null JSON value rendered as text.
            if (hasChild && parentId != null && !parentId.contains("null")) {
                HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                task.setUrl(ChildApplication.education.getEducationRestUrl() + "/menu/data");
                task.addParameter("educationId", ChildApplication.education.getCode());
                try {
                    task.addParameter("version", getVersionName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                task.addParameter("parentId", parentId);
                task.get(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] bytes) {
                        Intent i = new Intent();
                        i.setClass(v.getContext(), NewHomeItemActivity.class);
                        // The raw response body is handed on as the "childenList" string; on
                        // failure nothing opens.
                        i.putExtra("childenList", new String(bytes));
                        i.putExtra("title", module.getString("title"));
                        v.getContext().startActivity(i);
                    }

                    @Override
                    public void failure(int statusCode, byte[] bytes) {

                    }
                });


            } else {
                Intent i = new Intent();
                // Tag 0 opens the notice list. Any other tag wraps this item in brackets so
                // NewHomeItemActivity gets the same JSON array shape as a fetched child list.
                switch (tag) {
                    case 0:
                        i.putExtra("title", module.getString("title"));
                        i.setClass(v.getContext(), NoticeActivity.class);
                        break;
                    default:
                        i.setClass(v.getContext(), NewHomeItemActivity.class);
                        i.putExtra("childenList", "[" + module.toString() + "]");
                        i.putExtra("title", module.getString("title"));
                        break;
                }
                v.getContext().startActivity(i);
            }
        }
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private LinearLayout linear;
            public TextView toggle;
    }

    /**
     * Same lookup as in EducationFragment: returns versionName and lets NameNotFoundException
     * reach the caller's catch.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(),
                PackageManager.GET_ACTIVITIES);
        int versionCode = packInfo.versionCode;
        String version = packInfo.versionName;
        return version;
    }
}
