/*
 * Base fragment that loads its content once its activity is created. If a subclass returns a path,
 * refresh sends a GET to the Education REST URL plus that path and passes the body to ok, which
 * subclasses override. The attached activity is kept as context for titles, toasts and requests,
 * and an optional Handler can be stored for subclasses.
 */
package cn.com.minovio.child;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.minovio.child.callback.AuthorizedCallback;

public abstract class RefreshableFragment extends Fragment implements Refreshable {

	protected Context context;
	private Handler handler;

	protected abstract int getLayoutId();

	protected int getTitleId() {
		return -1;
	}

	public String getTitle() {
		// -1 means no title, and null is also returned before the fragment is attached.
		return getTitleId() == -1 || context == null ? null : context.getString(getTitleId());
	}

	protected String getUrl() {
		return getPath() == null ? null : ChildApplication.education.getRestUrl() + getPath();
	}

	protected String getPath() {
		return null;
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}

	@Override
	public Context getContext() {
		return context != null ? context : getActivity();
	}

	public void refresh(AuthorizedCallback authorizedCallback) {
		// No path means no request, so fragments with fixed content skip loading.
		if (getUrl() != null) {
			HttpAsyncTask task = new HttpAsyncTask(getContext());
			task.setUrl(getUrl());
			task.get(authorizedCallback);
		}
	}

	@Override
	public void refresh() {
		refresh(new AuthorizedCallback(this, (ProgressDialog) null) {
			@Override
			public void logined(byte[] data) {
				// The response can arrive after the fragment has been removed; isAdded keeps ok
				// from running on a detached fragment.
				if (isAdded()) {
					ok(data, false);
				}
			}
		});
	}

	protected void ok(byte[] data, boolean more) {
	}

	/**
	 * By default this forwards to ok with the same more flag.
	 */
	protected void okGrow(byte[] data, boolean more) {
		ok(data, more);
	}

	public void showToast(String text) {
		if (getContext() != null) {
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
