/*
 * Holds app-wide settings as static fields: directories on external storage, name strings, a
 * default factory code and the server endpoint URLs. Every endpoint URL is a non-final static,
 * built once at class load from IP_WIFI_2 and rebuilt by setUrl from a new base. A caller that
 * copied a URL into its own variable before setUrl ran keeps the old value, so read these fields
 * at the time of each request.
 */
package com.telnovan.goodspda.common;

import android.os.Environment;

public class Constants {
    public static String appVersion = "V1.7.1";// app的版本号
    /**
     * Each path is resolved once, when the class first loads, and ends in a slash so that file
     * names can be appended directly.
     */
    public static final String LogPath = Environment.getExternalStorageDirectory().getPath() + "/HankookBG/Log/";
    public static final String LogPathBak = Environment.getExternalStorageDirectory().getPath() + "/HankookBG/LogBak/";
    public static final String UpdateAPK = Environment.getExternalStorageDirectory().getPath() + "/HankookBG/Update/";
    public static final String SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/HankookBG/FactoryImages/";

    /**
     * Each of these strings holds its own field name as its value.
     */
    public static String APP_VERSION = "APP_VERSION";
    public static String MAC = "MAC";
    public static String FACTORY_CODE = "FACTORY_CODE";
    public static String MEMBER_CODE = "MEMBER_CODE";
    public static String FACTORYCODE = "3000";// app的工厂代码
    public static String CODE = "CODE";
    /**
     * Starts as null. Concatenating it before it is assigned yields the text "null".
     */
    public static String DEPARTURE_CODE = null;// 发车仓库
    public static String DEVICEID = "DEVICEID";
    public static String PHONE_TYPE = "0";// 手机类型
    public static boolean service_status = true; // 服务器状态;
    public static String IP_3G = "http://203.0.113.10:8084/";

    public static String IP_3G_2 = "http://203.0.113.11:8084/";
    public static String IP_WIFI = "http://203.0.113.12:8084/";
    public static String IP_WIFI_2 = "http://203.0.113.13:8084/";

    public static String Basic_URL_Img = "http://203.0.113.10:9988/fms";//图片地址

    /**
     * The base ends in a slash, so the path segment appends cleanly. The endpoints below all
     * derive from Service_URL.
     */
    public static String Service_URL = IP_WIFI_2 + "hankookpda";
    public static String URL_UPDATEAPK = Service_URL + "/bac/getapkversion";// 升级接口
    public static String UpdateAPKURL = "https://app.example:8095/sales/android/BG/";// 升级地址

    public static String URL_LOGIN = Service_URL + "/bg/dobglogin";// 登陆接口

    public static String URL_Verify = Service_URL +"/bg/dobgverify";// 登陆验证接口
    public static String URL_Register = Service_URL +"/bg/dobgregist";// 注册接口
    public static String URL_Ruku_Query = Service_URL +"/bg/doquerybgrklist";// 入库列表查询接口
    /**
     * Inbound, outbound and return share one path.
     */
    public static String URL_Ruku_Barcode = Service_URL +"/bg/dobg";// 入库接口
    public static String URL_Chuku_Barcode = Service_URL +"/bg/dobg";// 出库接口
    public static String URL_Tuiku_Barcode = Service_URL +"/bg/dobg";// 退库接口
    public static String URL_CHECKSERVICE = Service_URL + "/bac/docheckservice";// 检测服务器是否在线
    public static String URL_Service_PLSC = Service_URL + "/ms/domop";
    public static String URL_Upload_Log = Service_URL + "/bac/douploadlog";// 日志上传接口
    public static String URL_BG_Query = Service_URL +"/bg/dobgcx";// 条码查询
    public static String URL_Errors_Query = Service_URL +"/zmd/doqueryzmdycinfo";// 错误信息查询
    public static void setUrl(String serverip) {
        Service_URL = serverip + "hankookpda";
        URL_UPDATEAPK = Service_URL + "/bac/getapkversion";// 升级接口
        UpdateAPKURL = "https://app.example:8095/sales/android/BG/";// 升级地址

        URL_LOGIN = Service_URL + "/bg/dobglogin";// 登陆接口

        URL_Verify = Service_URL +"/bg/dobgverify";// 登陆验证接口
        URL_Register = Service_URL +"/bg/dobgregist";// 注册接口
        URL_Ruku_Query = Service_URL +"/bg/doquerybgrklist";// 入库列表查询接口
        URL_Ruku_Barcode = Service_URL +"/bg/dobg";// 入库接口
        URL_Chuku_Barcode = Service_URL +"/bg/dobg";// 出库接口
        URL_Tuiku_Barcode = Service_URL +"/bg/dobg";// 退库接口
        URL_CHECKSERVICE = Service_URL + "/bac/docheckservice";// 检测服务器是否在线
        URL_Service_PLSC = Service_URL + "/ms/domop";
        URL_Upload_Log = Service_URL + "/bac/douploadlog";// 日志上传接口
        URL_BG_Query = Service_URL +"/bg/dobgcx";// 条码查询
        URL_Errors_Query = Service_URL +"/zmd/doqueryzmdycinfo";// 错误信息查询
    }
}
