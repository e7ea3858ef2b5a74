package com.ks.kaishustory.listner;

/**
 * Lets a list item hand its data back to the page that holds the list.
 */
public interface UpdateNotify<T> {
    /**
     * Called with the item's data when the item is clicked.
     */
    void onItemClick(T t);
}
