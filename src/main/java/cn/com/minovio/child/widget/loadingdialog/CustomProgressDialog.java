/*
 * Modal loading dialog that centres a layout holding a frame-by-frame animation and a message
 * line. The constructors only store the message and the cancel flags. onCreate inflates the
 * layout, starts the animation held as the image's background, and applies the flags, both true by
 * default. setMessage changes the text afterwards, so it only takes effect once the view exists.
 */
package cn.com.minovio.child.widget.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.R;

public class CustomProgressDialog extends Dialog {

	private Context context = null;
	private String message;

	private boolean isCanceledOnTouchOutside = true;
	private boolean Cancelable = true;

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	public CustomProgressDialog(Context context, int theme, String message,
			boolean isCanceledOnTouchOutside, boolean Cancelable) {
		super(context, theme);
		this.message = message;
		this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
		this.Cancelable = Cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_progressbar);

		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView spaceshipImage = (ImageView) findViewById(R.id.img);

		TextView emptyView = (TextView) this.findViewById(R.id.emptyView);

		emptyView.setText(message);

		// The image's background in the layout must be an AnimationDrawable, or this cast throws.
		AnimationDrawable spaceshipAnimation = (AnimationDrawable) spaceshipImage
				.getBackground();
		spaceshipAnimation.start();

		this.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		this.setCancelable(Cancelable);
	}

	public CustomProgressDialog setTitile(String strTitle) {
		return this;
	}

	/**
	 * Before onCreate, findViewById returns null and the text is skipped, so an early message has
	 * to go through the constructor.
	 */
	public CustomProgressDialog setMessage(String strMessage) {

		TextView tvMsg = (TextView) this.findViewById(R.id.emptyView);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

}
