/*
 * Builds every server address the client uses from one host value, so pointing the app at another
 * server only means changing that host. HOST is read once, when the class is first loaded, from
 * the "box.host" system property, with a built-in default. The base URLs are then built from HOST,
 * and each endpoint constant adds its own path to URL_GEN. All fields are static final, so setting
 * the property after the class has loaded changes nothing.
 */
package com.garbevan.box.dto.net;

public class UrlConsts {

    public static final String HOST = System.getProperty("box.host", "203.0.113.10");
    public static final String URL_GEN = "http://" + HOST + "/tapc_box/rest/cus/";
    /**
     * The string ends in "path=", so the caller appends the portrait path directly. Nothing here
     * encodes that path.
     */
    public static final String URL_GEN_PORTRAIT = "http://" + HOST + "/tapc_box/portrait?path=";
    /**
     * This address and URL_DISCOVERY sit under /box on the same host, not under the /tapc_box
     * prefix that the REST base uses.
     */
    public static final String URL_APP_DOWNLOAD = "http://" + HOST + "/box/app.apk";
    public static final String URL_DISCOVERY = "http://" + HOST + "/box/discovery.html";

    public static final String LOGIN_URL = URL_GEN + "user/login";
    public static final String LOGOUT_URL = URL_GEN + "user/logout";//退出登录

    //发送邮件
    public static final String SEND_EMAIL_URL = URL_GEN + "user/sendemail";
    public static final String REFRESH_VERIFICATION_CODE = URL_GEN + "user/getverifycode";
    public static final String REGISTER_URL = URL_GEN + "user/register";

    //  验证注册
    public static final String VERIFICATION_REGISTER = URL_GEN + "user/getVerifyRegister";
    //修改用户信息
    public static final String MODIFY_USER = URL_GEN + "user/modifyUser";
    public static final String MODIFY_USERBOXNAME= URL_GEN + "user/modifyUserBoxName";
    //设置盒子用药信息
    public static final String SET_BOXDOSAGE = URL_GEN + "user/setBoxDosage";
    //获取盒子用药信息
    public static final String GET_BOXDOSAGE = URL_GEN + "user/getBoxDosage";
    //下载亲情号用户
    public static final String GET_USERLIST = URL_GEN + "user/getUserList";
    //增加盒子
    public static final String ADDBOX = URL_GEN + "user/addBox";
    //验证盒子是否被授权
    public static final String VERIFICATION_BOX = URL_GEN + "user/getVerifyBox";
    //删除当前用户盒子
    public static final String DELETEBOX = URL_GEN + "user/deleteBox";
    //获取mcu软件升级信息
    public static final String MCUUPDATE_VERSION = URL_GEN + "task/getMCURemote";
    //获取app升级信息
    public static final String UPDATE_VERSION= URL_GEN + "task/getRemote";
    //搜索盒子
    public static final String SEARCHBOX = URL_GEN + "user/searchBox";
    //请求授权用户的盒子
    public static final String REQUESTADDBOX = URL_GEN + "user/requestAddBox";
    //保存运动等信息
    public static final String SAVE_PERSONAL_FITNESS_DATA = URL_GEN + "user/addrecord";
    //分享网址
    public static final String GET_SHAREWEBSITE = URL_GEN + "user/getShareWebSite";
    //增加盒子权限用户
    public static final String ADDBOXFORADMIN = URL_GEN + "user/addBoxForAdmin";
    //删除盒子权限用户
    public static final String DELETEBOXFORADMIN = URL_GEN + "user/deleteBoxForAdmin";
    //批量删除盒子权限用户
    public static final String DELETEBOXLISTFORADMIN = URL_GEN + "user/deleteBoxListForAdmin";
    //验证是否是盒子管理员
    public static final String VERIFICATION_ADMIN = URL_GEN + "user/getVerifyAdmin";


    /**
     * The path "user/setting" does not repeat the constant's name. Callers reach the endpoint only
     * through this constant.
     */
    public static final String GET_RUNINFO = URL_GEN + "user/setting";
    public static final String SEARCHE_ADV_URL = URL_GEN + "user/searchadvertisement";
    public static final String SEARCHE_RCORD_URL = URL_GEN + "user/searchrecord";

    public static final String SET_PWDBYCODE = URL_GEN + "user/setPwdByCode";

    //上传标准信息
    public static final String UPLOAD_USER_STANDARD = URL_GEN + "measurement/edit";

    //上传语言
    public static final String UPLOAD_USER_LANGUAGE = URL_GEN + "language/edit";

    //获取盒子信息
    public static final String GET_BOXINFO = URL_GEN + "user/getBoxInfo";

    //获取设备状态
    public static final String GET_BOXINFOLIST = URL_GEN + "user/getBoxInfoList";

    public static final String MODIFY_BOXNAME = URL_GEN + "user/modifyBoxName";

    public static final String MODIFY_NAME = URL_GEN + "user/modifyName";
    public static final String MODIFY_NAMEBYADMIN = URL_GEN + "user/modifyNameByAdmin";
    public static final String MODIFY_OWNER= URL_GEN + "user/modifyOwner";
    public static final String MODIFY_RELATION = URL_GEN + "user/modifyRelation";
    public static final String MODIFY_RELATIONBYADMIN = URL_GEN + "user/modifyRelationByAdmin";
    /**
     * Each date range (day, week, month, ten, period) has a separate path, so choosing a range
     * means choosing the constant.
     */
    public static final String SEARCHE_BOXDOSAGEFORDATE = URL_GEN + "user/searchBoxDosageForDate";
    public static final String SEARCHE_BOXOPERATEFORDATE = URL_GEN + "user/searchBoxOperateForDate";
    public static final String SEARCHE_BOXOPERATEFORWEEK = URL_GEN + "user/searchBoxOperateForWeek";
    public static final String SEARCHE_BOXOPERATEFORMONTH = URL_GEN + "user/searchBoxOperateForMonth";
    public static final String SEARCHE_BOXOPERATEFORMONTHEX = URL_GEN + "user/searchBoxOperateForMonthEx";
    public static final String SEARCHE_BOXOPERATEFORTEN = URL_GEN + "user/searchBoxOperateForTen";
    public static final String SEARCHE_BOXOPERATEFORPERIOD = URL_GEN + "user/searchBoxOperateForPeriod";
    public static final String SETFEEDBACK= URL_GEN + "user/setFeedback";
    public static final String TRANSFORMFORADMIN = URL_GEN + "user/transformAdmin";
}
