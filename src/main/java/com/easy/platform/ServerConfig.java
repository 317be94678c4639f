package com.easy.platform;

import android.content.Context;

/**
 * Server-side contact information configuration class<br>
 * 服务端联络信息配置类<br>
 */
public class ServerConfig {
    /**
     * Platform server intranet address<br>
     * 平台服务器内网地址
     */
    private static final String LAN_HOST_NAME = "http://172.16.2.76:8014/api/";
    /**
     * 平台服务器外网地址
     */
    private static final String WAN_HOST_NAME = "http://plugin.example/api/";
    /**
     * Setting (Java system property) that points the client at another server, such as the stand-in
     * in stubs/server: -Deasy.platform.host=http://127.0.0.1:8014/api/
     */
    public static final String PROPERTY_HOST_NAME = "easy.platform.host";

    /**
     * Return service hostname <br>
     * 返回服务器端主机名
     *
     * @param context Context environment object<br>
     * 上下文环境对象
     * @return Service host name: the setting when given, else the remote one<br>
     * 服务器主机名，未设置时返回外网地址
     */
    public static String getHostName(Context context) {
        return System.getProperty(PROPERTY_HOST_NAME, WAN_HOST_NAME);
    }
}
