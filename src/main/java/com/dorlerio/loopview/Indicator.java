/*
 * Callbacks a page indicator implements; LoopView calls onCreate with the page count, then
 * onScroll, onSelect and onDestroy as pages move or data changes.
 */
package com.dorlerio.loopview;

/**
 * 指示器
 */
public interface Indicator {
    int DIRECTION_IDLE = 0;
    int DIRECTION_LEFT = 1;
    int DIRECTION_RIGHT = 2;

    void onCreate(int pageCount);
    void onScroll(int position, int direction, float offset);
    void onSelect(int position);
    void onAttach();
    void onDetach();
    void onDestroy();
}
