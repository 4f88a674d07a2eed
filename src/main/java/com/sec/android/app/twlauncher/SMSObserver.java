package com.sec.android.app.twlauncher;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * A ContentObserver that notifies the Launcher when SMS content changes.
 */
public class SMSObserver extends ContentObserver {
    /**
     * SMS가 변경되었을때 Launcher에 알린다.
     */
    
    private Launcher mLauncher;

    /**
     * The handler decides which thread onChange runs on.
     */
    public SMSObserver(Launcher launcher, Handler handler) {
        super(handler);
        mLauncher = launcher;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Called for every change, including this process's own, as selfChange is ignored.
        mLauncher.onSMSChanged();
    }
}
