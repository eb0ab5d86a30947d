/*
 * Shows a full-screen popup for picking an entry from the session: a class for teachers, a student
 * otherwise. The entry stored at the "index" preference is listed first. The constructor runs
 * setBeforeShow, initView, setListener and show in that order. setBeforeShow fades the message
 * view out and starts the button's text swap, and the end of that swap reveals the list that
 * initView creates. dismiss fades the message back in and sets the button to the stored entry's
 * name. The btn, msg and list fields are shared by all these steps.
 */
package cn.com.minovio.child.module.classes.changeid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;

import java.util.ArrayList;
import java.util.List;

public class ChangeIdPop extends PopupWindow {

	private Button btn;
	private View msg;
	private Context ctx;

	private View view;
	private ListView list;
	private IdAdapter adapter;

	private Drawable dra;
	private Drawable dra2;

	/**
	 * msg is the view hidden while the popup is open, and btn is the button whose text and right
	 * drawable are swapped; both are used without null checks.
	 */
	public ChangeIdPop(Context ctx, View msg, Button btn) {

		super(ctx);

		this.msg = msg;
		this.btn = btn;
		this.ctx = ctx;

		// setBeforeShow must run before initView because it loads dra and dra2. initView runs in
		// the same call, before the 200 ms button fade ends, so list is set by the time
		// onAnimationEnd uses it.
		setBeforeShow();
		initView();
		setListener();

		show();
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_change_id, null);
		setContentView(view);

		list = (ListView) view.findViewById(R.id.id_list);
		// Stays invisible until the button's fade-out in setBtnStatus ends, then fades in with the
		// button.
		list.setVisibility(View.INVISIBLE);
		View HeaderView = inflater.inflate(R.layout.header_change_id, null);
		EditText text = (EditText) HeaderView.findViewById(R.id.et_search);
		View FooterView = inflater.inflate(R.layout.footer_id_change, null);
		list.addHeaderView(HeaderView);
		list.addFooterView(FooterView);

		SharedPreferences sp = Helper.getSharedPreferences(ctx);
		Session session = Session.getInstance();
		List<JSONullableObject> classesList;
		if (session.isTeacher()) {
			classesList = session.getClassesList();
		} else {
			classesList = session.getStudentList();

		}
		// Defaults to 0 when nothing is stored. The index must lie inside the chosen list, and an
		// empty list makes get throw.
		int index = sp.getInt("index", 0);
		classesList = new ArrayList<JSONullableObject>(classesList); // 只为显示重排，会话中的列表不动
		// Moves the stored entry to the front; for example, [A, B, C] with index 2 becomes [C, A,
		// B].
		JSONullableObject objectMe = classesList.get(index);
		classesList.remove(index);
		classesList.add(0, objectMe);

		adapter = new IdAdapter(ctx);
		list.setAdapter(adapter);
		adapter.setList(classesList);

	}

	private void setBeforeShow() {

		// Bounds are set on both drawables because setCompoundDrawables uses each drawable's own
		// bounds to size it. dra2 is shown while the popup is open, and dra after dismiss.
		dra2 = ctx.getResources().getDrawable(
				R.drawable.button_transparent_more_2);
		dra2.setBounds(0, 0, dra2.getMinimumWidth(), dra2.getMinimumHeight());

		dra = ctx.getResources()
				.getDrawable(R.drawable.button_transparent_more);
		dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(500);
		msg.startAnimation(alpha);
		// Set to INVISIBLE at once while the 500 ms fade plays. dismiss checks this state to
		// decide whether to restore the view and the button.
		msg.setVisibility(View.INVISIBLE);

		setBtnStatus("请选择登录角色", dra2);
	}

	private void show() {

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input.
		setFocusable(true);

		TranslateAnimation animation = new TranslateAnimation(0, 300, 0, 300);
		setAnimationStyle(R.style.AnimPopDown);

	}

	private void setListener() {

	}

	@Override
	public void dismiss() {

		// Only restores when msg is still INVISIBLE. After the first dismiss msg is VISIBLE, so a
		// later call goes straight to super.dismiss.
		if (msg.getVisibility() == View.INVISIBLE) {
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(800);
			msg.startAnimation(alphaAnimation);
			msg.setVisibility(View.VISIBLE);
			
			SharedPreferences sp = Helper.getSharedPreferences(ctx);
			Session session = Session.getInstance();
			List<JSONullableObject> list;
			if (session.isTeacher()) {
				list = session.getClassesList();
			} else {
				list = session.getStudentList();

			}
			// Reads the session list in its stored order, not the reordered copy, so the name
			// comes from the entry at the stored index.
			int index = sp.getInt("index", 0);
			setBtnStatus(list.get(index).getString("name"), dra);
		}

		super.dismiss();

	}

	/**
	 * Fades btn out over 200 ms, and when the fade ends sets the text and right drawable, then
	 * fades btn and the list back in over 200 ms. The parameters shadow the msg and dra fields.
	 */
	private void setBtnStatus(final String msg, final Drawable dra) {

		AlphaAnimation btnAlpha = new AlphaAnimation(1.0f, 0.0f);
		btnAlpha.setDuration(200);
		btnAlpha.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				btn.setText(msg);
				btn.setCompoundDrawables(null, null, dra, null);
				AlphaAnimation btnAlpha = new AlphaAnimation(0.0f, 1.0f);
				btnAlpha.setDuration(200);
				btn.startAnimation(btnAlpha);

				list.setVisibility(View.VISIBLE);
				list.startAnimation(btnAlpha);
			}
		});
		btn.startAnimation(btnAlpha);
	}
}
