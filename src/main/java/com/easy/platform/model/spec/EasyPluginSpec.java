package com.easy.platform.model.spec;

/**
 * 简单插件配置模型，相当于插件配置的一个配置。
 * 
 *
 */
public class EasyPluginSpec {
    
    
    /**
     * Spec-level keys all carry the "pi_" prefix.
     */
    public static final String KEY_SPEC_VERSION          = "pi_version";
    public static final String KEY_SPEC_ENABLE           = "pi_enable";
    public static final String KEY_SPEC_CONTENT          = "pi_spec";

    /** 插件配置初始版本：默认0 */
    public static final int        DEFAULT_SPEC_VERSION   = 0;
    /** 插件配置初始使能：默认1，即启用 */
    public static final int        DEFAULT_SPEC_ENABLE    = 1;
    /** 插件配置内容：默认值 */
    public static final String     DEFAULT_SPEC_CONTENT   = "";
    
    private final String TAG = EasyPluginSpec.class.getSimpleName();
    
    /** 是否启用 */
    private boolean enable;
    /** 该配置文件的版本 */
    private int version;
    /** Group type 下的一个spec的原内容 */
    private String groupSpecContent;
    
    /** 插件分组配置 */
    private EasyPluginGroupSpec groupSpec = null;

    
    /**
     * @return the enable
     */
    public boolean isEnable() {
        // The field has no initializer, so it reads false until setEnable is called.
        // DEFAULT_SPEC_ENABLE (1) is not applied here.
        return enable;
    }
    
    /**
     * @param enable
     *            the enable to set
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
    
    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }
    
    /**
     * @param version
     *            the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }
   
    /**
     * @return the specContent
     */
    public String getGroupSpecContent() {
        // Starts null, not DEFAULT_SPEC_CONTENT, until the setter is called.
        return groupSpecContent;
    }

    /**
     * @param specContent the specContent to set
     */
    public void setGroupSpecContent(String specContent) {
        this.groupSpecContent = specContent;
    }

    /**
     * @return the groupSpec
     */
    public EasyPluginGroupSpec getGroupSpec() {
        // Null until setGroupSpec is called.
        return groupSpec;
    }

    /**
     * @param groupSpec the groupSpec to set
     */
    public void setGroupSpec(EasyPluginGroupSpec groupSpec) {
        this.groupSpec = groupSpec;
    }
}
