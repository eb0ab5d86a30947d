/*
 * Backs a grid for picking up to num local images. Each cell shows a thumbnail of a path from list
 * with a select toggle, and one extra trailing cell shows a camera button wired to the supplied
 * click listener. Selection is a set of list positions, and every bind and toggle posts true or
 * false on the default EventBus under a fixed tag, depending on whether anything is selected.
 * Tapping an image opens SelectImageActivity for result 1000 with all paths, the selection and the
 * original-picture flags. While scrollState is true, binding skips decoding and shows a
 * placeholder.
 */
package cn.com.minovio.child.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.SelectImageActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.EventBus;

public class CaptureImageAdapter extends BaseAdapter {
    private List<String> list = new ArrayList<String>();
    private LayoutInflater layoutInflater;
    private Activity activity;
    /**
     * Layout resource inflated for every cell, including the camera cell.
     */
    private int res;
    /**
     * Upper bound on selected positions; taps beyond it show a toast and change nothing.
     */
    private int num;
    /**
     * Holds positions into list rather than paths, so it has to be kept in step whenever list
     * changes.
     */
    private Set<Integer> selectedSet;

    private boolean isOriginalPic;
    private boolean isShowOriginal=true;
    private View.OnClickListener onClickListener;

    /**
     * When true, getView puts a placeholder and the file Uri in the cell instead of decoding a
     * bitmap.
     */
    private boolean scrollState=false;

    public CaptureImageAdapter(Activity activity, int res, int num,View.OnClickListener onClickListener) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.res = res;
        this.num = num;
        this.selectedSet = new HashSet<Integer>();

