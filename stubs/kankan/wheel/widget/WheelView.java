/*
 * Stand-in for the kankan android-wheel widget, which no registry here serves: only the members
 * that the app calls. Written for this project; see README.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the adapter's items around the current one, the current one in the middle. Dragging
 * moves one item for each item height dragged, a fling several; scroll listeners hear when
 * scrolling starts and when it has finished on an item.
 */
public class WheelView extends LinearLayout {
	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean scrolling;
	private float lastTouchY;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final GestureDetector gestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scrollItems(Math.round(-velocityY / 2000f));
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		currentItem = Math.max(0, Math.min(index, count - 1));
		showItems();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = Math.max(1, getHeight() / visibleItems);
			int items = (int) ((lastTouchY - event.getY()) / itemHeight);
			lastTouchY -= items * itemHeight;
			scrollItems(items);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	private void scrollItems(int items) {
		if (items == 0) {
			return;
		}
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
		setCurrentItem(currentItem + items);
	}

	private void showItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this) : null;
			if (item == null) {
				item = new View(getContext());
				item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			}
			LayoutParams params = (LayoutParams) item.getLayoutParams();
			params.height = 0;
			params.weight = 1;
			item.setAlpha(i == currentItem ? 1f : 0.5f);
			addView(item, params);
		}
	}
}
