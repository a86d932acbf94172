package com.cydanex.timeSelect;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() is called when you have started scrolling.
 * The onScrollingFinished() is called after your scrolling has finished.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelViews wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelViews wheel);
}
