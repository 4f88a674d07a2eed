/*
 * Holds a context and answers every data-connection query with false, whatever package or
 * component name is passed.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;

public class DataConnChecker{

    private Context mContext;

    public DataConnChecker(Context context){
        mContext = context;
    }

    public boolean checkDataConnectionApp(String packageName,String componentName){
        return false;
    }
}
