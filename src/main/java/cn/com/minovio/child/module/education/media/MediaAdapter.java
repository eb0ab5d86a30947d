/*
 * Binds each media account JSON object to a row with its name, description and an image whose path
 * is built from the education code and the item id. A row tap picks its action from which of
 * weixin, url and officialUrl are non-null: weixin alone is copied to the clipboard, a single link
 * opens MediaDetailActivity, and any other mix opens MediaPopupWindow with all three values.
 */
package cn.com.minovio.child.module.education.media;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MediaAdapter extends AbstractAdapter {
	public MediaAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		View view;
		// New rows are inflated and their views cached in a tag; recycled rows reuse that holder.
		if (convertView == null) {
			view = getLayoutInflater().inflate(R.layout.media_list_items, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.url = (TextView) view.findViewById(R.id.url);
			holder.weixin = (TextView) view.findViewById(R.id.weixin);
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.name.setText(object.getString("name"));
		holder.description.setText(object.getString("description"));
		ViewHolder holder1 = holder;
		final String weixin = object.getString("weixin");
		final String weibo = object.getString("url");
		final String offical = object.getString("officialUrl");
		final ViewHolder holder2 = holder1;
		// Path is base + "/" + code + "/weibo/" + id + ".jpg", e.g. code "E1" and id "7" give
		// base/E1/weibo/7.jpg.
		ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL + "/"
				+ ChildApplication.education.getCode()
				+ "/weibo/"
				+ object.getString("id") + ".jpg", holder1.image, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Failed or cancelled loads hide the image but keep its space, and success shows
				// it again, so a recycled row does not keep the visibility left by its previous
				// item.
				holder2.image.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder2.image.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				holder2.image.setVisibility(View.INVISIBLE);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only null counts as absent here, so an empty string is treated as present:
				// weixin "abc" with url "" falls through to the popup, which then hides the empty
				// row.
				if(weixin != null && weibo == null && offical == null){
					setClipBoard(v.getContext(), weixin);
					Toast.makeText(v.getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				}else if(weixin == null && weibo != null && offical == null){
					Intent i = new Intent();
					i.setClass(getContext(), MediaDetailActivity.class);
					i.putExtra("url", weibo);
					i.putExtra("title", object.getString("name"));
					getContext().startActivity(i);
				}else if(weixin == null && weibo == null && offical != null){
					Intent i = new Intent();
					i.setClass(getContext(), MediaDetailActivity.class);
					i.putExtra("url", offical);
					i.putExtra("title", object.getString("name"));
					getContext().startActivity(i);
				}else{
					MediaPopupWindow menuWindow = new MediaPopupWindow(v.getContext(), weibo, weixin, offical, object.getString("name"));
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

        return view;
    }

    @SuppressLint("NewApi")
    public void setClipBoard(Context ctx, String content) {

        // The content ClipboardManager with ClipData needs API 11; older systems use the text
        // ClipboardManager.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", content);
            clipboard.setPrimaryClip(clip);
        }else{
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        public TextView name;

        public TextView description;

        public TextView url;

        public TextView weixin;

        public ImageView image;
    }
}
