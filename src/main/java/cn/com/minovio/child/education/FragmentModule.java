/*
 * Holds one menu entry: an icon and a text resource id plus one target chosen by the constructor,
 * a url, a RefreshableFragment or a plain Fragment. The other two targets stay null until a setter
 * fills them.
 */
package cn.com.minovio.child.education;

import android.support.v4.app.Fragment;

import cn.com.minovio.child.RefreshableFragment;

public class FragmentModule {
	private int icon;
	private int text;
	private String url;
	private RefreshableFragment fragment;
	/**
	 * Kept apart from fragment: getFragment never returns it, so a module built with a plain
	 * Fragment must be read through getF.
	 */
	private Fragment f;

	public Fragment getF() {
		return f;
	}

	public void setF(Fragment f) {
		this.f = f;
	}

	public FragmentModule(int icon, int text, String url) {
		this.icon = icon;
		this.text = text;
		this.url = url;
	}

	public FragmentModule(int icon, int text, RefreshableFragment fragment) {
		this.icon = icon;
		this.text = text;
		this.fragment = fragment;
	}

    /**
     * An argument whose static type is RefreshableFragment always picks the constructor above, so
     * f is set here only for other Fragment types.
     */
    public FragmentModule(int icon, int text, Fragment fragment) {
        this.icon = icon;
        this.text = text;
        this.f = fragment;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getText() {
		return text;
	}

	public void setText(int text) {
		this.text = text;
	}

	public RefreshableFragment getFragment() {
		return fragment;
	}

	public void setFragment(RefreshableFragment fragment) {
		this.fragment = fragment;
	}
}
