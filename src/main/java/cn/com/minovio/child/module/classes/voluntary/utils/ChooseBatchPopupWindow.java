/*
 * A popup window offering up to six batch rows, three with "bk" codes and three with "zk" codes,
 * where a row appears only if its code is in the list given to the constructor. The constructor
 * inflates the layout and binds the six rows and their labels. It then sets visibility from the
 * code list, installs placeholder click handlers and sets the window size, focus and animation.
 * Callers replace the placeholders through chained set…ClickListener methods, each of which
 * returns the window.
 */
package cn.com.minovio.child.module.classes.voluntary.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseBatchPopupWindow extends PopupWindow {
    private View view;
    private LinearLayout llBk1,llBk2,llBk3,llZk1,llZk2,llZk3;
    private TextView tvBk1,tvBk2,tvBk3,tvZk1,tvZk2,tvZk3;
    /**
     * Holds the codes of the rows to show; each code is compared by exact, case-sensitive string
     * match.
     */
    private List<String> mShowList = new ArrayList<>();

    public ChooseBatchPopupWindow(Context context, List<String> list){
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //绑定布局
        view = inflater.inflate(R.layout.popupwindow_choose_batch,null);
        //设置弹窗内容view
        setContentView(view);

        // The caller's list is kept by reference, but visibility is computed only once in the
        // constructor, so later changes to the list do not show or hide rows.
        mShowList = list;

        llBk1 = (LinearLayout)view.findViewById(R.id.ll_choose_batch_bk1);
        llBk2 = (LinearLayout)view.findViewById(R.id.ll_choose_batch_bk2);
        llBk3 = (LinearLayout)view.findViewById(R.id.ll_choose_batch_bk3);
        llZk1 = (LinearLayout)view.findViewById(R.id.ll_choose_batch_zk1);
        llZk2 = (LinearLayout)view.findViewById(R.id.ll_choose_batch_zk2);
        llZk3 = (LinearLayout)view.findViewById(R.id.ll_choose_batch_zk3);
        tvBk1 = (TextView)view.findViewById(R.id.tv_choose_batch_bk1);
        tvBk2 = (TextView)view.findViewById(R.id.tv_choose_batch_bk2);
        tvBk3 = (TextView)view.findViewById(R.id.tv_choose_batch_bk3);
        tvZk1 = (TextView)view.findViewById(R.id.tv_choose_batch_zk1);
        tvZk2 = (TextView)view.findViewById(R.id.tv_choose_batch_zk2);
        tvZk3 = (TextView)view.findViewById(R.id.tv_choose_batch_zk3);

        // This must come after the findViewById calls above, because it and initListener use the
        // bound row fields.
        showBatchView();

        initListener();

        // Full screen width, with height following the visible rows.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可以获得焦点
        setFocusable(true);
        // Together with setFocusable, this lets touches outside the popup reach it.
        setOutsideTouchable(true);
        //设置弹窗动画
        setAnimationStyle(android.R.style.Animation);
    }


    /**
     * Hides all six rows first, then shows each one whose code appears in the list. Unknown codes
     * are ignored, duplicates are harmless, and an empty list shows no rows. For example,
     * ["bk1","zk2"] leaves exactly two rows visible.
     */
    private void showBatchView() {
        llBk1.setVisibility(View.GONE);
        llBk2.setVisibility(View.GONE);
        llBk3.setVisibility(View.GONE);
        llZk1.setVisibility(View.GONE);
        llZk2.setVisibility(View.GONE);
        llZk3.setVisibility(View.GONE);

        for (int i = 0; i < mShowList.size(); i++) {
            if (mShowList.get(i).equals("bk1")) {
                llBk1.setVisibility(View.VISIBLE);
            }
            if (mShowList.get(i).equals("bk2")) {
                llBk2.setVisibility(View.VISIBLE);
            }
            if (mShowList.get(i).equals("bk3")) {
                llBk3.setVisibility(View.VISIBLE);
            }
            if (mShowList.get(i).equals("zk1")) {
                llZk1.setVisibility(View.VISIBLE);
            }
            if (mShowList.get(i).equals("zk2")) {
                llZk2.setVisibility(View.VISIBLE);
            }
            if (mShowList.get(i).equals("zk3")) {
                llZk3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A view holds a single click listener, so this replaces the empty handler from initListener;
     * returning this allows chained setup.
     */
    public ChooseBatchPopupWindow setBk1ClickListener(View.OnClickListener listerner) {
        llBk1.setOnClickListener(listerner);
        return this;
    }
    public ChooseBatchPopupWindow setBk2ClickListener(View.OnClickListener listerner) {
        llBk2.setOnClickListener(listerner);
        return this;
    }
    public ChooseBatchPopupWindow setBk3ClickListener(View.OnClickListener listerner) {
        llBk3.setOnClickListener(listerner);
        return this;
    }
    public ChooseBatchPopupWindow setZk1ClickListener(View.OnClickListener listerner) {
        llZk1.setOnClickListener(listerner);
        return this;
    }
    public ChooseBatchPopupWindow setZk2ClickListener(View.OnClickListener listerner) {
        llZk2.setOnClickListener(listerner);
        return this;
    }
    public ChooseBatchPopupWindow setZk3ClickListener(View.OnClickListener listerner) {
        llZk3.setOnClickListener(listerner);
        return this;
    }

    /**
     * Installs empty handlers on all six rows, which also makes them clickable. Any row not given
     * a listener through a setter does nothing when tapped.
     */
    private void initListener() {
        llBk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llBk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llBk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llZk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llZk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llZk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
