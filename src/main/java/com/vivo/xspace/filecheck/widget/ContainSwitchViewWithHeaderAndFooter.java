/*
 * A RelativeLayout that answers pull checks for a refresh container by delegating canPullDown to
 * its first visible child that implements Pullable; it refuses when no such child exists and
 * always refuses pulling up.
 */
package com.vivo.xspace.filecheck.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.xspace.filecheck.widget.refresh.Pullable;

public class ContainSwitchViewWithHeaderAndFooter  extends RelativeLayout implements Pullable {
	public ContainSwitchViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public ContainSwitchViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainSwitchViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ContainSwitchViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Set by getChildView on each successful scan and only read right after one, so it is always
	 * the child just found.
	 */
	private com.vivo.xspace.filecheck.widget.refresh.Pullable mChildView = null;

	/**
	 * Scans children in index order and keeps the first one that is visible and Pullable;
	 * invisible or gone children are skipped.
	 */
	private boolean getChildView(){
		for(int i=0; i<getChildCount(); i++){
			View v = getChildAt(i);
			if(v.getVisibility() == View.VISIBLE){
				if(v instanceof com.vivo.xspace.filecheck.widget.refresh.Pullable){
					mChildView = (com.vivo.xspace.filecheck.widget.refresh.Pullable) v;
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean canPullDown(float x, float y) {
		if(getChildView()){
			return mChildView.canPullDown(x, y);
		}

		return false;
	}

	public boolean canPullUp() {
		return false;
	}

}
