/*
 * Dialog where the user picks arts ("wen") or science and enters an estimated score, with both
 * fields filled from PreferenceManager. The constructors and onCreate each inflate the layout
 * through initView, and onCreate then fills the fields and adds the view at full display size.
 * Callers attach handlers to the arts and science rows, the OK button and the delete icon through
 * chained setters, and call refreshView to highlight a choice. saveEditTextContent checks that a
 * choice was made and a score typed, then saves the score and clears the force-show flag before
 * dismissing.
 */
package cn.com.minovio.child.module.classes.voluntary.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.easemob.chatui.util.PreferenceManager;
import cn.com.minovio.child.R;

/**
 * 选择文理及预估分的对话框
 */

public class ChooseWenLiDialog extends Dialog {
    private Context context;
    private View view;
    private TextView provinceTv,wenkeshengTv,likeshengTv,okTv;
    private LinearLayout wenkeshengLL,likeshengLL;
    private ImageView deleteIv,wenkeshengIv,likeshengIv;
    /**
     * Set by refreshView for either choice and never set back to false here; saveEditTextContent
     * reads it as "a choice has been made".
     */
    private boolean isWenkeOrLikeSelected = false;
    private EditText evaluateScoreEt;

    public ChooseWenLiDialog(Context context) {
        super(context, R.style.ChooseWenLiDialogLoading);
        this.context = context;
        view = initView();
    }


    /**
     * Runs the same setup as the one-argument constructor.
     */
    public ChooseWenLiDialog(Context context, int width, int height) {
        super(context, R.style.ChooseWenLiDialogLoading);
        this.context = context;
        view = initView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(8);
        requestWindowFeature(-3);
        super.onCreate(savedInstanceState);
        // The display size is read here so the content view can be sized to the full screen below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setWindowAnimations(R.style.ChooseWenLiDialogLoading);
        // Inflates a fresh layout and rebinds every view field to it, so the prefill steps below
        // and addContentView all use this new copy. It has to run before those steps because they
        // read the fields.
        view = initView();
        initWenOrLi();
        initEvaluateScoreEditText();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels,
                                                                         dm.heightPixels);
        addContentView(view, lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * A stored "wen" selects arts and any other non-empty value selects science. An empty value
     * leaves nothing selected, so saving will first ask for a choice.
     */
    private void initWenOrLi() {
        String wenOrLi = PreferenceManager.getInstance().getWenOrLi();
        if(!TextUtils.isEmpty(wenOrLi)){
            if (wenOrLi.equals("wen")){
                refreshView(true);
            }
            else {
                refreshView(false);
            }
        }
    }
    /**
     * Puts the cursor after the restored score so typing continues at the end.
     */
    private void initEvaluateScoreEditText() {
        String evaluateScore = PreferenceManager.getInstance().getEvaluateScore();
        if(!TextUtils.isEmpty(evaluateScore)){
            evaluateScoreEt.setText(evaluateScore);
            evaluateScoreEt.setSelection(evaluateScore.length());
        }

    }

    private View initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_wenli, null);

        deleteIv = (ImageView) view.findViewById(R.id.iv_dialog_choose_wenli_delete);
        provinceTv = (TextView) view.findViewById(R.id.tv_dialog_choose_wenli_province);

        wenkeshengLL = (LinearLayout) view.findViewById(R.id.ll_dialog_choose_wenli_wenkesheng);
        likeshengLL = (LinearLayout) view.findViewById(R.id.ll_dialog_choose_wenli_likesheng);
        wenkeshengIv = (ImageView) view.findViewById(R.id.iv_dialog_choose_wenli_wenkesheng);
        likeshengIv = (ImageView) view.findViewById(R.id.iv_dialog_choose_wenli_likesheng);
        wenkeshengTv = (TextView) view.findViewById(R.id.tv_dialog_choose_wenli_wenkesheng);
        likeshengTv = (TextView) view.findViewById(R.id.tv_dialog_choose_wenli_likesheng);

        evaluateScoreEt = (EditText) view.findViewById(R.id.et_dialog_choose_wenli);

        okTv = (TextView) view.findViewById(R.id.tv_dialog_choose_wenli_ok);

        return view;
    }

    /**
     * Returns false without calling Dialog's own handling, so key presses, including the back key,
     * are reported as unhandled by the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不响应硬件按键
        return false;
    }

    public ChooseWenLiDialog onWenkeClickedListener(View.OnClickListener clickListener) {
        wenkeshengLL.setOnClickListener(clickListener);
        return this;
    }

    public ChooseWenLiDialog onLikeClickedListener(View.OnClickListener clickListener) {

        likeshengLL.setOnClickListener(clickListener);
        return this;
    }


    /**
     * Marks that a choice was made and swaps icons and text colours so the chosen option is blue
     * and the other is gray. It only changes the display; the choice is not stored.
     */
    public ChooseWenLiDialog refreshView(boolean isWenkeShengSelected) {
        isWenkeOrLikeSelected = true;
        if(isWenkeShengSelected){
            wenkeshengIv.setImageResource(R.drawable.ic_voluntary_wenke_selected);
            likeshengIv.setImageResource(R.drawable.ic_voluntary_like_unselected);
            wenkeshengTv.setTextColor(context.getResources().getColor(R.color.blue_text_title));
            likeshengTv.setTextColor(context.getResources().getColor(R.color.gray_normal));
        }else {
            wenkeshengIv.setImageResource(R.drawable.ic_voluntary_wenke_unselected);
            likeshengIv.setImageResource(R.drawable.ic_voluntary_like_selected);
            wenkeshengTv.setTextColor(context.getResources().getColor(R.color.gray_normal));
            likeshengTv.setTextColor(context.getResources().getColor(R.color.blue_text_title));
        }
        return this;
    }

    /**
     * Checks in order: a choice must have been made, then the score must be non-empty; either
     * failure shows a toast and keeps the dialog open. Only the score text is saved, as typed and
     * without checking that it is a number.
     */
    public ChooseWenLiDialog saveEditTextContent(){
        if(!isWenkeOrLikeSelected) {
            Toast.makeText(context, "请选择文理", Toast.LENGTH_SHORT).show();
            return this;
        }else if (evaluateScoreEt.getText().toString().length() <= 0) {
            Toast.makeText(context, "请输入预估分", Toast.LENGTH_SHORT).show();
            return this;
        }

        PreferenceManager.getInstance().setEvaluateScore(evaluateScoreEt.getText().toString());
        PreferenceManager.getInstance().setForceShowWenLiDialog(false);
        this.dismiss();

        return this;
    }
    /**
     * Chained setter; the handler decides whether to call saveEditTextContent.
     */
    public ChooseWenLiDialog setOkClickedListener(View.OnClickListener clickListener) {
        okTv.setOnClickListener(clickListener);
        return this;
    }
    public ChooseWenLiDialog setDeleteClickedListener(View.OnClickListener clickListener) {
        deleteIv.setOnClickListener(clickListener);
        return this;
    }
}
