package com.easy.platform.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.easy.platform.business.download.DownloadService;

/**
 * 插件模型，相当于插件的一个配置
 * 
 *
 */
public class EasyPlugin {

    /** 默认优先级 */
    public static final int DEFAULT_PRIORITY = 0;


    /**
     * Key names, one per field below. Icons are carried only as URL strings under these keys,
     * never as Drawable objects.
     */
    public static final String KEY_ID                   = "id";
    public static final String KEY_PRIORITY             = "priority";
    public static final String KEY_LABEL                = "label";
    public static final String KEY_PLUGIN_PACKAGE_NAME  = "plugin_package_name";
    public static final String KEY_PLUGIN_VERSION_CODE  = "plugin_version_code";
    public static final String KEY_ICON_INSTALLED_URL   = "icon_installed";     // 已安装时的图标
    public static final String KEY_ICON_UNINSTALLED_URL = "icon_uninstalled";   // 未安装时的图标
    public static final String KEY_TITLE                = "title";
    public static final String KEY_SUMMARY              = "summary";
    public static final String KEY_MARKET_URL           = "market_url";
    public static final String KEY_APK_URL              = "apk_url";
    public static final String KEY_BELONG_SERIES_ID     = "belong_series_id";
    public static final String KEY_ORDER_IN_SERIES      = "order_in_series";
    
    
    /** id */
    public static final int        DEFAULT_ID                   = 0;
    /** 插件标识 */
    public static final String     DEFAULT_LABEL                = "";
    /** 插件的包名 */
    public static final String     DEFAULT_PLUGIN_PACKAGE_NAME  = "";
    /** 插件的版本号 */
    public static final int        DEFAULT_VERSION_CODE         = 0;
    /** 所属的系列ID */
    public static final int        DEFAULT_BELONG_SERIES_ID     = 0;
    /** 在所属系列的顺序id */
    public static final int        DEFAULT_ORDER_IN_SERIES      = 0;
    
    /** 插件id */
    private int id = DEFAULT_ID;
    /** 优先级 */
    private int priority = DEFAULT_PRIORITY;
    /** 内部名称 */
    private String label = DEFAULT_LABEL;
    /** 插件的包名 */
    private String pluginPackageName = DEFAULT_PLUGIN_PACKAGE_NAME;
    /** 插件的版本号 */
    private int pluginVersionCode = DEFAULT_VERSION_CODE;
    
    
    /** 图标 */
    private String iconInstalledUrl   = "";
    /**
     * Both icon URLs start as empty strings, so getIconDrawable(String) returns null for them
     * until a setter supplies a real URL.
     */
    private String iconUninstalledUrl = "";
    /** 标题 */
    private String title   = "";
    /** 概要描述 */
    private String summary = "";
    /** market Url */
    private String marketUrl = "";
    /** apk 下载地址 */
    private String apkUrl = "";
    

    /** 所属的系列ID */
    private int belongSeriesId = DEFAULT_BELONG_SERIES_ID;

    /** 在所属系列的顺序id */
    private int orderInSeries = DEFAULT_ORDER_IN_SERIES;

    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        // None of the setters check their input. A null passed here replaces the empty-string
        // default and is stored as is.
        this.label = label;
    }

    /**
     * @return the pluginPackageName
     */
    public String getPluginPackageName() {
        return pluginPackageName;
    }

    /**
     * @param pluginPackageName the pluginPackageName to set
     */
    public void setPluginPackageName(String pluginPackageName) {
        // EasyPluginProxy passes this name to ApkUtil to decide whether the plugin is installed,
        // so it drives the title, icon and click behaviour.
        this.pluginPackageName = pluginPackageName;
    }

    /**
     * @return the pluginVersionCode
     */
    public int getPluginVersionCode() {
        return pluginVersionCode;
    }

    /**
     * @param pluginVersionCode the pluginVersionCode to set
     */
    public void setPluginVersionCode(int pluginVersionCode) {
        this.pluginVersionCode = pluginVersionCode;
    }

    /**
     * @return the iconInstalledUrl
     */
    public String getIconInstalledUrl() {
        return iconInstalledUrl;
    }

    /**
     * @param iconInstalledUrl the iconInstalledUrl to set
     */
    public void setIconInstalledUrl(String iconInstalledUrl) {
        this.iconInstalledUrl = iconInstalledUrl;
    }

    /**
     * @return the iconUninstalledUrl
     */
    public String getIconUninstalledUrl() {
        return iconUninstalledUrl;
    }

    /**
     * @param iconUninstalledUrl the iconUninstalledUrl to set
     */
    public void setIconUninstalledUrl(String iconUninstalledUrl) {
        this.iconUninstalledUrl = iconUninstalledUrl;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @return the marketUrl
     */
    public String getMarketUrl() {
        return marketUrl;
    }

    /**
     * @param marketUrl the marketUrl to set
     */
    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    /**
     * @return the apkUrl
     */
    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * @param apkUrl the apkUrl to set
     */
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
    
    /**
     * 获取图标 Drawable对象，url 为空时返回 null.
     */
    protected Drawable getIconDrawable(String url) {
        // Stays null when the url is empty, so callers must handle a null Drawable.
        Drawable iconDrawable = null;
        // TextUtils.isEmpty is true for both null and "", so neither value ever reaches the
        // download service.
        if (!TextUtils.isEmpty(url)) {
            // The drawable is not stored on this object, so every call asks the DownloadService
            // singleton again.
            iconDrawable = DownloadService.getInstance().retrieveImageDrawable(url);
        }
        

        // Null here means either an empty url or whatever the download service returned.
        return iconDrawable;
    }

    
    /**
     * @return the belongSeriesId
     */
    public int getBelongSeriesId() {
        return belongSeriesId;
    }

    /**
     * @param belongSeriesId the belongSeriesId to set
     */
    public void setBelongSeriesId(int belongSeriesId) {
        this.belongSeriesId = belongSeriesId;
    }

    /**
     * @return the orderInSeries
     */
    public int getOrderInSeries() {
        return orderInSeries;
    }

    /**
     * @param orderInSeries the orderInSeries to set
     */
    public void setOrderInSeries(int orderInSeries) {
        this.orderInSeries = orderInSeries;
    }

    /**
     * for debug
     */
    public String dump(){
        // Multi-line text framed by dashed lines, for logging. Null fields print as "null". Only
        // the fields from id through apkUrl are listed.
        return "-------------\n"
               + "id="                 + id + "\n"
               + "priority="           + priority + "\n"
               + "label="              + label + "\n"
               + "pluginPackageName="  + pluginPackageName + "\n"
               + "pluginVersionCode="  + pluginVersionCode + "\n"
               + "iconInstalledUrl="   + iconInstalledUrl + "\n"
               + "iconUninstalledUrl=" + iconUninstalledUrl + "\n"
               + "title="              + title + "\n"
               + "summary="            + summary + "\n"
               + "marketUrl="          + marketUrl + "\n"
               + "apkUrl="             + apkUrl + "\n"
               + "-------------";
    }
    
}
