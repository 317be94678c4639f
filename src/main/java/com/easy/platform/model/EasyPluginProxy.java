/*
 * Wraps a plugin configuration by copying its fields, then answers the title, the icon and click
 * handling according to whether the plugin's package is installed on the device. Each of these
 * methods checks installation again through ApkUtil, using the Context returned by
 * EasyPluginCenter.getInstance(), so results follow installs and removals without rebuilding the
 * proxy. When installed, the name, icon and launch come from the installed app. Otherwise the
 * configured title, the uninstalled-icon URL, and the market URL, APK URL or rating page are used.
 */
package com.easy.platform.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.easy.platform.EasyPluginCenter;
import com.easy.platform.util.apk.ApkUtil;
import com.easy.platform.util.log.LogHelper;
import com.easy.platform.util.market.MarketUtil;

/**
 * 简单插件代理模型：封装了一些接口，并通过 EasyPlugin 获取相关的信息。
 * 
 *
 */
public class EasyPluginProxy extends EasyPlugin {
    
    /**
     * The values are copied once here, so later setter calls on the source plugin do not reach
     * this proxy.
     */
    public EasyPluginProxy(EasyPlugin plugin) {
        setApkUrl(plugin.getApkUrl());
        setIconInstalledUrl(plugin.getIconInstalledUrl());
        setIconUninstalledUrl(plugin.getIconUninstalledUrl());
        setId(plugin.getId());
        setLabel(plugin.getLabel());
        setMarketUrl(plugin.getMarketUrl());
        setPluginPackageName(plugin.getPluginPackageName());
        setPluginVersionCode(plugin.getPluginVersionCode());
        setPriority(plugin.getPriority());
        setSummary(plugin.getSummary());
        setTitle(plugin.getTitle());
        setBelongSeriesId(plugin.getBelongSeriesId());
        setOrderInSeries(plugin.getOrderInSeries());
    }
    
    
    @Override
    public String getTitle(){
        Context activity = EasyPluginCenter.getInstance();
        
        String title = null;
        if (ApkUtil.isInstalled(activity, getPluginPackageName())) {
            // The configured title is ignored while the package is installed, so the label shown
            // matches the app the user actually has.
            title = ApkUtil.getAppName(activity, getPluginPackageName()).toString(); // 已安装，用插件本身的app_name
        } else {
            title = super.getTitle(); // 未安装，用插件配置参数中的title
        }

        return title;
    }
    
    @Override
    public String getSummary(){
        return super.getSummary();
    }
    
    /**
     * 点击插件
     * 
     * 操作流程:
     * 1.已安装，打开该插件
     * 2.未安装：
     *   1) market_url 不为空时跳转到 market_url
     *   2) 否则 apk_url 不为空时打开 apk_url
     *   3) 都为空时去评价
     *
     */
    public void clickPlugin(){
        LogHelper.d("TagForPlugin", "click plugin:");

        final Context activity = EasyPluginCenter.getInstance();
        // Installation decides the action: an installed plugin is launched, and any other plugin
        // falls through to the fallback chain in jumpMarket.
        if (ApkUtil.isInstalled(activity, getPluginPackageName())) {
            openApplication();
        } else {
            jumpMarket();
        }
    }
    
    /**
     * 打开应用程序
     */
    private void openApplication(){
        ApkUtil.launchApplication(EasyPluginCenter.getInstance(), getPluginPackageName());
    }
    
    /**
     * 跳转到Market
     */
    private void jumpMarket(){
        final Context activity = EasyPluginCenter.getInstance();
        String targetUrl = getMarketUrl();
        // Fallback order: a non-empty market URL wins, then a non-empty APK URL goes to the same
        // openMarketUrl call, and only when both are empty is the rating page opened for the
        // package name; e.g. marketUrl "" with an apkUrl set opens the apkUrl.
        if (!TextUtils.isEmpty(targetUrl)) {
            MarketUtil.openMarketUrl(activity, targetUrl);
        } else {
            if (!TextUtils.isEmpty(getApkUrl())) {
                targetUrl = getApkUrl();
                MarketUtil.openMarketUrl(activity, targetUrl);
            } else {
                MarketUtil.doRating(activity, getPluginPackageName());
            }
        }
    }
    
    /**
     * 获取图标 Drawable对象.
     */
    public Drawable getIconDrawable(){
        Drawable d = null;
        Context activity = EasyPluginCenter.getInstance();
        if (ApkUtil.isInstalled(activity, getPluginPackageName())) { // 已安装
            // The installed-icon URL is not consulted; the local app icon is used instead.
            d = ApkUtil.getAppIconDrawable(activity, getPluginPackageName());// 获取本地图标
        } else { // 未安装
            // The parent method returns null when the uninstalled-icon URL is empty, so callers
            // must handle a null Drawable.
            d = super.getIconDrawable(getIconUninstalledUrl());
        }
        return d;
    }
    
    /**
     * for debug
     */
    @Override
    public String dump(){
        return super.dump();
    }
}
