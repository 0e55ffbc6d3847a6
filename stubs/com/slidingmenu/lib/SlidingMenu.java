// Stand-in for the SlidingMenu library (ActionBarSherlock variant), which no registry serves: a
// layout that holds the activity's content above a left menu and a right secondary menu, and
// shows, hides and toggles them. It moves the content aside at once, without animation or drag;
// like the real menu, it reports a close once the current event is done (after its "animation").
package com.slidingmenu.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryFrame;
	private final FrameLayout contentFrame;
	private View menu;
	private View secondaryMenu;
	private int mode = LEFT;
	private int behindOffset;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame.setVisibility(GONE);
		secondaryFrame.setVisibility(GONE);
	}

	public void setContent(View content) {
		contentFrame.removeAllViews();
		contentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
	}

	public void setMenu(View view) {
		menu = view;
		menuFrame.removeAllViews();
		menuFrame.addView(view);
	}

	public View getMenu() {
		return menu;
	}

	public void setSecondaryMenu(int layoutResId) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResId, secondaryFrame, false));
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = view;
		secondaryFrame.removeAllViews();
		secondaryFrame.addView(view);
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
		}
		this.mode = mode;
		((LayoutParams) menuFrame.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		menuFrame.requestLayout();
	}

	/** Width of the content left in view while a menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		((LayoutParams) menuFrame.getLayoutParams()).rightMargin = offset;
		((LayoutParams) secondaryFrame.getLayoutParams()).leftMargin = offset;
		menuFrame.requestLayout();
		secondaryFrame.requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getContext().getResources().getDimension(resId));
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuFrame.getVisibility() == VISIBLE || secondaryFrame.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		open(menuFrame, mode == RIGHT ? -1 : 1);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) {
			open(secondaryFrame, -1);
		} else {
			showMenu();
		}
	}

	public void showContent() {
		boolean wasShowing = isMenuShowing();
		menuFrame.setVisibility(GONE);
		secondaryFrame.setVisibility(GONE);
		contentFrame.setTranslationX(0);
		if (wasShowing) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (onClosedListener != null) {
						onClosedListener.onClosed();
					}
				}
			});
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void open(FrameLayout frame, int direction) {
		(frame == menuFrame ? secondaryFrame : menuFrame).setVisibility(GONE);
		frame.setVisibility(VISIBLE);
		contentFrame.setTranslationX(direction * Math.max(0, getWidth() - behindOffset));
	}
}
