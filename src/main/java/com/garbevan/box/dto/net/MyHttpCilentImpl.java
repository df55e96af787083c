/*
 * Turns each app operation (sign-in, registration, box setup, usage-record queries, admin edits,
 * feedback, version checks) into an asynchronous HTTP POST through one shared xUtils HttpUtils.
 * Each wrapper fills a RequestParams with form fields and picks a UrlConsts endpoint. It passes
 * both to post with a MyRequestCallBack built from mContext, the caller's Callback and the
 * response class for that endpoint. Results reach the caller only through that Callback: every
 * wrapper drops the HttpHandler that post returns, so these requests cannot be cancelled from
 * here. Account and setup calls identify the user by mobile_number, while most box calls send a
 * token instead.
 */
package com.garbevan.box.dto.net;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garbevan.box.dto.response.AddBoxResponse;
import com.garbevan.box.dto.response.AddBoxResponseForAdmin;
import com.garbevan.box.dto.response.BoxInfoListResponse;
import com.garbevan.box.dto.response.BoxInfoResponse;
import com.garbevan.box.dto.response.DeleteBoxForAdminResponse;
import com.garbevan.box.dto.response.DeleteBoxListForAdminResponse;
import com.garbevan.box.dto.response.DeleteBoxResponse;
import com.garbevan.box.dto.response.GetBoxDosageResponse;
import com.garbevan.box.dto.response.GetShareWebSiteResponse;
import com.garbevan.box.dto.response.LoginResponse;
import com.garbevan.box.dto.response.LogoutResponse;
import com.garbevan.box.dto.response.MCURemotionResponse;
import com.garbevan.box.dto.response.ModifyBoxNameResponse;
import com.garbevan.box.dto.response.ModifyNameByAdminResponse;
import com.garbevan.box.dto.response.ModifyNameResponse;
import com.garbevan.box.dto.response.ModifyOwnerResponse;
import com.garbevan.box.dto.response.ModifyRelationByAdminResponse;
import com.garbevan.box.dto.response.ModifyRelationResponse;
import com.garbevan.box.dto.response.ModifyUserBoxNameResponse;
import com.garbevan.box.dto.response.ModifyUserResponse;
import com.garbevan.box.dto.response.OperatenoteslistResponse;
import com.garbevan.box.dto.response.RefreshVerifyCodeResponse;
import com.garbevan.box.dto.response.RegisterResponse;
import com.garbevan.box.dto.response.RemotionResponse;
import com.garbevan.box.dto.response.RequestAddBoxResponse;
import com.garbevan.box.dto.response.SetBoxDosageResponse;
import com.garbevan.box.dto.response.SetFeedbackResponse;
import com.garbevan.box.dto.response.TransformAdminResponse;
import com.garbevan.box.dto.response.UserListResponse;
import com.garbevan.box.dto.response.VerifyAdminResponse;
import com.garbevan.box.dto.response.VerifyBoxResponse;
import com.garbevan.box.dto.response.VerifyRegisterResponse;
import com.garbevan.box.dto.response.searchBoxResponse;
import com.garbevan.box.dto.response.setPwdByCodeResponse;

/**
 * Implements MyHttpCilent. Every wrapper keeps its RequestParams in a local variable and stores
 * nothing per request in fields, so several calls can be in flight at once, all sharing
 * mHttpUtils.
 */
public class MyHttpCilentImpl implements MyHttpCilent {
	/**
	 * Read nowhere except to hand to each MyRequestCallBack, and held for the life of this client.
	 */
	private Context mContext;
	
	/**
	 * Created once per client, so every request from this instance goes through the same HttpUtils
	 * object and its settings.
	 */
	private HttpUtils mHttpUtils = new HttpUtils();

	public MyHttpCilentImpl(Context context) {
		mContext = context;
	}

