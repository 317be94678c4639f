/*
 * Demo screen that registers itself as the plugin center's listener, starts a plugin list update
 * and loads, and logs each callback it receives. The listener is removed in onDestroy, so
 * registration lasts for the activity's lifetime.
 */
package com.easy.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.easy.platform.EasyPluginCenter;
import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.model.EasyPluginProxy;
import com.easy.platform.util.log.LogHelper;
import com.et.easy.download.R;

import java.util.ArrayList;

public class MainActivity extends Activity implements
        EasyPluginServiceListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_file_explorer);
        
        // 初始化插件列表
        EasyPluginCenter plugin = EasyPluginCenter.getInstance(); // 获取插件中心
        // Registration comes before the requests below so their callbacks can reach this activity.
        plugin.addEasyPluginServiceListener(this); // 添加插件服务回调监听者
        plugin.updatePluginListAsync();            // 刷新插件列表（异步）
        plugin.retrievePluginList();               // 加载插件列表（同步）
        plugin.retrievePluginListAsync();          // 加载插件列表（异步）
    }
    
    @Override
    protected void onDestroy() {
        // 移除插件服务回调监听者
        EasyPluginCenter plugin = EasyPluginCenter.getInstance();
        // Pairs with the registration in onCreate, so the listener added there is removed when the
        // activity is destroyed.
        plugin.removeEasyPluginServiceListener(this);
        super.onDestroy();
    }

    @Override
    public void onLoadPluginListStart() {
        LogHelper.i("TagForPlugin", "onLoadPluginListStart...OK");
    }

    @Override
    public void onLoadPluginListCompleted(boolean success,
            ArrayList<EasyPluginProxy> plugins) {
 LogHelper.i("TagForPlugin", "onLoadPluginListCompleted..." + success);
        // Guards against a null or empty list before the loop reads it.
        if(null != plugins && 0 != plugins.size() ){
        for(EasyPluginProxy plugin: plugins ){
            LogHelper.i("TagForPlugin",plugin.dump());
            // The returned Drawable is discarded; the call fetches an icon for each plugin, from
            // the local app when installed or from the uninstalled-icon URL otherwise.
            plugin.getIconDrawable(); // 获取插件图标
        }
        }
    }

    @Override
    public void onLoadPluginListCanceled() {
        LogHelper.i("TagForPlugin", "onLoadPluginListCanceled...OK");
    }

    @Override
    public void onUpdatePluginListCompleted(boolean success,
            ArrayList<EasyPluginProxy> plugins) {
        LogHelper.i("TagForPlugin", "onUpdatePluginListCompleted..." + success);
        // The new-mark flag is read and logged only after a successful update.
        if (success) {
            EasyPluginCenter easyPlugin = EasyPluginCenter.getInstance(); // 获取插件中心
            boolean isNewmarkEnable = easyPlugin.isEnableShowNewmark(); // 是否显示new标记
           LogHelper.d("TagForPlugin", "isEnableShowNewmark = " + isNewmarkEnable);
        }
    }

    /**
     * Icon download callbacks are left empty, so these events do nothing here.
     */
    @Override
    public void onDownloadIconStart() {

    }

    @Override
    public void onDownloadIconCompleted() {

    }

}
