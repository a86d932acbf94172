package com.cydanex.timeSelect;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel View Adapter interface.
 */
public interface WheelViewAdapter {

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
 
    /**
     * Unregister an observer that has previously been registered with this adapter via
     * registerDataSetObserver. 
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get a View that displays the data at the specified position in the data set.
     * @param index the item index
     * @param convertView the old view to reuse, if possible. Note: You should check that this view
     *  is non-null and of an appropriate type before using. If it is not possible to convert
     * this view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item text view
     */
    View getItem(int index, View convertView, ViewGroup parent);
 
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays an empty wheel item placed before the first or after the last wheel item.
     * @param convertView the old view to reuse, if possible. Note: You should check that this view
     *  is non-null and of an appropriate type before using. If it is not possible to convert
     * this view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item text view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
