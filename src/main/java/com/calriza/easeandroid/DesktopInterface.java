package com.calriza.easeandroid;

/**
 * Contract of every screen: the layout to show, then the set-up run once it is shown.
 */
public interface DesktopInterface {

    int getLayout();

    void initialize();
}
