/*
 * Only shows the view_more layout; it reads and stores nothing.
 */
package com.rentalix.gops.wifiautomation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class View_More extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_more);
    }
}
