/*
 * Empty Serializable parent that makes every subclass Serializable.
 */
package com.calriza.callsupad.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
