/*
 * One configuration key/value pair held in two public string fields; toString shows both in
 * quotes.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 服务端配置项（/Common/FGetSystemConfig 返回的 key/value）
 */
public class ServerConfig {
    public String f_key;
    public String f_value;

    @Override
    public String toString() {
        return "ServerConfig{" + "f_key='" + f_key + '\'' + ", f_value='" + f_value + '\'' + '}';
    }
}
