package com.galsato.tools.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter
 */
public interface WheelViewAdapter {
    /**
     * Returns the number of items in the wheel
     *
     * @return the items count
     */
    public int getItemsCount();

    /**
     * Returns the wheel view item
     *
     * @param index the item index
     * @param cachedView the cached view if it exists
     * @param parent the parent view group
     * @return the wheel item view
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Same contract as getItem for a slot with no item; cachedView is a reusable view only when
     * one exists.
     */
    public View getEmptyItem( View cachedView, ViewGroup parent );
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the data set observer to be registered
     */
    public void registerDataSetObserver( DataSetObserver observer) ;

    /**
     * Unregister an observer that has previously been registered with this adapter via registerDataObserver().
     *
     * @param observer the data set observer to be unregistered
     */
    public void unregisterDataSetObserver( DataSetObserver observer );
}
