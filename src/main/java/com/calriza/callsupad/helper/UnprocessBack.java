/*
 * Callback base whose subclasses receive one string result through onBack.
 */
package com.calriza.callsupad.helper;

/***
 * 无需关注逻辑处理
 */
public abstract class UnprocessBack {

    public abstract void onBack(String string);

}
