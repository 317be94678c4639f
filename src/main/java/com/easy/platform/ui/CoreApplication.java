/*
 * Initializes EasyPluginCenter with this Application in onCreate, before the base onCreate runs.
 */
package com.easy.platform.ui;

import android.app.Application;

import com.easy.platform.EasyPluginCenter;

public class CoreApplication extends Application{

    @Override
    public void onCreate() {
        EasyPluginCenter.init(this);
        super.onCreate();
    }

}
