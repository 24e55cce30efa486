/*
 * Turns touches on a flipper screen into page changes and, optionally, snaps a three-column grid
 * to whole rows. onTouch feeds every event to a GestureDetector whose callbacks on this same
 * object set shared state. onSingleTapUp marks a tap, onScroll and onFling record the gesture kind
 * in actionCode, and onDown or onFling flip pages and keep pageControl in step. After the detector
 * has run, onTouch handles a finger release in snap mode: it works out the row under the grid's
 * top and scrolls the grid to that row's first item.
 */
package com.telrovik.lightingapplib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.telrovik.lightingapplib.Controls.PageControl;

class ViewFlipperGestureListener implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	/**
	 * Milliseconds onTouch spins before snapping after a fling.
	 */
	static final int ANIMATED_SCROLL_GAP = 100;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private Context context;
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	/**
	 * Scratch page number written to pageControl after each flip.
	 */
	private int index = 0;
	private PageControl pageControl;

	private GridView devicesListView;
	/**
	 * Last gesture kind: in snap mode onScroll sets 2 when distanceY is zero or positive and 1
	 * when it is negative; onFling sets 3.
	 */
	private int actionCode = 0;
	private int currRow = 0;
	/**
	 * Row picked by the previous fling snap, compared with the new row to decide whether to move
	 * further.
	 */
	private int prevRow = 0;
	/**
	 * Highest row index a fling snap may move up to.
	 */
	private int maxRow = 0;
	private boolean snapToRowFlag = false;
	private boolean singleTapupFlag = false;
	/**
	 * Set when onDown has already flipped a page, so the following onFling does not flip again;
	 * onFling clears it.
	 */
	private boolean onDownsetPage = false;
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MIN_DISTANCE_SNAP_TO_ROW = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY_SNAP_TO_ROW = 350;
	private static final int LISTVIEW_NUM_COLUMN = 3;
	/**
	 * In density-independent units; onDown converts it with the display density.
	 */
	private static final int STATUSBAR_HEIGHT = 25;

	public ViewFlipperGestureListener(Context context,
			ViewFlipper viewFlipper, PageControl pageControl) {
		this.context = context;
		this.viewFlipper = viewFlipper;
		this.pageControl = pageControl;

		// flipper animations
		slideLeftIn = AnimationUtils.loadAnimation(context,
				R.anim.slideleftin);
		slideLeftOut = AnimationUtils.loadAnimation(context,
				R.anim.slideleftout);
		slideRightIn = AnimationUtils.loadAnimation(context,
				R.anim.sliderightin);
		slideRightOut = AnimationUtils.loadAnimation(context,
				R.anim.sliderightout);

		gestureDetector = new GestureDetector(this);
		// The page count is taken once, from the flipper's children at construction.
		pageControl.setCount(viewFlipper.getChildCount());

	}

	public ViewFlipperGestureListener(Context context,
			ViewFlipper viewFlipper, PageControl pageControl,
			GridView devicesListView, boolean snapToRowFlag, int maxRow) {
		// Enables snap-to-row on the given grid; maxRow caps how far a fling snap may advance.
		this(context, viewFlipper, pageControl);
		this.devicesListView = devicesListView;
		this.snapToRowFlag = snapToRowFlag;
		this.maxRow = maxRow;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector runs first, so onSingleTapUp, onScroll and onFling have already updated the
		// flags before the release is handled below.
		gestureDetector.onTouchEvent(event);

		if (snapToRowFlag) {
			// In snap mode nothing more is done until the grid exists and has a first child to
			// measure.
			if (devicesListView == null
					|| devicesListView.getChildAt(0) == null) {
				return false;
			}
		}

		long startTime = 0;
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				startTime = System.currentTimeMillis();

				if (snapToRowFlag) {
					View firstChild = null;
					firstChild = devicesListView.getChildAt(0);
					int firstTop = firstChild.getTop();
					int start = devicesListView.getPaddingTop();
					// How far the first visible child sits from the top padding; this is negative
					// when the child is partly scrolled off.
					int topOffset = firstTop - start;
					// Divide by a fraction of the view height to get item row
					currRow = devicesListView.getFirstVisiblePosition()
							/ LISTVIEW_NUM_COLUMN
							+ (int) (Math.abs(topOffset) / (firstChild
									.getHeight() / 2.5));
					// Only the fling branch updates prevRow; a plain release snaps to currRow
					// without recording it.
					if (actionCode == 3) {
						// Set a 100 ms delay before row snap to allow
						// fling
						// to reach higher up
						while (System.currentTimeMillis() - startTime <= ViewFlipperGestureListener.ANIMATED_SCROLL_GAP) {
						}
						// We check if currRow is the same as previous
						// row
						// If it is we scroll up or down up to two more rows
						// based on the scroll action user performed
						if (currRow == prevRow) {
							// Each step is clamped separately, so currRow 1 only goes down to 0
							// and currRow maxRow - 1 only goes up to maxRow.
							if (actionCode == 2) {
								if (currRow > 0)
									currRow--;
								if (currRow > 0)
									currRow--;
							} else if (actionCode == 1) {
								if (currRow < maxRow)
									currRow++;
								if (currRow < maxRow)
									currRow++;
							}
						}

						// The row times the column count gives the position of that row's first
						// item.
						devicesListView.setSelection(currRow
								* LISTVIEW_NUM_COLUMN);
						prevRow = currRow;
					} else {
						devicesListView.setSelection(currRow
								* LISTVIEW_NUM_COLUMN);
					}

					// Clears the tap mark on every release in snap mode, after the detector may
					// have set it for this gesture.
					singleTapupFlag = false;
				}
			}
		}
		// Returns false, so the touched view still handles the event itself.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {

		boolean result = true;
		float evX = event.getX();
		float evY = event.getY();

		// A tap on the left half of the page control goes to the previous
		// page, a tap on the right half goes to the next page

		int pageControlTopY = (int) (STATUSBAR_HEIGHT * context
				.getResources().getDisplayMetrics().density)
				+ viewFlipper.getHeight();
		// The page control band starts at the status bar height in px plus the flipper height;
		// e.g. density 2 and a flipper 800 px tall give a top of 850 and a bottom of 850 plus the
		// control's height.
		int pageControlBottomY = pageControlTopY + pageControl.getHeight();
		int pageControlMiddleX = pageControl.getWidth() / 2;

		// Page taps count only when the flag is already set by an earlier tap, because
		// onSingleTapUp for this gesture arrives after onDown.
		if (singleTapupFlag) {

			if (evY > pageControlTopY && evY < pageControlBottomY) {

				if (evX < pageControlMiddleX) {
					// Steps back only when not on the first page; otherwise nothing changes,
					// though the event still counts as handled.
					if (pageControl.getCurrentPage() > 0) {
						viewFlipper.setInAnimation(slideRightIn);
						viewFlipper.setOutAnimation(slideRightOut);
						viewFlipper.showPrevious();
						// pageControl is read before it is set, so the new page is one below its
						// current value, in step with showPrevious.
						index = pageControl.getCurrentPage();
						index--;

						pageControl.setPage(index);

						onDownsetPage = true;
					}
				} else {
					if (pageControl.getCurrentPage() < viewFlipper
							.getChildCount() - 1) {
						viewFlipper.setInAnimation(slideLeftIn);
						viewFlipper.setOutAnimation(slideLeftOut);
						viewFlipper.showNext();
						index = pageControl.getCurrentPage();
						index++;

						pageControl.setPage(index);

						onDownsetPage = true;
					}
				}
			} else {
				// When a tap is pending and the touch falls outside the band, onDown reports the
				// event as not handled.
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		// Set before the null check, so onTouch sees a fling on release even when event1 is
		// missing.
		actionCode = 3;
		if (event1 != null) {
			float ev1x = event1.getX();
			float ev1y = event1.getY();
			float ev2x = event2.getX();
			float ev2y = event2.getY();

			// Vertical travel and speed decide whether a fling in snap mode counts as a row scroll
			// rather than a page swipe.
			float ydiff = Math.abs(ev1y - ev2y);
			float yvelocity = Math.abs(velocityY);

			boolean moveFlag = false;
			int velocity;
			int distance;
			// Snap mode needs a longer, faster swipe: 100 px at 350 px/s, against 50 px at 100
			// px/s otherwise.
			if (snapToRowFlag) {
				velocity = SWIPE_THRESHOLD_VELOCITY_SNAP_TO_ROW;
				distance = SWIPE_MIN_DISTANCE_SNAP_TO_ROW;
			} else {
				velocity = SWIPE_THRESHOLD_VELOCITY;
				distance = SWIPE_MIN_DISTANCE;
			}

			// Example in snap mode: a fling of 150 px at 400 px/s vertically beats both limits, so
			// it is treated as vertical and no page changes.
			if (snapToRowFlag && yvelocity > velocity && ydiff > distance) {
				moveFlag = true;
			}

			// A page already flipped by onDown in this gesture blocks a second flip.
			if (!moveFlag && !onDownsetPage) {
				// A finger moving left by more than distance goes to the next page, unless the
				// last page is already showing.
				if (ev1x - ev2x > distance
						&& Math.abs(velocityX) > velocity) {
					if (pageControl.getCurrentPage() < viewFlipper
							.getChildCount() - 1) {
						viewFlipper.setInAnimation(slideLeftIn);
						viewFlipper.setOutAnimation(slideLeftOut);
						viewFlipper.showNext();
						index = pageControl.getCurrentPage();
						index++;

						pageControl.setPage(index);
						return true;
					}
				} else if (ev2x - ev1x > distance
						&& Math.abs(velocityX) > velocity) {
					if (pageControl.getCurrentPage() > 0) {
						viewFlipper.setInAnimation(slideRightIn);
						viewFlipper.setOutAnimation(slideRightOut);
						viewFlipper.showPrevious();

						index = pageControl.getCurrentPage();
						index--;

						pageControl.setPage(index);
						return true;
					}
				}
			}
			// Reached whenever this method changed no page; clearing the flag here lets the next
			// fling flip pages again.
			onDownsetPage = false;
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void onLongPress(final MotionEvent e) {
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		if (snapToRowFlag) {
			if (distanceY >= 0) {
				actionCode = 2;
			} else {
				actionCode = 1;
			}
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Read by a later onDown to allow page taps; onTouch clears it on release, but only in
		// snap mode.
		singleTapupFlag = true;
		return false;
	}
}
