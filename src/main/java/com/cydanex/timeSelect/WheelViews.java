/*
 * Vertical picker that draws the adapter's items around a fixed centre row, with currentItem in
 * that row shifted by scrollingOffset pixels. Drags feed doScroll directly from onTouchEvent;
 * flings and the final snap run a Scroller that computeScroll drains into the same doScroll.
 * Whenever the offset passes whole item heights, doScroll moves currentItem and tells the changed
 * listeners. justify then animates the leftover offset to zero, and finishScrolling sends the
 * scroll-end event. In cyclic mode indexes wrap with a modulo; otherwise the first and last items
 * clamp the movement.
 */
package com.cydanex.timeSelect;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮控件：竖直排列适配器给出的各项，中间一行为当前项。
 * 上下拖动或快速滑动改变当前项，停下后对齐到最近的一项。
 */
public class WheelViews extends View {

	/** 默认可见项数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 取不到项高度时的默认高度(dp) */
	private static final int DEF_ITEM_HEIGHT = 40;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	/**
	 * Cached item height in px; 0 means measure again on the next getItemHeight call, and the data
	 * observer resets it when the data changes.
	 */
	private int itemHeight = 0;

	/** 当前项相对中间行的像素偏移，正数表示向下拖动 */
	private int scrollingOffset = 0;
	/**
	 * True from the first movement until finishScrolling, so scroll start and scroll end are each
	 * sent once per gesture.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Set while the Scroller runs the snap rather than a fling; it decides whether computeScroll
	 * finishes or snaps when the Scroller stops.
	 */
	private boolean isJustifying = false;
	/** 非循环时拖到了首项/末项之外 */
	private boolean isAtEdge = false;
	/**
	 * Last Scroller Y read by computeScroll, reset to 0 when a fling or snap starts because both
	 * start the Scroller at 0.
	 */
	private int lastScrollY;
	private float lastTouchY;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private Paint centerPaint;
	private Paint linePaint;
	private List<View> itemViews = new ArrayList<View>();

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelViews(Context context) {
		super(context);
		init(context);
	}

