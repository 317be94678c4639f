package com.easy.platform.model.spec;

import com.easy.platform.model.EasyPlugin;

import java.util.ArrayList;

/**
 * 插件分组模型，相当于插件分组的一个配置
 * 
 *
 */
public class EasyPluginGroupSpec {
    
    /**
     * The plugin list content is read under "promote_group", a name that does not match its field.
     */
    public static final String KEY_ID                    = "id";
    public static final String KEY_SHOW_NEWMARK          = "show_newmark";
    public static final String KEY_EXPIRED_TIME          = "expired_time";
    public static final String KEY_PLUGIN_LIST_CONTENT   = "promote_group";
    public static final String KEY_REQUEST_FREQUENCY     = "request_frequency";
    
    
    /** 分组id */
    public static final int        DEFAULT_ID                   = 0;
    /** 是否显示new标记 */
    public static final boolean    DEFAULT_SHOW_NEWMARK         = false;
    /** 默认更新请求间隔 */
    public static final long       DEFAULT_REQUEST_FREQUENCY    = 2 * 1000;
    /** 默认插件配置文件过期时间：默认0 */
    public static final long       DEFAULT_EXPIRED_TIME         = 0;
    /** 插件分组内容：默认值 */
    public static final String     DEFAULT_PLUGIN_LIST_CONTENT  = "";
    
    /** 分组id */
    private int id = DEFAULT_ID;
    /** 是否显示new标记 */
    private boolean showNewmark = DEFAULT_SHOW_NEWMARK;
    /** 请求间隔: */
    private long requestFrequency = DEFAULT_REQUEST_FREQUENCY;
    /** 有效时间间隔 */
    private long expiredTime = DEFAULT_EXPIRED_TIME;
    /** 分组内容，即插件列表的内容 */
    private String pluginListContent = DEFAULT_PLUGIN_LIST_CONTENT;
    /** 插件列表 */
    private ArrayList<EasyPlugin> pluginList = null;
    
    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }
    
    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }
    
    /**
     * @return the requestFrequency
     */
    public long getRequestFrequency() {
        // Defaults to 2 * 1000 = 2000 when no value is set.
        return requestFrequency;
    }
    
    /**
     * @param requestFrequency
     *            the requestFrequency to set
     */
    public void setRequestFrequency(long requestFrequency) {
        this.requestFrequency = requestFrequency;
    }
    
    /**
     * @return the expiredTime
     */
    public long getExpiredTime() {
        // Defaults to 0.
        return expiredTime;
    }
    
    /**
     * @param expiredTime
     *            the expiredTime to set
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
    
    /**
     * @return the pluginListContent
     */
    public String getPluginListContent() {
        // Raw text of the group content, kept next to the parsed pluginList. Nothing in this class
        // keeps the two in step.
        return pluginListContent;
    }
    
    /**
     * @param pluginListContent
     *            the pluginListContent to set
     */
    public void setPluginListContent(String pluginListContent) {
        this.pluginListContent = pluginListContent;
    }
    
    /**
     * @return the pluginList
     */
    public ArrayList<EasyPlugin> getPluginList() {
        // Null until setPluginList is called. The caller receives the same list object that this
        // spec holds.
        return pluginList;
    }
    
    /**
     * @param pluginList
     *            the pluginList to set
     */
    public void setPluginList(ArrayList<EasyPlugin> pluginList) {
        // The list reference is stored as given, and null is accepted.
        this.pluginList = pluginList;
    }

    /**
     * @return the showNewmark
     */
    public boolean isShowNewmark() {
        // False unless set, from DEFAULT_SHOW_NEWMARK.
        return showNewmark;
    }

    /**
     * @param showNewmark the showNewmark to set
     */
    public void setShowNewmark(boolean showNewmark) {
        this.showNewmark = showNewmark;
    }
    
    
}
