/*
 * Binds search results to list rows, where each row is either a college or a major, chosen per
 * item by whether its "majorCate" string is empty. getView reuses recycled rows through
 * ViewHolder, shows or hides the logo, rank and location views to suit the row kind, and fills
 * them from the item's JSON fields. Each row gets a click listener that opens
 * CollegeDetailActivity with "schId" or MajorDetailActivity with "majorId" and the session's
 * authed id, using the kind decided when that row was bound.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.voluntary.CollegeDetailActivity;
import cn.com.minovio.child.module.classes.voluntary.MajorDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SchoolSearchListAdapter extends AbstractAdapter {
    /**
     * Scratch value for the row being bound, compared against the two constants below. It is
     * rewritten on every getView call.
     */
    private int type = 0;
    private int school = 0;
    private int major = 1;
    
    /**
     * Shared by every row; resetViewBeforeLoading clears the image a recycled row still holds, and
     * the placeholder covers an empty URL or a failed load.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.placeholder)
    .showImageOnFail(R.drawable.placeholder).resetViewBeforeLoading(true)
    .cacheInMemory(true).cacheOnDisk(true)
    .considerExifParams(false)
    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    public SchoolSearchListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONullableObject object = (JSONullableObject) getList().get(
                position);
        // Any item with a non-empty "majorCate" is treated as a major; all others, including those
        // with an empty category, are shown as schools.
        type = TextUtils.isEmpty(object.getString("majorCate")) ? school : major;
        ViewHolder holder = null;

        // A new row is inflated and its child views are looked up once and kept in the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = super.getLayoutInflater().inflate(
                    R.layout.item_college_search_info, null);
            holder.Img_Header = (ImageView) convertView
                    .findViewById(R.id.img_head);
            holder.name = (TextView) convertView.findViewById(R.id.college_name);
            holder.location = (TextView) convertView
                    .findViewById(R.id.college_location);
            holder.description = (TextView) convertView
                    .findViewById(R.id.score_line);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String description = "";
        // Both branches set visibility explicitly because a recycled row may still carry the GONE
        // state from the other kind.
        if (type == school) {
            holder.Img_Header.setVisibility(TextView.VISIBLE);
            holder.num.setVisibility(TextView.VISIBLE);
            holder.location.setVisibility(TextView.VISIBLE);
            description = "• 综合排名";
            String location = object.getString("schLoc");
            String name = object.getString("schName");
            String logoUrl = object.getString("schLogo");
            String num = object.getString("schRankIndex");

            ImageLoader.getInstance().displayImage(logoUrl,
                    holder.Img_Header, mOptions);
            holder.name.setText(name);
            holder.location.setText(location);
            holder.description.setText(description);
            // Ranks of 2000 or more show a dash instead of the number: "1500" is shown as is,
            // while "2000" becomes "—".
            if (Integer.valueOf(num) >= 2000) {
                holder.num.setText("—");
            } else {
                holder.num.setText(num);
            }

        } else {
            // Major rows have no logo, rank or location, so those views are hidden and only the
            // name and category line are filled.
            holder.Img_Header.setVisibility(TextView.GONE);
            holder.num.setVisibility(TextView.GONE);
            holder.location.setVisibility(TextView.GONE);
            String name = object.getString("majorName");
            // Builds the category line from the first and second categories joined by a dash.
            description = " • " + object.getString("majorCate") + " - "
                    + object.getString("majorSecondCate");
            holder.name.setText(name);
            holder.description.setText(description);
        }
        // the row's own type, since the field is overwritten by later rows
        final int itemType = type;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (itemType == school) {
                    intent.setClass(getContext(), CollegeDetailActivity.class);
                    intent.putExtra("schId", object.getString("schId"));
                } else {
                    intent.setClass(getContext(), MajorDetailActivity.class);
                    intent.putExtra("majorId", object.getString("majorId"));
                    intent.putExtra("moduleName", "major");
                    // The major detail screen also receives a fixed module name and the current
                    // user's authed id from Session.
                    intent.putExtra("userId", Session.getInstance().getAuthedId());
                }
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView Img_Header;
        private TextView name;
        private TextView location;
        private TextView description;
        private TextView num;
    }

}
