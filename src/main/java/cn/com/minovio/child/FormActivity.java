/*
 * Base screen for forms. A subclass supplies the layout, validate() and submit(). A click that
 * passes validation disables the clicked view, shows a progress dialog and calls submit(). The
 * subclass then calls finishSubmit() to re-enable the view and close the screen. The back key and
 * the back image both ask for confirmation before closing, and a quit broadcast closes the screen
 * at once.
 */
package cn.com.minovio.child;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class FormActivity extends BaseActivity implements FormListener {

	/**
	 * Closes this screen when the quit action is broadcast; registered in onCreate and
	 * unregistered in onDestroy, so it only fires while the activity exists.
	 */
	private BroadcastReceiver quitBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
		
	};

	private ProgressDialog progressDialog;
	/**
	 * View that started the running submission; it stays unclickable until finishSubmit, which
	 * blocks a second submit from repeated taps.
	 */
	private View clickedView;
	
	protected int getTitleId(){
		return 0;
	}
	
	protected String getTitleText(){
		return null;
	}
	
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("保存中...");

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		};

		TextView headTitle = (TextView) findViewById(R.id.head_title);
		// A nonzero resource id wins; the default 0 means the text from getTitleText is used
		// instead.
		if(getTitleId() == 0){
			headTitle.setText(getTitleText());
		}else{
			headTitle.setText(getTitleId());
		}
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(listener);

		registerReceiver(quitBroadcastReceiver, new IntentFilter("cn.com.weixunyun.child.action.QUIT"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(quitBroadcastReceiver);
		progressDialog.hide();
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Meant to be called by the subclass once its submit work ends; clickedView is null if no
	 * click has passed validation yet.
	 */
	protected void finishSubmit(){
		if(clickedView != null){
			clickedView.setClickable(true);
		}
		progressDialog.dismiss();
		finish();
	}

	protected abstract boolean validate();

	@Override
	public void onClick(View view) {
		// When validate() returns false nothing changes: no dialog, and the view stays clickable.
		if (validate()) {
			clickedView = view;
			clickedView.setClickable(false);
			progressDialog.show();
			submit();
		}
	}

	@Override
	public void finish() {
		// Every way of closing (finishSubmit, the quit broadcast, the confirm dialog) passes
		// through here, so the progress dialog is never left showing over a closing activity.
		progressDialog.hide();
		progressDialog.dismiss();
		super.finish();
	}
	
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
    @Override
    public void onBackPressed() {
    	// Back does not close directly; it goes through the same confirmation as the back image.
    	showDialog();
    }

	private void showDialog() {
    	System.out.println("zhangsan 走到这里来了没？");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你确定不保存内容吗？");
		// Only the positive button closes the screen, with a slide animation; the negative button
		// just dismisses the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				FormActivity.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
