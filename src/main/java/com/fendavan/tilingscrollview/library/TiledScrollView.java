package com.fendavan.tilingscrollview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.fendavan.PWApplication;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows a large image as a grid of tile files, with one set of tiles per zoom level. The image
 * scrolls both ways; a double tap zooms in one level (from the deepest level back out to the
 * first), and a pinch zooms in or out level by level. Only the tiles in view are loaded, from
 * PWApplication.EVENT_FLOOR_PLAN_CURRENT_PATH plus the level's file pattern with %row% and %col%
 * filled in.
 */
@SuppressWarnings("deprecation")
public class TiledScrollView extends FrameLayout {

	/** The zoom levels, from the smallest image to the full-size one. */
	public enum ZoomLevel {
		DEFAULT(0.125), LEVEL_1(0.25), LEVEL_2(0.5), LEVEL_3(1.0);

		private final double scale;

		ZoomLevel(double scale) {
			this.scale = scale;
		}
	}

	/** Pinch scale factors past which the next level in or out is shown. */
	private static final float PINCH_IN = 1.5f;
	private static final float PINCH_OUT = 1 / PINCH_IN;

	private final EnumMap<ZoomLevel, ConfigurationSet> configurationSets = new EnumMap<ZoomLevel, ConfigurationSet>(
			ZoomLevel.class);
	private ZoomLevel zoomLevel = ZoomLevel.DEFAULT;

	private final TwoWayScrollView scrollView;
	private final AbsoluteLayout tileLayout;
	/** The loaded tiles, keyed by "row_col". */
	private final HashMap<String, ImageView> tiles = new HashMap<String, ImageView>();

	public TiledScrollView(Context context) {
		this(context, null);
	}

