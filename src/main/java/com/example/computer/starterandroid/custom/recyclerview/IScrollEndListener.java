package com.example.computer.starterandroid.custom.recyclerview;

/**
 * Interface to do something when specific view on scrolling.
 */
public interface IScrollEndListener {
    /**
     * Takes no arguments. The implementer decides what reaching the end triggers.
     */
    void onScrollEnd();
}