	/**
	 * Sends a POST with no form fields, and unlike the three-argument overload it writes no log
	 * line; among the methods shown, only getRemotion uses it.
	 */
	@Override
	public <T> HttpHandler<T> post(String url, MyRequestCallBack<T> callback) {
		return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, callback);
	}

	/**
	 * Logs the full URL at info level under the tag url, so every wrapper that sends fields leaves
	 * one log line per request; the field values themselves are not logged.
	 */
	@Override
	public <T> HttpHandler<T> post(String url, RequestParams params, MyRequestCallBack<T> callback) {
		Log.i("url", "url="+url);
		return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}

	/**
	 * Same shape as the three-argument post but sends the request as GET and logs nothing.
	 */
	@Override
	public <T> HttpHandler<T> get(String url, RequestParams params, MyRequestCallBack<T> callback) {
		return mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params, callback);
	}

	/**
	 * All three values are sent as text exactly as given, with no empty or null check here.
	 * channelId is sent again by logout and searchBox, so the caller should pass the same value to
	 * all three.
	 */
	@Override
	public void login(String username, String password, String channelId, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("channelId", channelId);
		post(UrlConsts.LOGIN_URL, params, new MyRequestCallBack<LoginResponse>(mContext, callback, LoginResponse.class));
	}

	/**
	 * Sends the same three field names as setPwdByCode but to REGISTER_URL. The code the user
	 * types is forwarded unchecked, and the server decides whether it is valid.
	 */
	@Override
	public void register(String mobile, String pwd, String verifycode, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("verifycode", verifycode);
		post(UrlConsts.REGISTER_URL, params, new MyRequestCallBack<RegisterResponse>(mContext, callback, RegisterResponse.class));
	}

	/**
	 * Sends only mobile_number, to VERIFICATION_REGISTER. getVerifyCode sends the identical body
	 * to REFRESH_VERIFICATION_CODE, so the two differ only in endpoint and response type.
	 */
	@Override
	public void getVerifyRegister(String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		post(UrlConsts.VERIFICATION_REGISTER, params, new MyRequestCallBack<VerifyRegisterResponse>(mContext, callback, VerifyRegisterResponse.class));
	}

	/**
	 * Same single field as getVerifyRegister, but the reply is parsed as
	 * RefreshVerifyCodeResponse.
	 */
	@Override
	public void getVerifyCode(String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		post(UrlConsts.REFRESH_VERIFICATION_CODE, params, new MyRequestCallBack<RefreshVerifyCodeResponse>(mContext, callback, RefreshVerifyCodeResponse.class));
	}

	@Override
	public void saveUserFitnessData(String token, String calorie, String duration, String minute, String mk,
			String times, String setting, Callback callback) {
	}

	@Override
	public void getUserFitnessData(String token, int start, int end, Callback callback) {
	}

	@Override
	public void getAdvertisement(Callback callback) {
	}

	@Override
	public void uploadUserLanguage(String token, String language, Callback callback) {
	}

	@Override
	public void uploadUserStandard(String token, String measurement, Callback callback) {
	}

	/**
	 * Uses the field-less post overload, so the request has no body and writes no url log line.
	 */
	@Override
	public void getRemotion(Callback callback) {
		post(UrlConsts.UPDATE_VERSION, new MyRequestCallBack<RemotionResponse>(mContext, callback, RemotionResponse.class));
	}

	@Override
	public void getRunInfo(Callback callback) {
	}
	
	/**
	 * Takes its arguments in the order mobile, code, pwd, while register takes mobile, pwd,
	 * verifycode. All of them are Strings, so swapping the two orders still compiles and would
	 * send the password as the code.
	 */
	@Override
	public void setPwdByCode(String mobile, String code, String pwd, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("verifycode", code);
		params.addBodyParameter("password", pwd);
		post(UrlConsts.SET_PWDBYCODE, params, new MyRequestCallBack<setPwdByCodeResponse>(mContext, callback, setPwdByCodeResponse.class));
	}

	/**
	 * Sends the number and channelId, the same pair login registered, to LOGOUT_URL. The method
	 * takes no token.
	 */
	@Override
	public void logout(String mobile, String channelId, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("channelId", channelId);
		post(UrlConsts.LOGOUT_URL, params, new MyRequestCallBack<LogoutResponse>(mContext, callback, LogoutResponse.class));
	}
	
	/**
	 * Sends the same two fields as logout, but to SEARCHBOX, and parses the reply as
	 * searchBoxResponse.
	 */
	@Override
	public void searchBox(String mobile, String channelId, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("channelId", channelId);
		post(UrlConsts.SEARCHBOX, params, new MyRequestCallBack<searchBoxResponse>(mContext, callback, searchBoxResponse.class));
	}

	/**
	 * Carries two phone numbers: mobile_number for the caller and request_mobile_number for the
	 * other party. Both are forwarded unchanged alongside the box's IMEI_id.
	 */
	@Override
	public void requestAddBox(String mobile, String IMEI_id,
			String request_mobile_number, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("request_mobile_number", request_mobile_number);
		post(UrlConsts.REQUESTADDBOX, params, new MyRequestCallBack<RequestAddBoxResponse>(mContext, callback, RequestAddBoxResponse.class));
		
	}

	/**
	 * Sends six form fields and no token, so this call relies on the verifycode and mobile_number
	 * pair rather than a login session.
	 */
	@Override
	public void addBox(String IMEI_id, String mobile, String user,
			String name, String relation, String verifycode, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("user", user);
		params.addBodyParameter("name", name);
		params.addBodyParameter("relation", relation);
		params.addBodyParameter("verifycode", verifycode);
		post(UrlConsts.ADDBOX, params, new MyRequestCallBack<AddBoxResponse>(mContext, callback, AddBoxResponse.class));
	}

	/**
	 * Sends the box IMEI_id and the user's number to VERIFICATION_BOX, with no token.
	 */
	@Override
	public void getVerifyBox(String IMEI_id, String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		post(UrlConsts.VERIFICATION_BOX, params, new MyRequestCallBack<VerifyBoxResponse>(mContext, callback, VerifyBoxResponse.class));
	}

	/**
	 * Fetches one box by IMEI_id under the session token and parses the reply as BoxInfoResponse.
	 */
	@Override
	public void getBoxInfo(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post(UrlConsts.GET_BOXINFO, params, new MyRequestCallBack<BoxInfoResponse>(mContext, callback, BoxInfoResponse.class));
	}
	
	/**
	 * Sends only the token, so the server works out which boxes to list from the session.
	 */
	@Override
	public void getBoxInfoList(String token, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		post(UrlConsts.GET_BOXINFOLIST, params, new MyRequestCallBack<BoxInfoListResponse>(mContext, callback, BoxInfoListResponse.class));
	}
	
	/**
	 * The week, month, date, period and ten-record queries all post token and IMEI_id, and all
	 * parse the reply as OperatenoteslistResponse. They differ only in endpoint and in the extra
	 * range fields.
	 */
	@Override
	public void searchBoxOperateForWeek(String token, String IMEI_id,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post(UrlConsts.SEARCHE_BOXOPERATEFORWEEK, params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	/**
	 * first and max are Strings posted as given, with no parsing or range check here. A value such
	 * as "abc" reaches the server unchanged.
	 */
	@Override
	public void searchBoxOperateForTen(String token, String IMEI_id,
			String first, String max, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("first", first);
		params.addBodyParameter("max", max);
		post(UrlConsts.SEARCHE_BOXOPERATEFORTEN, params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	/**
	 * Without a date this overload posts to SEARCHE_BOXOPERATEFORMONTH, and the server chooses the
	 * month.
	 */
	@Override
	public void searchBoxOperateForMonth(String token, String IMEI_id,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post(UrlConsts.SEARCHE_BOXOPERATEFORMONTH, params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	/**
	 * This overload adds a date field and posts to SEARCHE_BOXOPERATEFORMONTHEX, a different
	 * endpoint from the two-field version. The format of dateString is not checked here.
	 */
	@Override
	public void searchBoxOperateForMonth(String token, String IMEI_id,
			String dateString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("date", dateString);
		post(UrlConsts.SEARCHE_BOXOPERATEFORMONTHEX, params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	/**
	 * Sends the same fields as the dated month query, but to SEARCHE_BOXOPERATEFORDATE.
	 */
	@Override
	public void searchBoxOperateForDate(String token, String IMEI_id,
			String dateString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("date", dateString);
		post(UrlConsts.SEARCHE_BOXOPERATEFORDATE, params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}
	
	/**
	 * Posts to the dosage endpoint but still parses the reply as OperatenoteslistResponse, the
	 * same type as the operation queries.
	 */
	@Override
	public void searchBoxDosageForDate(String token, String IMEI_id,
			String dateString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("date", dateString);
		post(UrlConsts.SEARCHE_BOXDOSAGEFORDATE, params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	/**
	 * Sends both bounds as separate text fields, datebegin and dateend, without checking that
	 * begin comes before end.
	 */
	@Override
	public void searchBoxOperateForPeriod(String token, String IMEI_id,
			String datebeginString, String dateendString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("datebegin", datebeginString);
		params.addBodyParameter("dateend", dateendString);
		post(UrlConsts.SEARCHE_BOXOPERATEFORPERIOD, params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	/**
	 * Lists users tied to the given box under the session token, parsed as UserListResponse.
	 */
	@Override
	public void getUserList(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post(UrlConsts.GET_USERLIST, params, new MyRequestCallBack<UserListResponse>(mContext, callback, UserListResponse.class));
	}

	/**
	 * Identifies the caller by mobile_number with no token, unlike deleteBoxForAdmin, which sends
	 * a token as well.
	 */
	@Override
	public void deleteBox(String IMEI_id, String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		post(UrlConsts.DELETEBOX, params, new MyRequestCallBack<DeleteBoxResponse>(mContext, callback, DeleteBoxResponse.class));
	}

	/**
	 * Forwards the four time slots, grid_num and mode as text exactly as given. Null or empty
	 * slots are not filtered here, so every one of the eight fields is sent on every call.
	 */
	@Override
	public void setBoxDosage(String token, String IMEI_id, String time1,
			String time2, String time3, String time4, String grid_num,
			String mode, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("time1", time1);
		params.addBodyParameter("time2", time2);
		params.addBodyParameter("time3", time3);
		params.addBodyParameter("time4", time4);
		params.addBodyParameter("grid_num", grid_num);
		params.addBodyParameter("mode", mode);
		post(UrlConsts.SET_BOXDOSAGE, params, new MyRequestCallBack<SetBoxDosageResponse>(mContext, callback, SetBoxDosageResponse.class));
	}

	/**
	 * Sends a token together with the mobile_number of the user being added, plus a name for the
	 * box entry.
	 */
	@Override
	public void addBoxForAdmin(String token, String IMEI_id,
			String name, String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile_number", mobile);
		post(UrlConsts.ADDBOXFORADMIN, params, new MyRequestCallBack<AddBoxResponseForAdmin>(mContext, callback, AddBoxResponseForAdmin.class));
	}

	/**
	 * Sends the same token, IMEI_id and mobile_number as addBoxForAdmin, but to DELETEBOXFORADMIN.
	 */
	@Override
	public void deleteBoxForAdmin(String token, String IMEI_id,
			String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		post(UrlConsts.DELETEBOXFORADMIN, params, new MyRequestCallBack<DeleteBoxForAdminResponse>(mContext, callback, DeleteBoxForAdminResponse.class));
	}
	
	/**
	 * Reads the schedule that setBoxDosage writes, using only token and IMEI_id, and parses it as
	 * GetBoxDosageResponse.
	 */
	@Override
	public void getBoxDosage(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post(UrlConsts.GET_BOXDOSAGE, params, new MyRequestCallBack<GetBoxDosageResponse>(mContext, callback, GetBoxDosageResponse.class));
	}

	/**
	 * Sends the same fields as modifyName (token, IMEI_id, name), but to MODIFY_BOXNAME with its
	 * own response type.
	 */
	@Override
	public void modifyBoxName(String token, String IMEI_id, String name,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("name", name);
		post(UrlConsts.MODIFY_BOXNAME, params, new MyRequestCallBack<ModifyBoxNameResponse>(mContext, callback, ModifyBoxNameResponse.class));
	}

	/**
	 * Changes the relation field for the token's own user on this box. modifyRelationByAdmin adds
	 * mobile_number to target another user.
	 */
	@Override
	public void modifyRelation(String token, String IMEI_id, String relation,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("relation", relation);
		post(UrlConsts.MODIFY_RELATION, params, new MyRequestCallBack<ModifyRelationResponse>(mContext, callback, ModifyRelationResponse.class));
	}

	/**
	 * Same field names as modifyBoxName, but posted to MODIFY_NAME. Only the endpoint tells the
	 * server which name to change.
	 */
	@Override
	public void modifyName(String token, String IMEI_id, String name,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("name", name);
		post(UrlConsts.MODIFY_NAME, params, new MyRequestCallBack<ModifyNameResponse>(mContext, callback, ModifyNameResponse.class));
	}

	/**
	 * The extra mobile_number field selects which user's name the admin changes, and the token
	 * identifies the admin.
	 */
	@Override
	public void modifyNameByAdmin(String token, String IMEI_id,
			String mobile, String name, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("name", name);
		post(UrlConsts.MODIFY_NAMEBYADMIN, params, new MyRequestCallBack<ModifyNameByAdminResponse>(mContext, callback, ModifyNameByAdminResponse.class));
	}

	/**
	 * Sends the same fields as modifyRelation plus mobile_number for the target user, and posts to
	 * MODIFY_RELATIONBYADMIN.
	 */
	@Override
	public void modifyRelationByAdmin(String token, String IMEI_id,
			String mobile, String relation, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("relation", relation);
		post(UrlConsts.MODIFY_RELATIONBYADMIN, params, new MyRequestCallBack<ModifyRelationByAdminResponse>(mContext, callback, ModifyRelationByAdminResponse.class));
	}

	/**
	 * Sends only versionName, with no token, to MCUUPDATE_VERSION. getRemotion, by contrast, sends
	 * no fields at all.
	 */
	@Override
	public void getMCURemotion(String versionName, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionName", versionName);
		post(UrlConsts.MCUUPDATE_VERSION, params, new MyRequestCallBack<MCURemotionResponse>(mContext, callback, MCURemotionResponse.class));
	}

	/**
	 * Sends the value under the relation key, the same three fields as modifyRelation. Only the
	 * endpoint MODIFY_USERBOXNAME and the response type differ.
	 */
	@Override
	public void modifyUserBoxName(String token, String IMEI_id,
			String relation, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("relation", relation);
		post(UrlConsts.MODIFY_USERBOXNAME, params, new MyRequestCallBack<ModifyUserBoxNameResponse>(mContext, callback, ModifyUserBoxNameResponse.class));
	}

	/**
	 * mobiles is one String posted as given. Any joining of several numbers must be done by the
	 * caller, since nothing here splits or formats it.
	 */
	@Override
	public void deleteBoxListForAdmin(String token, String IMEI_id,
			String mobiles, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobiles", mobiles);
		post(UrlConsts.DELETEBOXLISTFORADMIN, params, new MyRequestCallBack<DeleteBoxListForAdminResponse>(mContext, callback, DeleteBoxListForAdminResponse.class));
	}

	/**
	 * Sends the target number under the key mobile, not mobile_number as in the other calls. The
	 * server receives whatever name is used here.
	 */
	@Override
	public void transformAdmin(String token, String IMEI_id, String mobile,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile", mobile);
		post(UrlConsts.TRANSFORMFORADMIN, params, new MyRequestCallBack<TransformAdminResponse>(mContext, callback, TransformAdminResponse.class));
	}

	/**
	 * Sends free-text content with the token. Length and emptiness are not checked before posting.
	 */
	@Override
	public void setFeedback(String token, String content, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("content", content);
		post(UrlConsts.SETFEEDBACK, params, new MyRequestCallBack<SetFeedbackResponse>(mContext, callback, SetFeedbackResponse.class));
	}

	/**
	 * Sends user and portrait for the box owner under the given IMEI_id. portrait goes as a plain
	 * text field, not as a file part.
	 */
	@Override
	public void modifyOwner(String token, String IMEI_id, String user,
			String portrait, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("user", user);
		params.addBodyParameter("portrait", portrait);
		post(UrlConsts.MODIFY_OWNER, params, new MyRequestCallBack<ModifyOwnerResponse>(mContext, callback, ModifyOwnerResponse.class));
	}

	/**
	 * Updates only the portrait of the token's own account, with no IMEI_id, and posts it as a
	 * text field.
	 */
	@Override
	public void modifyUser(String token, String portrait, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("portrait", portrait);
		post(UrlConsts.MODIFY_USER, params, new MyRequestCallBack<ModifyUserResponse>(mContext, callback, ModifyUserResponse.class));
	}

	/**
	 * Asks whether the token's user is admin of the given box. The answer arrives as
	 * VerifyAdminResponse through the callback.
	 */
	@Override
	public void getVerifyAdmin(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post(UrlConsts.VERIFICATION_ADMIN, params, new MyRequestCallBack<VerifyAdminResponse>(mContext, callback, VerifyAdminResponse.class));
	}

	/**
	 * Sends only name, with no token, so it can be called before sign-in.
	 */
	@Override
	public void getShareWebSite(String name, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		post(UrlConsts.GET_SHAREWEBSITE, params, new MyRequestCallBack<GetShareWebSiteResponse>(mContext, callback, GetShareWebSiteResponse.class));
	}
}
