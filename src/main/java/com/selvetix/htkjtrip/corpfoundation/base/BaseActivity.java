/*
 * Base for the app's fragment activities. It hands the framework a base context wrapped with the
 * language in Config.CURRENT_LANGUAGE, and writes an info log line on each lifecycle callback it
 * overrides. Each line is tagged and labelled with the runtime subclass's simple name.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Points at this activity itself once onCreate has run; before that it is null.
     */
    public Context activity;

    @Override
    public void attachBaseContext(Context newBase) {
        // Config.CURRENT_LANGUAGE is read once here, when the activity is attached, so it should
        // be set before activities start.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Config.CURRENT_LANGUAGE));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging comes after the super call, so each line records a callback the framework has
        // already handled.
        CorpLog.i(this.getClass().getSimpleName(), "onCreate " + this.getClass().getSimpleName());
        activity = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CorpLog.i(this.getClass().getSimpleName(), "onDestroy " + this.getClass().getSimpleName());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CorpLog.i(this.getClass().getSimpleName(), "onNewIntent " + this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        CorpLog.i(this.getClass().getSimpleName(), "onPause " + this.getClass().getSimpleName());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CorpLog.i(this.getClass().getSimpleName(), "onRestoreInstanceState " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        CorpLog.i(this.getClass().getSimpleName(), "onResume " + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        CorpLog.i(this.getClass().getSimpleName(), "onStop " + this.getClass().getSimpleName());
    }
}