	public TiledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollView = new TwoWayScrollView(context);
		tileLayout = new AbsoluteLayout(context);
		scrollView.addView(tileLayout, new FrameLayout.LayoutParams(0, 0));
		addView(scrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the tiles of a zoom level. Replacing the set of the level on screen shows the new
	 * image from its top left corner.
	 */
	public void addConfigurationSet(ZoomLevel level, ConfigurationSet configurationSet) {
		configurationSets.put(level, configurationSet);
		if (level == zoomLevel) {
			showZoomLevel(level, 0, 0);
		}
	}

	/**
	 * The scale of the level on screen: 0.125, 0.25, 0.5 or 1.0.
	 */
	public double getZoomLevel() {
		return zoomLevel.scale;
	}

	/**
	 * The scrolling view. Its scroll position plus a touch position on it gives the position in
	 * the image at the current zoom level.
	 */
	public View getScrollView() {
		return scrollView;
	}

	/**
	 * Sets a listener that sees every touch event on the scrolling view, with positions relative
	 * to the view. It only observes: scrolling and zooming work whatever it returns.
	 */
	public void setScrollViewOnTouchListener(View.OnTouchListener listener) {
		scrollView.touchListener = listener;
	}

	private void showZoomLevel(ZoomLevel level, int scrollX, int scrollY) {
		zoomLevel = level;
		ConfigurationSet set = configurationSets.get(level);
		for (ImageView tile : tiles.values()) {
			tile.setImageDrawable(null);
		}
		tiles.clear();
		tileLayout.removeAllViews();
		tileLayout.setLayoutParams(new FrameLayout.LayoutParams(set.getImageWidth(), set.getImageHeight()));
		scrollView.scrollTo(scrollX, scrollY);
		updateTiles();
	}

	/**
	 * Shows another level, keeping the image point under (focusX, focusY) in place.
	 */
	private void zoomTo(ZoomLevel level, float focusX, float focusY) {
		ConfigurationSet from = configurationSets.get(zoomLevel);
		ConfigurationSet to = configurationSets.get(level);
		double ratioX = 1, ratioY = 1;
		if (from != null && from.getImageWidth() > 0 && from.getImageHeight() > 0) {
			ratioX = (double) to.getImageWidth() / from.getImageWidth();
			ratioY = (double) to.getImageHeight() / from.getImageHeight();
		}
		int x = (int) Math.round((scrollView.getScrollX() + focusX) * ratioX - focusX);
		int y = (int) Math.round((scrollView.getScrollY() + focusY) * ratioY - focusY);
		showZoomLevel(level, x, y);
	}

	/**
	 * The nearest level with tiles in the given direction (1 in, -1 out), or null.
	 */
	private ZoomLevel nextLevel(int direction) {
		ZoomLevel[] levels = ZoomLevel.values();
		for (int i = zoomLevel.ordinal() + direction; i >= 0 && i < levels.length; i += direction) {
			if (configurationSets.containsKey(levels[i])) {
				return levels[i];
			}
		}
		return null;
	}

	/**
	 * Loads the tiles in view and drops the others.
	 */
	private void updateTiles() {
		ConfigurationSet set = configurationSets.get(zoomLevel);
		int width = scrollView.getWidth();
		int height = scrollView.getHeight();
		if (set == null || width == 0 || height == 0 || set.getTileWidth() <= 0 || set.getTileHeight() <= 0) {
			return;
		}
		int tileWidth = set.getTileWidth();
		int tileHeight = set.getTileHeight();
		// the level's tile grid is 0..maxRow x 0..maxCol
		int cols = set.getMaxCol() + 1;
		int rows = set.getMaxRow() + 1;
		int firstCol = scrollView.getScrollX() / tileWidth;
		int lastCol = Math.min(cols - 1, (scrollView.getScrollX() + width - 1) / tileWidth);
		int firstRow = scrollView.getScrollY() / tileHeight;
		int lastRow = Math.min(rows - 1, (scrollView.getScrollY() + height - 1) / tileHeight);

		for (Iterator<Map.Entry<String, ImageView>> it = tiles.entrySet().iterator(); it.hasNext();) {
			ImageView tile = it.next().getValue();
			int[] position = (int[]) tile.getTag();
			if (position[0] < firstRow || position[0] > lastRow || position[1] < firstCol || position[1] > lastCol) {
				tile.setImageDrawable(null);
				tileLayout.removeView(tile);
				it.remove();
			}
		}

		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				String key = row + "_" + col;
				if (!tiles.containsKey(key)) {
					tiles.put(key, loadTile(set, row, col));
				}
			}
		}
	}

	private ImageView loadTile(ConfigurationSet set, int row, int col) {
		String path = PWApplication.EVENT_FLOOR_PLAN_CURRENT_PATH
				+ set.getFilePattern().replace("%row%", Integer.toString(row)).replace("%col%", Integer.toString(col));
		// A missing tile leaves an empty square; it is not looked for again until it scrolls
		// out of view.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ImageView tile = new ImageView(getContext());
		tile.setTag(new int[] { row, col });
		tile.setScaleType(ImageView.ScaleType.FIT_XY);
		int width = set.getTileWidth();
		int height = set.getTileHeight();
		if (bitmap != null) {
			// Edge tiles may be smaller than a full tile; they are shown at their own size.
			tile.setImageBitmap(bitmap);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		// the first view's tiles are added during the layout pass (onSizeChanged), which does not measure them
		tile.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		tileLayout.addView(tile, new AbsoluteLayout.LayoutParams(width, height, col * set.getTileWidth(), row
				* set.getTileHeight()));
		return tile;
	}

	/**
	 * Scrolls its single child, the tile layout, both ways by dragging and flinging, and turns
	 * double taps and pinches into zoom level changes.
	 */
	private class TwoWayScrollView extends FrameLayout {
		private View.OnTouchListener touchListener;
		private final OverScroller scroller;
		private final GestureDetector gestureDetector;
		private final ScaleGestureDetector scaleDetector;
		private VelocityTracker velocityTracker;
		private final int touchSlop;
		private final int minFlingVelocity;
		private final int maxFlingVelocity;
		private float lastX, lastY;
		private boolean dragging;

		TwoWayScrollView(Context context) {
			super(context);
			scroller = new OverScroller(context);
			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					ZoomLevel level = nextLevel(1);
					if (level == null) {
						// from the deepest level, back out to the first one
						for (ZoomLevel l : ZoomLevel.values()) {
							if (configurationSets.containsKey(l)) {
								level = l;
								break;
							}
						}
					}
					if (level != null && level != zoomLevel) {
						zoomTo(level, e.getX(), e.getY());
					}
					return true;
				}
			});
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// Returning false keeps measuring from the last level change, so one pinch
					// can move several levels.
					ZoomLevel level = null;
					if (detector.getScaleFactor() >= PINCH_IN) {
						level = nextLevel(1);
					} else if (detector.getScaleFactor() <= PINCH_OUT) {
						level = nextLevel(-1);
					} else {
						return false;
					}
					if (level != null) {
						zoomTo(level, detector.getFocusX(), detector.getFocusY());
					}
					return true;
				}
			});
		}

		private int maxScrollX() {
			ConfigurationSet set = configurationSets.get(zoomLevel);
			return set == null ? 0 : Math.max(0, set.getImageWidth() - getWidth());
		}

		private int maxScrollY() {
			ConfigurationSet set = configurationSets.get(zoomLevel);
			return set == null ? 0 : Math.max(0, set.getImageHeight() - getHeight());
		}

		@Override
		public void scrollTo(int x, int y) {
			super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			updateTiles();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			scrollTo(getScrollX(), getScrollY());
			updateTiles();
		}

		@Override
		public void computeScroll() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postInvalidate();
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (touchListener != null) {
				touchListener.onTouch(this, ev);
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// The tiles take no touches; every gesture is handled here.
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			scaleDetector.onTouchEvent(ev);
			gestureDetector.onTouchEvent(ev);
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);

			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				lastX = ev.getX();
				lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// carry on dragging with the finger that stays down
				int index = ev.getActionIndex() == 0 ? 1 : 0;
				lastX = ev.getX(index);
				lastY = ev.getY(index);
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getPointerCount() > 1 || scaleDetector.isInProgress()) {
					// a pinch does not scroll
					lastX = ev.getX(0);
					lastY = ev.getY(0);
					break;
				}
				float dx = lastX - ev.getX();
				float dy = lastY - ev.getY();
				if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					dragging = true;
				}
				if (dragging) {
					scrollBy((int) dx, (int) dy);
					lastX -= (int) dx;
					lastY -= (int) dy;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int vx = (int) velocityTracker.getXVelocity();
					int vy = (int) velocityTracker.getYVelocity();
					if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
						scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
						postInvalidate();
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			}
			return true;
		}
	}
}
