package com.dorlerio.dorlerio.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.dorlerio.AppManager;

/**
 * Every screen of the app: it is on AppManager's stack from onCreate to onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void log(String msg) {
        LogUtil.log(getClass().getSimpleName() + " " + msg);
    }
}
