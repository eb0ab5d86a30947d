/*
 * Click listener plus a submit step that FormActivity runs after validation passes.
 */
package cn.com.minovio.child;

import android.view.View;

public interface FormListener extends View.OnClickListener{

	public void submit();
}