	public WheelViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				isJustifying = false;
				lastScrollY = 0;
				// The velocity is negated, and computeScroll negates each change again, so a
				// downward fling adds to scrollingOffset just as a downward drag does.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int distance = (int) e.getY() - getHeight() / 2 - scrollingOffset;
				int half = getItemHeight() / 2;
				// Rounds the tap's distance from the centre row to whole items: with 40 px items,
				// a tap 50 px below the centre gives (50+20)/40 = 1, the next item.
				int items = (distance + (distance > 0 ? half : -half)) / getItemHeight();
				int index = currentItem + items;
				int count = getItemsCount();
				if (isCyclic && count > 0) {
					// Java % can return a negative value, so count is added before the second %,
					// which maps -1 to count-1.
					index = (index % count + count) % count;
				}
				if (index >= 0 && index < count) {
					notifyClickListenersAboutClick(index);
				}
				return true;
			}
		});
		centerPaint = new Paint();
		centerPaint.setColor(Color.parseColor("#1A9362EF"));
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#9362EF"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置旧式的WheelAdapter(只提供文字)
	 */
	public void setAdapter(WheelAdapter adapter) {
		setViewAdapter(adapter == null ? null : new AdapterWheel(getContext(), adapter));
	}

	/**
	 * 设置适配器
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		itemHeight = 0;
		scrollingOffset = 0;
		// Keeps currentItem inside a shorter new adapter; an empty adapter sets it to 0.
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(getItemsCount() - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 设置可见项数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置是否循环滚动(最后一项之后接第一项)
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，循环时越界的下标折回，不循环时越界的下标忽略
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps only in cyclic mode: with 10 items, 12 becomes 2 and -1 becomes 9.
			index = (index % count + count) % count;
		}
		// Jumps without animation or scroll events; the changed listeners hear only when the index
		// differs.
		scrollingOffset = 0;
		if (index != currentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, currentItem);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// Measures item 0 unconstrained and caches the result; an empty adapter or a zero height
		// falls back to 40 dp.
		if (itemHeight == 0) {
			if (getItemsCount() > 0) {
				View view = viewAdapter.getItem(0, null, null);
				if (view != null) {
					view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					itemHeight = view.getMeasuredHeight();
				}
			}
			if (itemHeight <= 0) {
				itemHeight = (int) (DEF_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			// Every item is measured through one reused view to find the widest, so the width
			// follows the longest text.
			View view = viewAdapter.getItem(i, itemViews.isEmpty() ? null : itemViews.get(0), null);
			if (view != null) {
				if (itemViews.isEmpty()) {
					itemViews.add(view);
				}
				view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		// Height is the item height times the visible rows plus padding, e.g. 5 x 40 = 200 px;
		// width never drops below the suggested minimum.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		width = Math.max(width, getSuggestedMinimumWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int h = getItemHeight();
		// Top of the centre row inside the padding: a 200 px view with 40 px items puts it at 80.
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
		// 中间选中行的底色
		canvas.drawRect(left, centerTop, right, centerTop + h, centerPaint);

		int count = getItemsCount();
		if (count > 0) {
			// Draws one extra row past each visible edge so that items sliding in during a scroll
			// are already painted: 5 visible rows draw offsets -3 to 3.
			int half = visibleItems / 2 + 1;
			int slot = 0;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = (index % count + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				// slot counts only the views actually drawn, so indexes skipped at the ends leave
				// no gaps in itemViews.
				View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
				View view = viewAdapter.getItem(index, convert, null);
				if (view == null) {
					continue;
				}
				if (slot < itemViews.size()) {
					itemViews.set(slot, view);
				} else {
					itemViews.add(view);
				}
				slot++;
				view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, right - left, h);
				canvas.save();
				// Row i sits i item heights from the centre row, shifted by the current drag
				// offset.
				canvas.translate(left, centerTop + i * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// 中间选中行的上下分隔线
		canvas.drawLine(left, centerTop, right, centerTop, linePaint);
		canvas.drawLine(left, centerTop + h, right, centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isJustifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				// Advances by the whole-pixel delta actually applied, so fractional finger
				// movement builds up instead of being lost.
				lastTouchY += delta;
			}
			break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// Snaps on release only when no fling was started by the gesture detector above; a fling
		// snaps later from computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int currY = scroller.getCurrY();
		int delta = lastScrollY - currY;
		lastScrollY = currY;
		if (delta != 0) {
			doScroll(delta);
		}
		// isAtEdge is set by doScroll when a non-cyclic fling is clamped half an item past either
		// end.
		if (!isJustifying && isAtEdge) {
			// 不循环时甩到头就停下
			scroller.forceFinished(true);
		}
		// When the Scroller ends, a finished fling leads to justify and a finished snap to
		// finishScrolling.
		if (scroller.isFinished()) {
			if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		} else {
			postInvalidate();
		}
	}

	/**
	 * 移动delta像素，越过整项时改变当前项并通知监听
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Whole items passed, truncated toward zero: with h 40 an offset of 95 gives 2, so the
		// item two above becomes current and 15 px remain.
		int items = scrollingOffset / h;
		int pos = currentItem - items;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// Non-cyclic clamp: only as many items as exist on that side are used up, and the rest
			// stays in the offset.
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - items * h;
		isAtEdge = false;
		if (!isCyclic) {
			// 首项之上、末项之下最多拖出半项
			if (pos == 0 && offset > h / 2) {
				// With h 40 the first item can be pulled down at most 20 px, and isAtEdge is then
				// set.
				offset = h / 2;
				isAtEdge = true;
			}
			if (pos == count - 1 && offset < -h / 2) {
				offset = -h / 2;
				isAtEdge = true;
			}
		}
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		scrollingOffset = offset;
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	/**
	 * 停下后滚到最近的一项正中
	 */
	private void justify() {
		int h = getItemHeight();
		int offset = scrollingOffset;
		// The Scroller runs to offset and computeScroll applies its negation, so offset 10 with h
		// 40 scrolls back 10 px. Beyond half an item the snap aims at the neighbour instead: 25
		// becomes -15, so 15 px are added to reach 40, the item above, if one exists.
		if (Math.abs(offset) > h / 2) {
			boolean canMove = isCyclic || (offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1);
			if (canMove) {
				offset += offset > 0 ? -h : h;
			}
		}
		if (offset != 0) {
			isJustifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, offset, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		// Sends scroll end only if a start was sent, so a tap with no movement sends neither.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}
}
