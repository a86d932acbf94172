package com.cydanex.timeSelect;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    /**
     * oldValue and newValue are the wheel's values before and after the change.
     */
    void onChanged(WheelViews wheel, int oldValue, int newValue);
}
