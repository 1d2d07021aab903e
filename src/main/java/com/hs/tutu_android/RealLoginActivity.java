/*
 * Handles sign-in by phone number and password, or by QQ, Sina Weibo, Tencent Weibo and Renren
 * authorization through ShareSDK, and moves the favorites and subscriptions saved while signed out
 * into the signed-in account. Phone logins post a JSON body to NetworkConstants.URL through
 * PhoneLoginHandler. Platform logins go from authorize to the listener callbacks, then through
 * UIHandler messages into handleMessage, and on to handlePlatformLogin and postThirdPartyLogin
 * with RegisterHandler. A what-2 message carrying a UserBean sets AppSettings.userId and runs
 * saveLocalData, which rewrites local rows, calls syncBookmarks to upload them and closes the
 * screen with result 111. The dbUtils handle opened in onCreate serves every database step.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.bean.UserBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.RegexMatchUtil;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.CleanableEditText;
import com.hs.tutu_android.view.CustomProgress;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealLoginActivity extends BaseActivity implements Handler.Callback,View.OnClickListener,PlatformActionListener{
	@ViewInject(R.id.login_phone_et)
	private CleanableEditText phoneEditText;
	@ViewInject(R.id.pas_phone_et)
	private CleanableEditText passwordEditText;
	@ViewInject(R.id.login_bt)
	private Button loginButton;
	@ViewInject(R.id.login_regist_now)
	private TextView registNowView;
	@ViewInject(R.id.login_lose_pwd)
	private TextView losePwdView;
	@ViewInject(R.id.title_middle)
	private TextView titleView;
	@ViewInject(R.id.title_left)
	private ImageButton leftButton;
	@ViewInject(R.id.title_right)
	private ImageButton rightButton;
	@ViewInject(R.id.login_qq_rl)
	private ImageView qqImage;
	@ViewInject(R.id.login_sina_rl)
	private ImageView sinaImage;
	@ViewInject(R.id.login_tencent_rl)
	private ImageView tencentImage;
	@ViewInject(R.id.login_renren_rl)
	private ImageView renrenImage;


	/**
	 * Shown by the login button just before loginByPhone starts its request.
	 */
	CustomProgress progressDialog;

	/**
	 * Handle on the "TUTU.db" database, opened in onCreate and used by saveLocalData and
	 * syncBookmarks.
	 */
	DbUtils dbUtils;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise the
		// call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.real_login_activity);
        
        //初始化SDK
        ShareSDK.initSDK(this);
        
        // Must follow setContentView so the @ViewInject fields resolve to the inflated views;
        // initTitleBar and bindClickListeners below dereference them.
        ViewUtils.inject(this);
		
		dbUtils=DbUtils.create(this,"TUTU.db");
		initTitleBar();
		bindClickListeners();
    }
    
    private void initTitleBar(){
		titleView.setText("手机号登录");
		rightButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.back_selector);
		leftButton.setOnClickListener(this);
	}
    
    //绑定监听器
  	private void bindClickListeners() {
  		qqImage.setOnClickListener(this);
  		sinaImage.setOnClickListener(this);
  		tencentImage.setOnClickListener(this);
  		renrenImage.setOnClickListener(this);
  		registNowView.setOnClickListener(this);
  		loginButton.setOnClickListener(this);
  		losePwdView.setOnClickListener(this);
  	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_qq_rl:
			// When the device is offline, only a toast is shown and no authorization starts; the
			// same check guards the other three platform buttons.
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
			}else{
				MobclickAgent.onEvent(this, "qq_login");
				Platform qq = new QQ(this);
				authorize(qq);
			}
			break;
		case R.id.login_sina_rl:
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
			}else{
				MobclickAgent.onEvent(this, "weibo_login");
				Platform sinaWeibo = new SinaWeibo(this);
				authorize(sinaWeibo);
			}
			break;
		case R.id.login_tencent_rl:
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
			}else{
				MobclickAgent.onEvent(this, "qqweibo_login");
				Platform tencent = new TencentWeibo(this);
				authorize(tencent);				
			}
			break;
		case R.id.login_renren_rl:
			if (!BaseTools.isOnline(this) && R.id.title_left != v.getId()) {
				Toast.makeText(this, getString(R.string.not_net_connection), Toast.LENGTH_SHORT).show();
			}else{
				MobclickAgent.onEvent(this, "renren_login");
				Platform renren = new Renren(this);
				authorize(renren);				
			}
			break;
		case R.id.title_left:
			Intent intent=new Intent(this,LoginActivity.class);
			// With CLEAR_TOP, an existing LoginActivity in the back stack is brought forward and
			// the activities above it, this one included, are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.login_bt:
			// Taps within 3000 ms of the last accepted tap are ignored. Example: an accepted tap
			// at 10000 ms, then one at 12000 ms (gap 2000) is dropped, and one at 13500 ms is
			// accepted. The timestamp is stored before the network check, so an offline tap also
			// starts the window.
			if(System.currentTimeMillis() - lastClickTime < 3000){

			}else{
				lastClickTime = System.currentTimeMillis();
				if (!BaseTools.isOnline(this)) {
					Toast.makeText(this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				String uid=phoneEditText.getText().toString().trim();
				String pwd=passwordEditText.getText().toString().trim();
				// Checks run in order (empty phone, empty password, phone pattern, password
				// length), and only the first failure is reported.
				if(TextUtils.isEmpty(uid)){
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
				}else{
					if(TextUtils.isEmpty(pwd)){
						Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
					}else{
						if(!RegexMatchUtil.uidMatcher(uid)){
							Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
						}else{
							if(!RegexMatchUtil.pwdMatcher(pwd)){
								Toast.makeText(this, "密码长度为6到16位哟", Toast.LENGTH_LONG).show();
							}else{
								progressDialog=CustomProgress.show(this, "登录中...", false, null);
								loginByPhone(uid,pwd);
							}
						}
					}
				}
			}
			break;
		case R.id.login_regist_now:
			intent=new Intent(this,RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.login_lose_pwd:
			Intent findPasIntent=new Intent(this,FindPasActivity.class);
			startActivity(findPasIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
			break;
		}
	}
	
	/**
	 * 授权登陆第三方平台
	 * @param platform
	 */
	private void authorize(Platform platform) {
		// A stored valid account is removed first so that showUser goes through a fresh
		// authorization instead of reusing old credentials.
		if (platform.isValid()) {
			platform.removeAccount();
		}
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		// Requests the current user's profile; the outcome comes back through onComplete, onError
		// or onCancel with action ACTION_USER_INFOR.
		platform.showUser(null);
	}

	/**
	 * 构建要发送的登录JSON格式文本
	 * @param uid
	 * @param pwd
	 * @return
	 */
	private String buildLoginJson(String uid, String pwd) {
		// The body nests phone and pwd under "loginAndRegByPhone". A JSONException is only
		// printed, so the keys put before it are still serialized.
		JSONObject object=new JSONObject();
		JSONObject login=new JSONObject();
		try {
			login.put("phone", uid);
			login.put("pwd", pwd);
			object.put("loginAndRegByPhone", login);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(object);
	}
	
	/**
	 * 执行手机登录操作
	 * @param uid
	 * @param pwd
	 */
	private void loginByPhone(String uid,String pwd){
		RequestParams params=new RequestParams();
		// The whole JSON text is sent as the single form field "post_data", which the other
		// requests here also use.
		params.put("post_data", buildLoginJson(uid,pwd));
		TTAsyncHttp.post(this, NetworkConstants.URL, params,
				new PhoneLoginHandler(this));
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Callbacks only post a message code (3 cancel, 4 error, 5 complete) through
			// UIHandler, so the toasts and follow-up work run in handleMessage. Actions other than
			// ACTION_USER_INFOR are ignored.
			UIHandler.sendEmptyMessage(3, this);
		}
	}
	
	/** 请求授权完成回调 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 5;
			// The Platform travels in msg.obj so that case 5 can read its name and PlatformDb.
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}
		System.out.println(res);
	}
	
	/** 请求授权出现错误回调 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(4, this);
		}
		t.printStackTrace();
	}
	
	/**
     * 第三方平台授权成功后，调第三方登陆接口
     * @param flag
     * @param pf
     */
	private void handlePlatformLogin(String flag, Platform pf) {
		UserBean user = new UserBean();
		// Source codes sent to the server: Sina Weibo 0, QQ 2, Renren 3, Tencent Weibo 4. An empty
		// or unrecognized flag leaves -1, and setSource is then skipped.
		int source = -1;
		if(!StringUtil.isEmpty(flag)){
			String platform = null;
			if(flag.equals(QQ.NAME)){//QQ
				source = 2;
				platform = getString(R.string.login_qq);
			}else if(flag.equals(SinaWeibo.NAME)){//新浪微博
				source = 0;
				platform = getString(R.string.login_sina);
			}else if(flag.equals(Renren.NAME)){
				source = 3;
				platform = getString(R.string.login_renren);
			}else if(flag.equals(TencentWeibo.NAME)){
				source = 4;
				platform = getString(R.string.login_tencent);
			}
			
			if(platform != null){
				user.setPlat_name(platform);
			}
		}
		if(source != -1){
			user.setSource(source);
		}
		
		// Nickname, avatar and user id are read from ShareSDK's stored data for the platform that
		// just authorized.
		PlatformDb platDB = pf.getDb();//获取数平台数据DB
		user.setNick_name(platDB.getUserName());//设置用户昵称
		user.setIcon(platDB.getUserIcon());//设置用户头像
		String parentId = platDB.getUserId();
		// Only for Tencent Weibo (source 4) is the platform user id passed through
		// BaseTools.change before it is used as the parent id.
		if(source == 4){
			parentId = BaseTools.change(parentId);
		}
		user.setParentId(parentId);
		user.setPlat(pf.getName());
		
		// The built UserBean goes to RegisterHandler together with the request, so the server
		// reply can be paired with it.
		postThirdPartyLogin(user);
	}

	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				// 提示有其他平台绑定过该用户
				Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
			} break;
			// Expects msg.obj to be a UserBean. The user id must be set before saveLocalData,
			// because every query there filters on AppSettings.userId.
			case 2: {
				// 提示平台登陆成功
				UserBean user = (UserBean) msg.obj;
				AppSettings.userId = user.getMuid();
				saveLocalData(user);
			} break;
			case 3:{
				// 取消授权
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			} break;
			case 4:{
				// 授权失败
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			} break;
			case 5: {
				Platform platform = (Platform) msg.obj;
				// Starts the server-side login; the completion toast appears while that request is
				// still running.
				handlePlatformLogin(platform.getName(), platform);
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			} break;
		}
		// Returning false reports the message as not consumed by this callback.
		return false;
	}
	
	/**
	 * Time in ms of the last accepted login button tap, used for the 3-second throttle in onClick.
	 */
	long lastClickTime=0;
    
    /**
	 * 保存数据 到本地数据库
	 * @param userBean
	 */
	private void saveLocalData(UserBean userBean) {
		try {
			//将未登录时的收藏归到当前用户并保存到数据库
			List<StoreEntity> anoList = dbUtils.findAll(Selector.from(StoreEntity.class).
					where("muid", "=", "").and("flag", "!=", 2));
			List<StoreEntity> userList = dbUtils.findAll(Selector.from(StoreEntity.class).
					where("muid", "=", AppSettings.userId).and("flag", "!=", 2));
			if(anoList != null && anoList.size() > 0 ){
				if(userList != null && userList.size() > 0){
					// Iterates a copy because entries are removed from anoList inside the loop.
					// Example: signed-out rows A and B, user already has B (by equals): B is
					// dropped, and A gets the user's muid and flag 1.
					for(StoreEntity store : new ArrayList<StoreEntity>(anoList)){
						if(userList.contains(store)){
							anoList.remove(store);
						}else{
							store.setFlag(1);
							store.setMuid(AppSettings.userId);
						}
					}
				}else{
					for(StoreEntity store : anoList ){
						store.setFlag(1);
						store.setMuid(AppSettings.userId);
					}
				}
			}
			if(anoList != null && anoList.size() > 0 )
				dbUtils.updateAll(anoList, "muid", "flag");
			
			//保存订阅信息
			List<SubscribeBean> anoSList = dbUtils.findAll(Selector.from(SubscribeBean.class).
					where("muid", "=", "").and("flag", "!=", 2).orderBy("id", true));
			// Subscriptions are reassigned only when a user id is known. Both lists are ordered by
			// id, descending.
			if(!StringUtil.isEmpty(AppSettings.userId)){
				subscribeList = dbUtils.findAll(Selector.from(SubscribeBean.class).
						where("muid", "=", AppSettings.userId).and("flag", "!=", 2).orderBy("id", true));
				if(anoSList != null && anoSList.size() > 0){
					List<SubscribeBean> saveSList = new ArrayList<SubscribeBean>();
					for(SubscribeBean sb : anoSList){
						// 如果当前登陆用户已存在相同的订阅频道，就跳过
						if (subscribeList != null && subscribeList.size() > 0 && subscribeList.contains(sb)) {
							continue;
						}
						sb.setMuid(AppSettings.userId);
						sb.setFlag(1);
						saveSList.add(sb);
					}
					if(saveSList.size()>0){
						dbUtils.updateAll(saveSList, "muid", "flag");
					}
				}
			}
			
			//保存个人信息
			UserBean u = dbUtils.findFirst(UserBean.class);
			// The profile is saved only when no UserBean row exists yet; an existing row is left
			// unchanged.
			if (u == null) {
				dbUtils.save(userBean);
			}
			
			//登陆成功后同步数据到服务器
			syncBookmarks();
			setResult(111);
			finish();
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/* ==========================登录成功后请求后台同步数据============================ */
	/**
     * 发送第三方登陆请求
     * @param user
     */
    private void postThirdPartyLogin(UserBean user) {
		RequestParams params = new RequestParams();
		params.put("post_data", buildThirdPartyJson(user.getParentId(), user
				.getSource(), user.getNick_name(), user.getIcon()));
		TTAsyncHttp.post(this, NetworkConstants.URL,
				params, new RegisterHandler(this, user));
	}
	
    
    /**
	 * 生成第三方登录数据json
	 * @param pid
	 * @param source
	 * @param name
	 * @param avatar
	 * @return
	 */
	private String buildThirdPartyJson(String pid, int source, String name, String avatar){
		JSONObject object=new JSONObject();
		JSONObject loginandregister=new JSONObject();
		try {
			loginandregister.put("id", pid);
			loginandregister.put("source", source);
			loginandregister.put("nick_name", name);
			loginandregister.put("icon", avatar);
			object.put("loginandregister", loginandregister);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(object);
	}
	
	/**
	 * Filled by saveLocalData with the signed-in user's subscriptions that are not marked deleted.
	 */
	List<SubscribeBean> subscribeList ;//订阅频道
    
    public void syncBookmarks() {
		RequestParams params = null;
		try {
			// 查询 被删除的  的 mId
			List<DbModel> deletedDMs = dbUtils.findDbModelAll(Selector.from(StoreEntity.class).select("mId").
					where("flag","=",2)
					.and("muid", "=", AppSettings.userId));
			// 查询  收藏 的 mId
			List<DbModel> saveDMs = dbUtils.findDbModelAll(Selector.from(StoreEntity.class).select("mId").
					where("flag","=",1)
					.and("muid", "=", AppSettings.userId));
			JSONArray unfav = new JSONArray();
			JSONArray fav = new JSONArray();
			if(deletedDMs != null && deletedDMs.size() > 0 ){ 
				for(DbModel deleteDM : deletedDMs){
					unfav.put(deleteDM.getString("mId"));
				}
			}
			if(saveDMs != null && saveDMs.size() > 0 ){
				for(DbModel saveDM : saveDMs){
					fav.put(saveDM.getString("mId"));
				}
			}
			
			params = new RequestParams();
			// 查询 被删除的 订阅源唯一id和类型
			JSONArray unrem = new JSONArray();
			List<DbModel> deletedSMs = dbUtils.findDbModelAll(Selector.from(SubscribeBean.class).
					select("source_id","systype").where("flag","=",2)
					.and("muid", "=", AppSettings.userId));
			
			// 查询 普通 订阅源唯一id和类型
			JSONArray rem = new JSONArray();
			// Each subscription goes out as an object {id: source_id, type: systype}: flag 1 into
			// "rem" and flag 2 into "unrem".
			List<DbModel> saveSMs = dbUtils.findDbModelAll(Selector.from(SubscribeBean.class).
					select("source_id","systype").where("flag","=",1)
					.and("muid", "=", AppSettings.userId));
			if(deletedSMs != null && deletedSMs.size() > 0 ){
				for(DbModel deleteSM : deletedSMs){
					JSONObject object=new JSONObject();
					object.put("id", deleteSM.getString("source_id"));
					object.put("type", deleteSM.getString("systype"));
					unrem.put(object);
				}
			}
			if(saveSMs != null && saveSMs.size() > 0 ){
				for(DbModel saveSM : saveSMs){
					JSONObject object=new JSONObject();
					object.put("id", saveSM.getString("source_id"));
					object.put("type", saveSM.getString("systype"));
					rem.put(object);
				}
			}
			params.put("post_data", buildSyncJson(AppSettings.userId,fav,unfav,rem,unrem));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The post is sent after the try block, so it also goes out when a query throws; params
		// then lacks "post_data" or is null.
		TTAsyncHttp.post(this, NetworkConstants.URL,params, new LoginSyncHandler(this));
	}
	/**
	 * 生成同步文本json
	 * @param userId
	 * @param favs
	 * @param unfavs
	 * @param rems
	 * @param unrems
	 * @return
	 */
	private String buildSyncJson(String userId,JSONArray favs,JSONArray unfavs,JSONArray rems,JSONArray unrems){
		final JSONObject object=new JSONObject();
		JSONObject bookmark=new JSONObject();
		JSONObject recommend=new JSONObject();
		try {
			bookmark.put("fav", favs);
			bookmark.put("unfav", unfavs);
			// Both sections get "uid" only when the id is non-empty; "recommend_n" also always
			// carries the device id.
			if(!StringUtil.isEmpty(userId)){
				bookmark.put("uid",userId);
				recommend.put("uid", userId);
			}
			// Final shape: {"synchronousbookmark": {fav, unfav, uid}, "recommend_n": {uid, rem,
			// unrem, device_id}}.
			object.put("synchronousbookmark", bookmark);
			recommend.put("rem", rems);
			recommend.put("unrem", unrems);
			recommend.put("device_id", BaseTools.getDeivceId(this));
			object.put("recommend_n", recommend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(object);
	}
    
}
