package com.calriza.callsupad.helper;

import com.calriza.callsupad.bean.ResponseBean;

/**
 * Result of a download: code 0 with the saved file's path as data, -10010 network error, -1 failure.
 */
public abstract class BackFile {

    public abstract void onBack(ResponseBean<String> backBean);
}
