/*
 * Holds app-wide constants: family relation codes, key strings for user data and
 * SharedPreferences, message type codes and an app id. The fields TOKEN, USERNAME, CHANNEL_ID,
 * TIMEOUT, TIMEGAP and isConnected are static and not final. Any class can assign them at runtime,
 * and every reader in the process sees the latest value.
 */
package com.garbevan.box;

public class Config {

	/**
	 * Relation codes run from 1 to 6. They are plain ints, so nothing stops an out-of-range value
	 * from being passed where a relation is expected.
	 */
	public static final int RELATION_FATHER = 1; // 父亲
	public static final int RELATION_MOTHER = 2; // 母亲
	public static final int RELATION_HUSBAND = 3; // 丈夫
	public static final int RELATION_WIFE = 4; // 妻子
	public static final int RELATION_SON = 5; // 儿子
	public static final int RELATION_DAUGHTER = 6; // 女儿

	public static final String USER = "user";
	public static final String USER_PWD = "user_pwd";
	public static final String USER_TOKEN = "user_token";

	/**
	 * Key names under which the token, password, username and channel id are stored in
	 * SharedPreferences.
	 */
	public static final String SHAREDPREFERENCES_TOKEN = "sharedpreferences_token";
	public static final String SHAREDPREFERENCES_PWD = "sharedpreferences_pwd";
	public static final String SHAREDPREFERENCES_USERNAME = "sharedpreferences_username";
	public static final String SHAREDPREFERENCES_CHANNELID = "sharedpreferences_channelId";

	/**
	 * Mutable process-wide values, not constants; they are lost when the process ends.
	 */
	public static String TOKEN = "";
	public static String USERNAME = "";
	public static String CHANNEL_ID = "";

	public static int TIMEOUT = 1;
	public static int TIMEGAP = 2;

	/**
	 * Set by TapcApp at start and on each connectivity change, from whether an active network exists.
	 */
	public static boolean isConnected = false;

	/**
	 * Key strings for a title, a message and thumbnail data, grouped under ShowMsgActivity.
	 */
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}

	// APP ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Message type codes 1 to 9. The codes further down continue with 10 and 11, so a new code
	 * must avoid 1 to 11 to stay distinct.
	 */
	public static final int MSG_DOSAGE_TAKED = 1; // 药品吃完的处理
	public static final int MSG_DOSAGE_MISSED = 2; // 漏服药品的处理
	public static final int MSG_MOTOR_ERR = 3; // 电机故障
	public static final int MSG_CONFIG_RESET = 4; // 设备恢复到出厂状态的指令
	public static final int MSG_CONFIG_SET = 5; // 配置时间，建议修改
	public static final int MSG_BATTERY_LOW = 6; // 电池电量低
	public static final int MSG_DOSAGE_EMPTY = 7; // 药品为空
	public static final int MSG_MOTOR_NORMAL = 8; // 电机运转恢复正常
	public static final int MSG_GPRS_ERR = 9; // GPRS 模式，服务端连接异常

	public static final String CHANNELID = "channelId";

	/**
	 * Codes 10 and 11 are taken from resp.serverRep.Cmd, unlike codes 1 to 9 above.
	 */
	public static final int MSG_CONFIG_REQUSTSET = 10; // resp.serverRep.Cmd 配置时间，服务器下发修改
	public static final int MSG_DOSAGE_TIMEOUT = 11; // resp.serverRep.Cmd 漏服

	/**
	 * 客户端信息接收提醒
	 */
	public static final String MESSAGE_PUSH = "MESSAGE_PUSH";
}
