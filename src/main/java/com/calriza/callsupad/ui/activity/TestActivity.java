/*
 * Minimal activity that only inflates the activity_test layout, extending AppCompatActivity
 * directly rather than the base class the other screens use.
 */
package com.calriza.callsupad.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calriza.callsupad.R;

public class TestActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

}
