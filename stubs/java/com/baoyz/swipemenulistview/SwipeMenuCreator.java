package com.baoyz.swipemenulistview;

/**
 * Stand-in for baoyz SwipeMenuListView: fills the menu of one row (of menu.getViewType()).
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
