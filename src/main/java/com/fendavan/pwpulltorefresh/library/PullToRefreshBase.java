package com.fendavan.pwpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendavan.ffn.R;

/**
 * A vertical LinearLayout holding a header (layout pull_to_refresh_header) above a refreshable
 * view. The header sits above the top edge until the user, with the refreshable view scrolled to
 * its top, drags down: it then slides into view. Releasing after dragging further than the
 * header's height starts a refresh, which shows the header's refreshing state and calls the
 * OnRefreshListener; onRefreshComplete() hides the header again.
 * <p>
 * XML attributes are passed to the refreshable view as well, so list and grid attributes set on
 * this view apply to it.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** Called when the user released a pull far enough to refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Drag distance per pixel the header moves. */
	private static final float FRICTION = 2.0f;

	private static final int STATE_PULL_TO_REFRESH = 0;
	private static final int STATE_RELEASE_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;

	private T refreshableView;
	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;

	private int state = STATE_PULL_TO_REFRESH;
	private OnRefreshListener onRefreshListener;

	private final int touchSlop;
	private float lastX, lastY, initialY;
	private boolean isBeingDragged = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// The negative top padding keeps the header just above the top edge. The padding from
		// XML is dropped here; the refreshable view has it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setPadding(0, -headerHeight, 0, 0);
	}

	/**
	 * Creates the view that is refreshed, from this view's XML attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view is empty or scrolled to its first item's top, so a downward
	 * drag pulls the header.
	 */
	private boolean isReadyForPull() {
		AbsListView view = refreshableView;
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (view.getFirstVisiblePosition() == 0) {
			View first = view.getChildAt(0);
			return first == null || first.getTop() >= view.getPaddingTop();
		}
		return false;
	}

	/**
	 * Sets the view the refreshable view shows in its place while it has no items.
	 */
	public void setEmptyView(View emptyView) {
		refreshableView.setEmptyView(emptyView);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Ends a refresh: the header shows its pull label again and hides.
	 */
	public void onRefreshComplete() {
		isBeingDragged = false;
		setState(STATE_PULL_TO_REFRESH);
		scrollTo(0, 0);
	}

	/**
	 * Context menus belong to the refreshable view, so its AdapterContextMenuInfo reaches the
	 * listener.
	 */
	@Override
	public void setOnCreateContextMenuListener(OnCreateContextMenuListener listener) {
		if (refreshableView != null) {
			refreshableView.setOnCreateContextMenuListener(listener);
		} else {
			super.setOnCreateContextMenuListener(listener);
		}
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		if (refreshableView != null) {
			refreshableView.setLongClickable(longClickable);
		} else {
			super.setLongClickable(longClickable);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				startDragIfPulled(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch, for example while the empty list is hidden.
			if (isReadyForPull()) {
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				startDragIfPulled(ev);
			}
			if (isBeingDragged) {
				pullEvent(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				if (state == STATE_RELEASE_TO_REFRESH && onRefreshListener != null) {
					setState(STATE_REFRESHING);
					scrollTo(0, -headerHeight);
					onRefreshListener.onRefresh();
				} else {
					onRefreshComplete();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Starts a drag once the finger moved down further than the touch slop, mostly vertically,
	 * with the refreshable view at its top. The distance is measured from where it reached the
	 * top.
	 */
	private void startDragIfPulled(MotionEvent ev) {
		if (!isReadyForPull()) {
			lastX = ev.getX();
			lastY = ev.getY();
			return;
		}
		float dy = ev.getY() - lastY;
		float dx = ev.getX() - lastX;
		if (dy > touchSlop && dy > Math.abs(dx)) {
			isBeingDragged = true;
			initialY = lastY;
		}
	}

	/**
	 * Moves the header with the finger and switches between the pull and release labels.
	 */
	private void pullEvent(float y) {
		int distance = Math.round(Math.max(y - initialY, 0) / FRICTION);
		scrollTo(0, -distance);
		if (distance > headerHeight) {
			if (state != STATE_RELEASE_TO_REFRESH) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		} else if (state != STATE_PULL_TO_REFRESH) {
			setState(STATE_PULL_TO_REFRESH);
		}
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case STATE_PULL_TO_REFRESH:
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerProgress.setVisibility(View.GONE);
			break;
		case STATE_RELEASE_TO_REFRESH:
			headerText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
			headerProgress.setVisibility(View.VISIBLE);
			break;
		}
	}
}
