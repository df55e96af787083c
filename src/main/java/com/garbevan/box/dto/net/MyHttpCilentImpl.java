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

public class MyHttpCilentImpl implements MyHttpCilent {
	private Context mContext;
	
	private HttpUtils mHttpUtils = new HttpUtils();

	public MyHttpCilentImpl(Context context) {
		mContext = context;
	}

	@Override
	public <T> HttpHandler<T> post(String url, MyRequestCallBack<T> callback) {
		return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, callback);
	}

	@Override
	public <T> HttpHandler<T> post(String url, RequestParams params, MyRequestCallBack<T> callback) {
		Log.i("url", "url="+url);
		return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}

	@Override
	public <T> HttpHandler<T> get(String url, RequestParams params, MyRequestCallBack<T> callback) {
		return mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params, callback);
	}

	@Override
	public void login(String username, String password, String channelId, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("channelId", channelId);
		post("http://203.0.113.10/tapc_box/rest/cus/user/login", params, new MyRequestCallBack<LoginResponse>(mContext, callback, LoginResponse.class));
	}

	@Override
	public void register(String mobile, String pwd, String verifycode, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("verifycode", verifycode);
		post("http://203.0.113.10/tapc_box/rest/cus/user/register", params, new MyRequestCallBack<RegisterResponse>(mContext, callback, RegisterResponse.class));
	}

	@Override
	public void getVerifyRegister(String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getVerifyRegister", params, new MyRequestCallBack<VerifyRegisterResponse>(mContext, callback, VerifyRegisterResponse.class));
	}

	@Override
	public void getVerifyCode(String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getverifycode", params, new MyRequestCallBack<RefreshVerifyCodeResponse>(mContext, callback, RefreshVerifyCodeResponse.class));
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

	@Override
	public void getRemotion(Callback callback) {
		post("http://203.0.113.10/tapc_box/rest/cus/task/getRemote", new MyRequestCallBack<RemotionResponse>(mContext, callback, RemotionResponse.class));
	}

	@Override
	public void getRunInfo(Callback callback) {
	}
	
	@Override
	public void setPwdByCode(String mobile, String code, String pwd, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("verifycode", code);
		params.addBodyParameter("password", pwd);
		post("http://203.0.113.10/tapc_box/rest/cus/user/setPwdByCode", params, new MyRequestCallBack<setPwdByCodeResponse>(mContext, callback, setPwdByCodeResponse.class));
	}

	@Override
	public void logout(String mobile, String channelId, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("channelId", channelId);
		post("http://203.0.113.10/tapc_box/rest/cus/user/logout", params, new MyRequestCallBack<LogoutResponse>(mContext, callback, LogoutResponse.class));
	}
	
	@Override
	public void searchBox(String mobile, String channelId, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("channelId", channelId);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBox", params, new MyRequestCallBack<searchBoxResponse>(mContext, callback, searchBoxResponse.class));
	}

	@Override
	public void requestAddBox(String mobile, String IMEI_id,
			String request_mobile_number, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("request_mobile_number", request_mobile_number);
		post("http://203.0.113.10/tapc_box/rest/cus/user/requestAddBox", params, new MyRequestCallBack<RequestAddBoxResponse>(mContext, callback, RequestAddBoxResponse.class));
		
	}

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
		post("http://203.0.113.10/tapc_box/rest/cus/user/addBox", params, new MyRequestCallBack<AddBoxResponse>(mContext, callback, AddBoxResponse.class));
	}

	@Override
	public void getVerifyBox(String IMEI_id, String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getVerifyBox", params, new MyRequestCallBack<VerifyBoxResponse>(mContext, callback, VerifyBoxResponse.class));
	}

	@Override
	public void getBoxInfo(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getBoxInfo", params, new MyRequestCallBack<BoxInfoResponse>(mContext, callback, BoxInfoResponse.class));
	}
	
	@Override
	public void getBoxInfoList(String token, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getBoxInfoList", params, new MyRequestCallBack<BoxInfoListResponse>(mContext, callback, BoxInfoListResponse.class));
	}
	
	@Override
	public void searchBoxOperateForWeek(String token, String IMEI_id,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBoxOperateForWeek", params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	@Override
	public void searchBoxOperateForTen(String token, String IMEI_id,
			String first, String max, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("first", first);
		params.addBodyParameter("max", max);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBoxOperateForTen", params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	@Override
	public void searchBoxOperateForMonth(String token, String IMEI_id,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBoxOperateForMonth", params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	@Override
	public void searchBoxOperateForMonth(String token, String IMEI_id,
			String dateString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("date", dateString);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBoxOperateForMonthEx", params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	@Override
	public void searchBoxOperateForDate(String token, String IMEI_id,
			String dateString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("date", dateString);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBoxOperateForDate", params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}
	
	@Override
	public void searchBoxDosageForDate(String token, String IMEI_id,
			String dateString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("date", dateString);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBoxDosageForDate", params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	@Override
	public void searchBoxOperateForPeriod(String token, String IMEI_id,
			String datebeginString, String dateendString, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("datebegin", datebeginString);
		params.addBodyParameter("dateend", dateendString);
		post("http://203.0.113.10/tapc_box/rest/cus/user/searchBoxOperateForPeriod", params, new MyRequestCallBack<OperatenoteslistResponse>(mContext, callback, OperatenoteslistResponse.class));
	}

	@Override
	public void getUserList(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getUserList", params, new MyRequestCallBack<UserListResponse>(mContext, callback, UserListResponse.class));
	}

	@Override
	public void deleteBox(String IMEI_id, String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		post("http://203.0.113.10/tapc_box/rest/cus/user/deleteBox", params, new MyRequestCallBack<DeleteBoxResponse>(mContext, callback, DeleteBoxResponse.class));
	}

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
		post("http://203.0.113.10/tapc_box/rest/cus/user/setBoxDosage", params, new MyRequestCallBack<SetBoxDosageResponse>(mContext, callback, SetBoxDosageResponse.class));
	}

	@Override
	public void addBoxForAdmin(String token, String IMEI_id,
			String name, String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile_number", mobile);
		post("http://203.0.113.10/tapc_box/rest/cus/user/addBoxForAdmin", params, new MyRequestCallBack<AddBoxResponseForAdmin>(mContext, callback, AddBoxResponseForAdmin.class));
	}

	@Override
	public void deleteBoxForAdmin(String token, String IMEI_id,
			String mobile, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		post("http://203.0.113.10/tapc_box/rest/cus/user/deleteBoxForAdmin", params, new MyRequestCallBack<DeleteBoxForAdminResponse>(mContext, callback, DeleteBoxForAdminResponse.class));
	}
	
	@Override
	public void getBoxDosage(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getBoxDosage", params, new MyRequestCallBack<GetBoxDosageResponse>(mContext, callback, GetBoxDosageResponse.class));
	}

	@Override
	public void modifyBoxName(String token, String IMEI_id, String name,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("name", name);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyBoxName", params, new MyRequestCallBack<ModifyBoxNameResponse>(mContext, callback, ModifyBoxNameResponse.class));
	}

	@Override
	public void modifyRelation(String token, String IMEI_id, String relation,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("relation", relation);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyRelation", params, new MyRequestCallBack<ModifyRelationResponse>(mContext, callback, ModifyRelationResponse.class));
	}

	@Override
	public void modifyName(String token, String IMEI_id, String name,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("name", name);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyName", params, new MyRequestCallBack<ModifyNameResponse>(mContext, callback, ModifyNameResponse.class));
	}

	@Override
	public void modifyNameByAdmin(String token, String IMEI_id,
			String mobile, String name, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("name", name);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyNameByAdmin", params, new MyRequestCallBack<ModifyNameByAdminResponse>(mContext, callback, ModifyNameByAdminResponse.class));
	}

	@Override
	public void modifyRelationByAdmin(String token, String IMEI_id,
			String mobile, String relation, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile_number", mobile);
		params.addBodyParameter("relation", relation);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyRelationByAdmin", params, new MyRequestCallBack<ModifyRelationByAdminResponse>(mContext, callback, ModifyRelationByAdminResponse.class));
	}

	@Override
	public void getMCURemotion(String versionName, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionName", versionName);
		post("http://203.0.113.10/tapc_box/rest/cus/task/getMCURemote", params, new MyRequestCallBack<MCURemotionResponse>(mContext, callback, MCURemotionResponse.class));
	}

	@Override
	public void modifyUserBoxName(String token, String IMEI_id,
			String relation, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("relation", relation);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyUserBoxName", params, new MyRequestCallBack<ModifyUserBoxNameResponse>(mContext, callback, ModifyUserBoxNameResponse.class));
	}

	@Override
	public void deleteBoxListForAdmin(String token, String IMEI_id,
			String mobiles, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobiles", mobiles);
		post("http://203.0.113.10/tapc_box/rest/cus/user/deleteBoxListForAdmin", params, new MyRequestCallBack<DeleteBoxListForAdminResponse>(mContext, callback, DeleteBoxListForAdminResponse.class));
	}

	@Override
	public void transformAdmin(String token, String IMEI_id, String mobile,
			Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("mobile", mobile);
		post("http://203.0.113.10/tapc_box/rest/cus/user/transformAdmin", params, new MyRequestCallBack<TransformAdminResponse>(mContext, callback, TransformAdminResponse.class));
	}

	@Override
	public void setFeedback(String token, String content, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("content", content);
		post("http://203.0.113.10/tapc_box/rest/cus/user/setFeedback", params, new MyRequestCallBack<SetFeedbackResponse>(mContext, callback, SetFeedbackResponse.class));
	}

	@Override
	public void modifyOwner(String token, String IMEI_id, String user,
			String portrait, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		params.addBodyParameter("user", user);
		params.addBodyParameter("portrait", portrait);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyOwner", params, new MyRequestCallBack<ModifyOwnerResponse>(mContext, callback, ModifyOwnerResponse.class));
	}

	@Override
	public void modifyUser(String token, String portrait, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("portrait", portrait);
		post("http://203.0.113.10/tapc_box/rest/cus/user/modifyUser", params, new MyRequestCallBack<ModifyUserResponse>(mContext, callback, ModifyUserResponse.class));
	}

	@Override
	public void getVerifyAdmin(String token, String IMEI_id, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("IMEI_id", IMEI_id);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getVerifyAdmin", params, new MyRequestCallBack<VerifyAdminResponse>(mContext, callback, VerifyAdminResponse.class));
	}

	@Override
	public void getShareWebSite(String name, Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		post("http://203.0.113.10/tapc_box/rest/cus/user/getShareWebSite", params, new MyRequestCallBack<GetShareWebSiteResponse>(mContext, callback, GetShareWebSiteResponse.class));
	}
}
