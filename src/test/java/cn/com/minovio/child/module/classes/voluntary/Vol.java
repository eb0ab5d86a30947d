package cn.com.minovio.child.module.classes.voluntary;

import android.content.Intent;

import cn.com.easemob.chatui.util.PreferenceManager;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.vgs.Vgs;

/** Shared steps of the college-guidance tests. */
final class Vol {

	/**
	 * Server path where collected colleges and majors are stored.
	 */
	static final String COLLECTIONS = "/newchild/college/collections";

	private Vol() {
	}

	/** The subject track ("wen", "li" or "") and estimated score the user chose; the dialog no longer forced. */
	static void choose(String wenOrLi, String score) {
		PreferenceManager.getInstance().setWenOrLi(wenOrLi);
		PreferenceManager.getInstance().setEvaluateScore(score);
		// The dialog would otherwise open on the guidance home and block the tests.
		PreferenceManager.getInstance().setForceShowWenLiDialog(false);
	}

	/** As a parent from the Class tab: the guidance home, then its menu entry at that position. */
	static Intent menu(int position) {
		VoluntaryMenuActivity home = Vgs.start(VoluntaryMenuActivity.class, Vgs.fromClassTab(TestSupport.PARENT, 6));
		// Waits for all five entries; position indexes that menu.
		return Vgs.click(Vgs.rows(home.findViewById(R.id.menu_list), 5), position);
	}
}
