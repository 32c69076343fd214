/*
 * Makes the application manager singleton exist as soon as the process starts, before any
 * activity, service or receiver of the app runs.
 */
package com.mivinix.mastermind;

import android.app.Application;

import com.mivinix.mastermind.model.MastermindApplicationManager;

/**
 * The app's start: obtains the application manager, as BootCompletedReceiver does after boot.
 */
public class MastermindApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MastermindApplicationManager.getInstance(this);
    }
}
