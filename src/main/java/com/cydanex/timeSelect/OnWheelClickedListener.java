package com.cydanex.timeSelect;

/**
 * Interface called when you click a wheel item.
 */
public interface OnWheelClickedListener {
    /**
     * itemIndex is the index of the item that was tapped.
     */
    void onItemClicked(WheelViews wheel, int itemIndex);
}
