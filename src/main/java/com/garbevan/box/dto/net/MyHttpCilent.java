/*
 * Declares what the app can ask of its server: sign-up, login and logout, verification codes,
 * passwords, language and unit settings, feedback, fitness data, advertisements, share content,
 * infrared remote code libraries, and the binding, naming, administration and dosage records of
 * boxes. Each named operation returns nothing and reports its outcome through the Callback passed
 * as its last argument. Per that interface's comments, onStart comes before the request and
 * onSuccess or onFailure after it, each carrying an untyped Object the caller must cast. The three
 * generic get and post methods instead take a URL, an optional xUtils RequestParams and a
 * MyRequestCallBack typed to the response. They return the xUtils HttpHandler that stands for the
 * request. Most identifiers, dates, counts and amounts are passed as Strings.
 */
package com.garbevan.box.dto.net;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;

/**
 * The two searchBoxOperateForMonth overloads differ only by the boxId argument, so a call with
 * three Strings and a Callback binds to the one without a box. searchBoxOperateForWeek, Period,
 * Ten and Month, searchBoxDosageForDate and deleteBox name their first argument phone, while
 * searchBoxOperateForDate and most other operations take a userId, so callers must pass the
 * identifier each method names. getUserFitnessData is the only named operation with int arguments,
 * for its start and end. The post overload without RequestParams takes only a URL and a callback.
 */
public interface MyHttpCilent {
	/**
	 * 用户注册
	 */
	void register(String phone, String pwd, String code, Callback callback);


	/**
	 * 验证手机号是否注册
	 */
	void getVerifyRegister(String phone, Callback callback);

	/**
	 * 获取手机验证码
	 */
	void getVerifyCode(String phone, Callback callback);

	/**
	 * 用户登录
	 */
	void login(String phone, String pwd, String deviceId, Callback callback);

	/**
	 * 获取版本信息
	 */
	void getRunInfo(Callback callback);

	/**
	 * 反馈意见建议
	 */
	void setFeedback(String userId, String contactWay, Callback callBack);

	/**
	 * 记录用户语言信息
	 */
	void uploadUserLanguage(String userId, String language, Callback callBack);

	/**
	 * 记录用户单位信息
	 */
	void uploadUserStandard(String userId, String standard, Callback callBack);

	/**
	 * 修改用户信息
	 */
	void modifyUser(String userId, String data, Callback callBack);

	/**
	 * 修改登录密码
	 */
	void modifyName(String userId, String newPwd, String oldPwd, Callback callBack);

	/**
	 * 去服务器取分享内容
	 */
	void getShareWebSite(String userId, Callback callBack);

	/**
	 * 获取用户健身数据
	 */
	void getUserFitnessData(String userId, int start, int end, Callback callBack);

	/**
	 * 保存健身数据
	 */
	void saveUserFitnessData(String userId, String date, String steps, String caloria, String distance, String sleepTime, String kcal, Callback callBack);

	/**
	 * 通过密保设置密码
	 */
	void setPwdByCode(String phone, String secretCode, String newPwd, Callback callBack);
	
	/**
	 * 请求全部广告信息
	 */
	void getAdvertisement(Callback callBack);

	/**
	 * 检测箱子服药是否在服务器有记录
	 */
	void getBoxDosage(final String userId, final String boxId, Callback callBack);

	/**
	 * 获取箱子服药数据
	 */
	void searchBoxOperateForDate(String userId, String boxId, String date, Callback callback);

	/**
	 * 获取箱子信息
	 */
	void getBoxInfo(String userId, String boxId, Callback callback);

	/**
	 * 获取箱子信息列表
	 */
	void getBoxInfoList(String userId, Callback callback);

	/**
	 * 获取遥控码库
	 */
	void getRemotion(Callback callBack);

	/**
	 * 获取MCU端红外遥控码库
	 */
	void getMCURemotion(String devType, Callback callBack);

	/**
	 * 保存箱子服药到服务器
	 */
	void setBoxDosage(final String userId, final String boxId, String doseTime, String leftAmount, String pillsSquare, String
			preCount, String preDate, String preTime, final Callback callBack);

