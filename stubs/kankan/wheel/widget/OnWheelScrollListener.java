/*
 * Stand-in for the kankan android-wheel widget, which no registry here serves: only the members
 * that the app calls. Written for this project; see README.
 */
package kankan.wheel.widget;

/**
 * Told when a wheel starts scrolling and when it has finished on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
