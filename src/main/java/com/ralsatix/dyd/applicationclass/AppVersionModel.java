/*
 * A plain holder for the result of an app update check, with seven public fields, no accessors and
 * no checks, so whatever a parser writes is kept as is; toString lists all seven fields.
 */
package com.ralsatix.dyd.applicationclass;

public class AppVersionModel {
    /** VersionCode 版本号 */
    public int versionCode;

    /** APK 下载路径 */
    public String url;

    /** 自定义APK名称 */
    public String apkName;

    /** 软件版本更新说明 */
    public String updateDesc;

    /** 是否强制更新 */
    public boolean ForcedUpdate;

    /** 大版本安装途径 */
    public String ComUpUrl;

   /* 跨版本更新下限版本 */
    public int ComUpVC;

    @Override
    public String toString() {
        return "AppVersionModel{" +
                "versionCode=" + versionCode +
                ", url='" + url + '\'' +
                ", apkName='" + apkName + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                ", ForcedUpdate=" + ForcedUpdate +
                ", ComUpUrl='" + ComUpUrl + '\'' +
                ", ComUpVC='"+ ComUpVC + '\''+
                '}';
    }
}