        this.onClickListener = onClickListener;
    }

    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    public boolean isOriginalPic() {
        return isOriginalPic;
    }

    public void setOriginalPic(boolean isOriginalPic) {
        this.isOriginalPic = isOriginalPic;
    }

    public boolean isShowOriginal() {
        return isShowOriginal;
    }

    public void setShowOriginal(boolean isShowOriginal) {
        this.isShowOriginal = isShowOriginal;
    }

    /**
     * Builds a fresh File list from the selected positions in HashSet iteration order, which is
     * not the order of the taps.
     */
    public List<File> getSelectedList() {
        List<File> set = new ArrayList<File>();
        for (Integer i : selectedSet) {
            set.add(new File(getItem(i)));
        }
        return set;
    }

    /**
     * Unselects every position whose path is a substring of any entry in deletedList. Matches are
     * collected first and removed afterwards, because removing inside the loop over selectedSet
     * would throw ConcurrentModificationException.
     */
    public void setSelectedList(List<String> deletedList) {
        Set<Integer> tempSet = new HashSet<Integer>();

        for (Integer i : selectedSet) {
            for (int j = 0; j < deletedList.size(); j++) {
                if (deletedList.get(j).contains( list.get(i))) {
                    tempSet.add(i);
                }
            }
        }

        selectedSet.removeAll(tempSet);
    }

    /**
     * Keeps the given set by reference, so later toggles change the caller's set as well.
     */
    public void setSelectedSet(Set<Integer> selectedSet) {
        this.selectedSet = selectedSet;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * One more than the list size for the trailing camera cell; an empty list still shows the
     * camera cell.
     */
    @Override
    public int getCount() {
        return getList().size() + 1;
    }

    @Override
    public String getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(res, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.capture_pic);
            holder.cameraImageView = (ImageView) convertView.findViewById(R.id.camera_pic);
            holder.selectImageRl = (RelativeLayout) convertView.findViewById(R.id.capture_pic_rl);
            holder.selectedImageView = (ImageView) convertView.findViewById(R.id.capture_pic_selected);
            holder.unselectedImageView = (ImageView) convertView.findViewById(R.id.capture_pic_unselected);
            holder.backgroundView = (convertView.findViewById(R.id.capture_pic_background));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Selection visuals are set before the camera check because recycled cells may carry
        // another cell's state; the camera branch then hides them again.
        if (selectedSet.contains(position)) {
            holder.backgroundView.setVisibility(View.VISIBLE);
            holder.selectedImageView.setVisibility(View.VISIBLE);
            holder.unselectedImageView.setVisibility(View.GONE);
        } else {
            holder.backgroundView.setVisibility(View.GONE);
            holder.selectedImageView.setVisibility(View.GONE);
            holder.unselectedImageView.setVisibility(View.VISIBLE);
        }

        // Posted on every bind, so scrolling alone resends the current has-selection state.
        if(getSelectedList()!=null && getSelectedList().size()>0){
            EventBus.getDefault().post(true,"cn.com.minovio.child.component.broadcast_refresh_btn_state");
        }else{
            EventBus.getDefault().post(false,"cn.com.minovio.child.component.broadcast_refresh_btn_state");
        }

        // The position equal to the list size is the extra camera cell.
        if (position == getList().size()) {
            holder.backgroundView.setVisibility(View.GONE);
            holder.selectedImageView.setVisibility(View.GONE);
            holder.unselectedImageView.setVisibility(View.GONE);

            holder.imageView.setVisibility(View.GONE);
            holder.cameraImageView.setVisibility(View.VISIBLE);
            holder.cameraImageView.setOnClickListener(onClickListener);
        } else {
            holder.cameraImageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Tag "1" marks a decoded cell; in scroll mode the tag carries the file Uri and the
            // placeholder stays until a bind with scrollState false.
            if(!scrollState) {
                holder.imageView.setTag("1");
                // Decodes a 200 by 200 thumbnail on the UI thread on each bind.
                holder.imageView.setImageBitmap(getImageThumbnail(getItem(position), 200, 200));
            }else{
                holder.imageView.setTag(Uri.fromFile(new File(getItem(position))));
                holder.imageView.setImageResource(R.drawable.placeholder);
            }

        }
        // A new listener per bind, closing over this position and this holder.
        holder.selectImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is autoboxed, so this is Set.remove(Object) and removes the value, not
                // an element at an index.
                if (selectedSet.contains(position)) {
                    selectedSet.remove(position);
                } else if (selectedSet.size() < num) {
                    selectedSet.add(position);
                } else {
                    Toast.makeText(activity, "已超过可选图片数量", Toast.LENGTH_SHORT).show();
                }

                // Updates this cell's views directly rather than calling notifyDataSetChanged.
                if (selectedSet.contains(position)) {
                    holder.backgroundView.setVisibility(View.VISIBLE);
                    holder.selectedImageView.setVisibility(View.VISIBLE);
                    holder.unselectedImageView.setVisibility(View.GONE);
                } else {
                    holder.backgroundView.setVisibility(View.GONE);
                    holder.selectedImageView.setVisibility(View.GONE);
                    holder.unselectedImageView.setVisibility(View.VISIBLE);
                }
                if(getSelectedList()!=null && getSelectedList().size()>0){
                    EventBus.getDefault().post(true,"cn.com.minovio.child.component.broadcast_refresh_btn_state");
                }else{
                    EventBus.getDefault().post(false,"cn.com.minovio.child.component.broadcast_refresh_btn_state");
                }
            }
        });
        // The result comes back to activity's onActivityResult with request code 1000.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> urlList = new ArrayList<String>();
                List<File> fileList = new ArrayList<File>();

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // urlList holds file Uri strings and fileList holds File objects, both in
                        // list order, so index refers to the same image in each.
                        urlList.add(Uri.fromFile(new File(getList().get(i))).toString());
                    }

                    for (int j = 0; j < list.size(); j++) {
                        fileList.add(new File(getItem(j)));
                    }
                }

                Intent intent = new Intent(activity, SelectImageActivity.class);
                intent.putExtra("urlList", (Serializable) urlList);
                intent.putExtra("fileList", (Serializable) fileList);
                intent.putExtra("index", position);
                intent.putExtra("selectedSet", (Serializable) selectedSet);
                intent.putExtra("isOriginalPic", isOriginalPic());
                intent.putExtra("isShowOriginal", isShowOriginal());
                intent.putExtra("num", num);
                activity.startActivityForResult(intent, 1000);
            }
        });

        return convertView;
    }

    /**
     * Caches a cell's child views in its tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        public ImageView imageView;
        public ImageView cameraImageView;
        public RelativeLayout selectImageRl;
        public ImageView selectedImageView;
        public ImageView unselectedImageView;
        public View backgroundView;
    }

    // 根据路径获得图片并压缩，返回bitmap用于显示
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        // The first decode with inJustDecodeBounds only fills outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        // Integer ratios per axis; the smaller one is used so the decode stays at least the target
        // size on both sides. With 4000x3000 and 200x200 the ratios are 20 and 15, so inSampleSize
        // is 15, giving about 266x200 (the decoder may round it down to a power of two).
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;

        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }

        // An image smaller than the target gives a ratio of 0, raised to 1 for full size.
        if (be <= 0) {
            be = 1;
        }

        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        // Centre-crops to exactly width by height and recycles the intermediate bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
