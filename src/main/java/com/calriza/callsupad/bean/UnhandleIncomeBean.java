package com.calriza.callsupad.bean;

public class UnhandleIncomeBean {
}
