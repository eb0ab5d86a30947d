/*
 * Sets up the change-id screen. onCreate inflates the layout, finds the left button and the
 * message layout, and sets the button text. It then calls setPopView, which finds the pop view and
 * derives two heights from the button's measured height and the screen height.
 */
package cn.com.minovio.child.module.classes.changeid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;

public class ChangeIdActivity extends Activity {

	private Button classesButton;
	private RelativeLayout layoutMsg;
	private View pop;
	
	private float toHeight;
	private float fromHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_id);
		
		classesButton = (Button) this.findViewById(R.id.left_classes);
		layoutMsg = (RelativeLayout) this.findViewById(R.id.layout_msg);
		
		classesButton.setText("hahah");
		
		setPopView();
	}
	
	private void setPopView() {
		
		pop = this.findViewById(R.id.pop_view);
		
		toHeight = classesButton.getMeasuredHeight();
		// fromHeight is the screen height minus toHeight; for example, a 1920 px screen and a 96
		// px button give 1824.
		fromHeight = UIUtils.getScreenHeight(this) - toHeight;
		
	}
}
