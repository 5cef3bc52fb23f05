/*
 * Base activity that, on each create, tells the Umeng push agent the app started and hides the
 * support action bar when the theme supplies one.
 */
package com.velmezo.cn.util;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();

        ActionBar bar = getSupportActionBar();
        if(bar!=null) {
            bar.hide();
        }
    }
}
