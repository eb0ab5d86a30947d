/*
 * Bottom popup that offers up to three actions for one media account: open the weibo link, copy
 * the weixin id after a confirmation dialog, or open the official link, plus a cancel row. A row
 * is hidden when its value is null or empty, so callers may pass any mix. Links open in
 * MediaDetailActivity titled by the account name. The window is full width, wraps its content
 * height and is focusable so it receives input.
 */
package cn.com.minovio.child.module.education.media;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.R;

public class MediaPopupWindow extends PopupWindow {
    private View view;
    private TextView title;
    @SuppressWarnings("deprecation")
    public MediaPopupWindow(final Context context, final String weibo, final String weixin, final String url, final String name) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_media, null);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("请选择：");
        setContentView(view);
        final TextView Weibo = (TextView) view.findViewById(R.id.weibo);
        final TextView Weixin = (TextView) view.findViewById(R.id.weixin);
        // The label is built even for a null value, giving text that ends in "null", but the row
        // is then hidden below.
        Weixin.setText("官方微信："+weixin);
        final TextView Url = (TextView) view.findViewById(R.id.url);
        TextView cancel = (TextView)view.findViewById(R.id.cancel);

        // Null and empty both hide a row, unlike the adapter's row tap, which treats empty as
        // present.
        Weibo.setVisibility(weibo == null || weibo.equals("")?View.GONE:View.VISIBLE);
        Weixin.setVisibility(weixin == null || weixin.equals("")?View.GONE:View.VISIBLE);
        Url.setVisibility(url == null || url.equals("")?View.GONE:View.VISIBLE);
        Weibo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, MediaDetailActivity.class);
                i.putExtra("url", weibo);
                i.putExtra("title", name);
                context.startActivity(i);
            }

        });
        Weixin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Copies only on the positive button; the negative button has no listener and just
                // closes the dialog. The popup itself stays open after this and after the link
                // actions.
                new AlertDialog.Builder(v.getContext()).setTitle("是否复制内容？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setClipBoard(context, weixin);
                                Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("取消", null)
                        .show();

            }

        });
        Url.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, MediaDetailActivity.class);
                i.putExtra("url", url);
                i.putExtra("title", name);
                context.startActivity(i);
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel is the only control that dismisses the popup.
                dismiss();
            }

        });
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation);
    }


    /**
     * Uses the same split as MediaAdapter: ClipData on API 11 and later, the text ClipboardManager
     * below that.
     */
    @SuppressLint("NewApi")
    public void setClipBoard(Context ctx, String content) {

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", content);
            clipboard.setPrimaryClip(clip);
        }else{
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        }
    }
}