	/**
	 * 修改药盒名称
	 */
	void modifyBoxName(String userId, String boxId, String boxName, Callback callBack);

	/**
	 * 给管理员增加药盒
	 */
	void addBoxForAdmin(String userId, String boxId, String phone, String boxName, Callback callBack);

	/**
	 * 删除服务器绑定的箱子
	 */
	void deleteBoxForAdmin(String userId, String phoneNumber, String boxId, Callback callback);

	/**
	 * 修改管理的药盒名
	 */
	void modifyUserBoxName(String userId, String boxId, String phoneNumber, Callback callBack);

	/**
	 * 修改绑定的药盒名称
	 */
	void modifyRelationByAdmin(String number, String userId, String boxId, String boxName, Callback callback);

	/**
	 * 修改绑定的用户关系
	 */
	void modifyRelation(String userId, String boxId, String relation, Callback callBack);

	/**
	 * 修改绑定的用户的手机号
	 */
	void modifyNameByAdmin(String number, String userId, String boxId, String phone, Callback callback);

	/**
	 * 修改管理员
	 */
	void modifyOwner(String userId, String boxId, String phone, String name, Callback callBack);

	/**
	 * 修改管理员
	 */
	void transformAdmin(String userId, String boxId, String phone, Callback callback);

	/**
	 * 给用户增加药盒
	 */
	void addBox(String userId, String phone, String boxId, String boxName, String relation, String owner, Callback callBack);

	/**
	 * 获取绑定用户
	 */
	void getUserList(String userId, String boxId, Callback callBack);

	/**
	 * 请求绑定药盒
	 */
	void requestAddBox(String userId, String phone, String boxId, Callback callBack);

	/**
	 * 删除服务器绑定的箱子
	 */
	void deleteBox(String phone, String id, Callback callback);

	/**
	 * 获取箱子服药数据
	 */
	void searchBoxOperateForWeek(String phone, String boxId, Callback callBack);

	/**
	 * 获取箱子服药数据
	 */
	void searchBoxOperateForPeriod(String phone, String boxId, String preDate, String postDate, Callback callBack);

	/**
	 * 获取箱子服药数据
	 */
	void searchBoxOperateForTen(String phone, String boxId, String preDate, String postDate, Callback callBack);

	/**
	 * 获取箱子服药数据
	 */
	void searchBoxOperateForMonth(String phone, String boxId, String month, Callback callBack);

	/**
	 * 获取箱子服药数据
	 */
	void searchBoxOperateForMonth(String phone, String month, Callback callBack);

	/**
	 * 获取药盒剂量
	 */
	void searchBoxDosageForDate(String phone, String boxId, String date, final Callback callBack);

	/**
	 * 判断是否有激活权限
	 */
	void getVerifyBox(String userId, String boxId, Callback callback);

	/**
	 * 判断是否有管理权限
	 */
	void getVerifyAdmin(String userId, String boxId, Callback callback);

	/**
	 * 用户退出登录
	 */
	void logout(String userId, String token, Callback callback);

	/**
	 * 搜索绑定的箱子ID
	 */
	void searchBox(String userId, String boxId, Callback callback);

	/**
	 * 删除服务器绑定的箱子
	 */
	void deleteBoxListForAdmin(String userId, String number, String name, Callback callback);

	/**
	 * <b>description</b> Get请求
	 *
	 * @param url      url
	 * @param params   参数
	 * @param callBack 请求回调
	 * @return HttpHandler 请求句柄
	 */
	<T> HttpHandler<T> get(final String url, final RequestParams params, MyRequestCallBack<T> callBack);

	/**
	 * <b>description</b> Post请求
	 *
	 * @param url      url
	 * @param params   参数
	 * @param callBack 请求回调
	 * @return HttpHandler 请求句柄
	 */
	<T> HttpHandler<T> post(final String url, final RequestParams params, MyRequestCallBack<T> callBack);

	/**
	 * <b>description</b> Post请求
	 *
	 * @param url      url
	 * @param callBack 请求回调
	 * @return HttpHandler 请求句柄
	 */
	<T> HttpHandler<T> post(final String url, MyRequestCallBack<T> callBack);
}
