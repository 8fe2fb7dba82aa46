package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The chat's scroll view: message rows under a pull-to-refresh header that loads older history.
 */
public class ElasticScrollView extends ScrollView {

	public boolean isLoaded;
	private OnRefreshListener refreshListener;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public int getScrollHeight() {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public View getFirstChild() {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public void onRefreshComplete() {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public void addChild(View child, int position) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public void scrollToPosition(int x, int y) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
