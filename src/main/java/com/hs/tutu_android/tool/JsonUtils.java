/*
 * Converts server JSON arrays into news, liked-item, subscription, search-subscription and comment
 * beans. Each list method walks its array, passes every element to a single-object converter,
 * skips null results, and returns null when the array itself is null. Some of the list methods
 * also write rows through the xUtils DbUtils handle. They read the current user and device from
 * static AppSettings fields, and they move its lastCheckTime and lastSyncTime markers from the
 * final element of an array. getTime turns elapsed seconds into a relative label for the
 * liked-item converter.
 */
package com.hs.tutu_android.tool;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.CommentBean;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	// 解析json的数据块常量
	public static final String JSON_DATA = "data";

	/**
	 * 返回一个Json是否执行成功
	 */
	public static boolean isSuccess(JSONObject json) {
		boolean isTrue = false;
		// optInt yields 0 for a missing or non-numeric "code", so such replies count as failures
		// just like a null object.
		if (json != null && json.optInt("code") == 1) {
			isTrue = true;
		}
		return isTrue;
	}

	public static List<NewsEntity> json2NewsEntitys(JSONArray array) throws JSONException {
		List<NewsEntity> newsList = null;
		if (array != null) {
			newsList = new ArrayList<NewsEntity>();
			NewsEntity newsEntity = null;

			int lenght = array.length();
			for (int i = 0; i < lenght; i++) {
				newsEntity = json2NewsEntity(array.optJSONObject(i));
				if (newsEntity != null) {
					// Only the final array slot moves lastCheckTime. With 5 elements, index 4 sets
					// it to that entity's ptime, and if that slot is not an object the marker
					// stays unchanged.
					if (i == array.length() - 1) {
						AppSettings.lastCheckTime = newsEntity.getPtime();
					}
					newsList.add(newsEntity);
				}
			}
		}
		return newsList;
	}
	/**
	 * utils must be non-null whenever the array is non-null, because it is used without a check
	 * after the null-array return.
	 */
	public static List<NewsEntity> json2NewsEntitys(JSONArray array, DbUtils utils) throws JSONException {
		List<NewsEntity> newsList = null;
		if (array != null) {
			newsList = new ArrayList<NewsEntity>();
			NewsEntity newsEntity = null;
			int lenght = array.length();
			for (int i = 0; i < lenght; i++) {
				newsEntity = json2NewsEntity(array.optJSONObject(i));
				if (newsEntity != null) {
					newsList.add(newsEntity);
				}
			}
		}
		if (newsList == null) {
			return null;
		}
		// Reversing before saveAll means the last array element is stored and returned first. A
		// database failure is only printed, and the list is still returned.
		Collections.reverse(newsList);
		try {
			utils.saveAll(newsList);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 将json对象 转换为  NewsEntity 对象
	 */
	public static NewsEntity json2NewsEntity(JSONObject json) throws JSONException {
		NewsEntity newsEntity = null;
		if (json != null) {
			// Missing keys become "" for strings and 0 for ptime. inserttime is the local clock at
			// parse time, not a server value.
			newsEntity = new NewsEntity();
			newsEntity.setMId(json.optString("id"));
			newsEntity.setTitle(json.optString("title"));
			newsEntity.setMethod(json.optString("method"));
			newsEntity.setPtime(json.optLong("ptime", 0L));
			newsEntity.setInserttime(System.currentTimeMillis());
			// The gallery arrives as a JSON object encoded inside a string field. It is parsed
			// separately for the cover path and for the images array.
			String img = json.optString("imagegallerytoolpart");
			if (!StringUtil.isEmpty(img)) {
				String coverImagePath = NBSJSONObjectInstrumentation.init(img).optString("coverimagepath");
				if (!StringUtil.isEmpty(coverImagePath)) {
					// The cover path is wrapped with the image host prefix and the fixed "!wh1"
					// suffix, the same form json2iamge uses for gallery images.
					newsEntity.setImg(NetworkConstants.IMG_CENTER_URL + coverImagePath + "!wh1");
				}
				// 图片集 传递图片集json对象
				JSONArray imgArr = NBSJSONObjectInstrumentation.init(img).optJSONArray("images");
				if (imgArr != null)
					newsEntity = json2iamge(imgArr, newsEntity);
			}
			// 获取source的值
			String sourceStr = json.optString("source");
			// Source falls back in order: a non-empty "source", then "nickName" if the key exists
			// (even if empty), then the fixed default label.
			if (!StringUtil.isEmpty(sourceStr)){
				newsEntity.setSource(sourceStr);
			}else if (json.has("nickName")){
				newsEntity.setSource(json.optString("nickName"));
			}else{
				newsEntity.setSource("吐吐精选");
			}
			// The page link carries the item id followed by the current device id and user id as
			// the cdid and cuid parameters.
			newsEntity.setNewsUrl(NetworkConstants.BASEURL + NetworkConstants.WEBURL + newsEntity.getMId()+ "&cdid="+ AppSettings.deviceId + "&cuid="+ AppSettings.userId);
		}
		return newsEntity;
	}

	/** imagegallerytoolpart
	 * 从图片集中取前三张图片的地址
	 */
	public static NewsEntity json2iamge(JSONArray imgArray ,NewsEntity entity) {
		// Only slots 0 to 2 are examined, mapping to img1, img2 and img3. A missing or non-object
		// slot leaves its field untouched, so a 2-image gallery sets img1 and img2 only. An object
		// without "publicurl" still gets a URL, because optString gives "" rather than null. The
		// same entity is returned.
		if (imgArray != null) {
			for (int i = 0; i < 3; i++) {
				String imgurl = null;
				if (imgArray.optJSONObject(i)!=null)
					imgurl = imgArray.optJSONObject(i).optString("publicurl");
				if (imgurl != null) {
					imgurl = NetworkConstants.IMG_CENTER_URL+ imgurl + "!wh1";
					if (i == 0) {
						entity.setImg1(imgurl);
					}else if (i == 1) {
						entity.setImg2(imgurl);
					}else if (i == 2) {
						entity.setImg3(imgurl);
					}

				}
			}
		}
		return entity;
	}
	public static String getTime(Long time){

		String str = "";
		// The argument is elapsed seconds, and division truncates. For example, 119 gives 1 minute
		// and 7200 gives 2 hours. From 604800 (one week) upward the result is an empty string,
		// which callers treat as "show a date instead". Negative values fall into the first
		// branch.
		if (time < 60){//1分钟
			str = "刚刚";
		}else if (time < 3600){//1小时
			str = (time / 60)+"分钟前";
		}else if (time < 86400){//1天
			str = (time / 3600) + "小时前";
		}else if (time < 604800){//1周
			str = (time / 86400) + "天前";
		}
		return str;
	}
/****************************************点赞 评论**************************************************/

	/**
	 * 点赞类型
	 */
	public static List<StoreEntity> json2StoreEntitys(JSONArray array, DbUtils utils) {
		// Each entity is saved on its own. A save failure skips adding it, so the returned list
		// holds only rows that were stored. A null from the converter means the row already exists
		// or the lookup failed.
		List<StoreEntity> newsList = null;
		if (array != null) {
			newsList = new ArrayList<StoreEntity>();
			StoreEntity storeEntity = null;

			int lenght = array.length();
			for (int i = 0; i < lenght; i++) {
				// The array length and index are passed in so the converter can recognise the
				// final element and set lastSyncTime from it.
				storeEntity = json2StoreEntity(array.optJSONObject(i), utils, array.length(), i);
				if (storeEntity != null) {
					try {
						utils.save(storeEntity);
					} catch (DbException e) {
						e.printStackTrace();
						continue;
					}
					newsList.add(storeEntity);
				}
			}
		}
		return newsList;
	}

	public static StoreEntity json2StoreEntity(JSONObject json, DbUtils utils, int length, int i) {
		StoreEntity storeEntity = null;

		if (json != null) {
			try {
				storeEntity = new StoreEntity();
				storeEntity.setMId(json.optString("id"));

				// 已存在的记录不再重复加载，只更新上次同步时间
				if (utils.tableIsExist(StoreEntity.class)) {
					// Looks for a row with the same mId owned by the current user. The check is
					// skipped when the table does not exist yet, since every item is then new.
					List<DbModel> findDbModelAll = utils.findDbModelAll(Selector.from(StoreEntity.class).select("mId").where("muid", "=", AppSettings.userId).and("mId", "=", storeEntity.getMId()));
					if (findDbModelAll != null && findDbModelAll.size() > 0) {
						// A duplicate that is the final element still advances lastSyncTime to its
						// btime before being dropped.
						if (i == (length - 1))
							AppSettings.lastSyncTime = json.optLong("btime");
						return null;
					}
				}
				// flag 0 and the current user id are set here. muid matches the filter the
				// duplicate check used on later syncs.
				storeEntity.setFlag(0);
				storeEntity.setTitle(json.optString("title"));
				storeEntity.setMethod(json.optString("method"));
				storeEntity.setBtime(json.optLong("btime", 0L));
				storeEntity.setUtime(json.optLong("utime", 0L));
				storeEntity.setMuid(AppSettings.userId);

				if (i == (length - 1))
					AppSettings.lastSyncTime = json.optLong("btime");

				storeEntity.setInserttime(System.currentTimeMillis());
				String img = json.optString("imagegallerytoolpart");
				// Unlike the news converter, the gallery string is parsed without first testing it
				// for emptiness.
				String coverImagePath = NBSJSONObjectInstrumentation.init(img).optString("coverimagepath");
				if (!StringUtil.isEmpty(coverImagePath)) {
					storeEntity.setImg(NetworkConstants.IMG_CENTER_URL + coverImagePath + "!wh1");
				}
				// 图片集 传递图片集json对象
				JSONArray imgArr = NBSJSONObjectInstrumentation.init(img).optJSONArray("images");
				if (imgArr != null)
					storeEntity = json2iamge(imgArr, storeEntity);
			} catch (JSONException e) {
				// A JSONException is only printed. Control continues to the source, URL and time
				// steps with whatever fields were already filled, whereas a DbException drops the
				// item.
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
				return null;
			}
			// 获取source的值
			String sourceStr = json.optString("source");
			if (!StringUtil.isEmpty(sourceStr)){
				storeEntity.setSource(sourceStr);
			}else if (json.has("nickName")){
				storeEntity.setSource(json.optString("nickName"));
			}else{
				storeEntity.setSource("吐吐精选");
			}
			// Unlike news links, this URL carries no device or user parameters.
			storeEntity.setNewsUrl(NetworkConstants.BASEURL + NetworkConstants.WEBURL + storeEntity.getMId());
			// The time shown is the time the item was liked (btime).
			String timeStr = JsonUtils.getTime((System.currentTimeMillis() - storeEntity.getBtime()) / 1000);
			// An item older than a week gets an empty label from getTime, so the btime date is
			// formatted instead.
			if (StringUtil.isEmpty(timeStr))
				timeStr = DateTools.getStrTime_ymd(storeEntity.getBtime() + "");
			storeEntity.setTime(timeStr);
		}
		return storeEntity;

	}

	/** imagegallerytoolpart
	 * 从图片集中取前三张图片的地址
	 */
	public static StoreEntity json2iamge(JSONArray imgArray, StoreEntity entity) {
		// The same three-slot rule as the NewsEntity overload, applied to StoreEntity fields.
		if (imgArray != null) {
			for (int i = 0; i < 3; i++) {
				String imgurl = null;
				if (imgArray.optJSONObject(i)!=null)
					imgurl = imgArray.optJSONObject(i).optString("publicurl");
				if (imgurl != null) {
					imgurl = NetworkConstants.IMG_CENTER_URL+ imgurl + "!wh1";
					if (i == 0) {
						entity.setImg1(imgurl);
					}else if (i == 1) {
						entity.setImg2(imgurl);
					}else if (i == 2) {
						entity.setImg3(imgurl);
					}

				}
			}
		}
		return entity;
	}

	/**
	 * 订阅
	 * @param json
	 * @param utils
	 * @param client  客户端手动点击 存数据亦或是拿数据
	 * @param saveList 是否保存到数据库
	 */
	public static List<SubscribeBean> json2SubscribeBeans(JSONArray json, DbUtils utils, String client, Boolean saveList) {
		List<SubscribeBean> list = null;

		if (json != null) {
			list = new ArrayList<SubscribeBean>();

			try {
				utils.findAll(Selector.from(SubscribeBean.class).where("muid", "=", AppSettings.userId).and("flag", "=", 2));
				// userSubscribes holds this user's rows whose flag is not 2. contains() below compares with
				// SubscribeBean.equals.
				List<SubscribeBean> userSubscribes = utils.findAll(Selector.from(SubscribeBean.class).where("muid", "=", AppSettings.userId).and("flag", "!=", 2));
				SubscribeBean subscribeBean = null;
				int length = json.length();
				for (int i = 0; i < length; i++) {
					subscribeBean = json2SubscribeBean(json.optJSONObject(i));
					if (subscribeBean != null) {
						// With a client value set, a bean already among the user's non-2 rows is
						// reset to flag 0 and left out of the result. Any other bean is saved and
						// returned.
						if (!StringUtil.isEmpty(client)) {
							if (userSubscribes != null) {
								if (userSubscribes.size() > 0 && userSubscribes.contains(subscribeBean)) {
									// The stored row is reloaded by source_id so that the
									// flag-only update targets the persisted record rather than
									// the freshly parsed bean.
									subscribeBean = utils.findFirst(Selector.from(SubscribeBean.class).where("muid", "=", AppSettings.userId).and("source_id", "=", subscribeBean.getSource_id()));
									subscribeBean.setFlag(0);
									utils.update(subscribeBean, "flag");
								}else{
									utils.save(subscribeBean);
									list.add(subscribeBean);
								}
							}else{
								utils.save(subscribeBean);
								list.add(subscribeBean);
							}
						}else {
							// Without a client value, saveList only decides whether new beans are
							// stored. The returned list holds only beans absent from userSubscribes in
							// either case.
							if (saveList){
								if (userSubscribes != null){
									if (userSubscribes.size() > 0){
										if (!userSubscribes.contains(subscribeBean))
											utils.save(subscribeBean);
									}
									else
										utils.save(subscribeBean);
								}else
									utils.save(subscribeBean);
							}
							if (userSubscribes != null){
								if (userSubscribes.size() > 0){
									if (!userSubscribes.contains(subscribeBean))
										list.add(subscribeBean);
								}
								else
									list.add(subscribeBean);
							}else
								list.add(subscribeBean);
						}

					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 获取订阅list
	 */
	private static SubscribeBean json2SubscribeBean(JSONObject json) {
		// Every bean is tagged with the current user id and stamped with the local insert time.
		SubscribeBean subscriberBean = null;
		if (json != null) {
			subscriberBean = new SubscribeBean();

			subscriberBean.setSource_id(json.optString("source_id"));
			subscriberBean.setTitle(json.optString("title"));
			subscriberBean.setPtime(json.optLong("ptime", 0));
			String icon = json.optString("icon");
			// An icon containing "http" is kept as-is. Anything else, including an empty value,
			// gets the image host prefix.
			if (!StringUtil.isEmpty(icon) && icon.contains("http"))
				subscriberBean.setIcon(icon);
			else
			subscriberBean.setIcon(NetworkConstants.IMG_CENTER_URL+icon);
			subscriberBean.setSource(json.optString("source"));
			subscriberBean.setSummary(json.optString("summary"));
			subscriberBean.setMuid(AppSettings.userId);
			subscriberBean.setSystype(json.optInt("recommend_type"));
			// The flag records login state at parse time: 0 when a user id is set, 1 when it is
			// empty.
			if (!StringUtil.isEmpty(AppSettings.userId)){
				subscriberBean.setFlag(0); // 登录用户 获取所有都将flag设置为0
			}else{
				subscriberBean.setFlag(1); // 未登录用户 获取所有都将flag设置为1
			}
			subscriberBean.setInserttime(System.currentTimeMillis());

		}
		return subscriberBean;
	}
	/**
	 *  搜索订阅
	 * @param json
	 * @return
	 */
	public static List<SubscribeBean> json2SearchSubscribeBeans(JSONArray json) {
		// No database access happens here, and muid, flag and inserttime are not set on these
		// beans.
		List<SubscribeBean> list = null;

		if (json != null) {
			list = new ArrayList<SubscribeBean>();

			SubscribeBean subscribeBean = null;
			int length = json.length();
			for (int i = 0; i < length; i++) {
				subscribeBean = json2SearchSubscribeBean(json.optJSONObject(i));
				// Results are added without a null check, so a non-object element produces a null
				// entry in the list.
				list.add(subscribeBean);
			}
		}
		return list;
	}
	/**
	 * 获取搜索订阅list
	 */
	private static SubscribeBean json2SearchSubscribeBean(JSONObject json) {
		SubscribeBean subscriberBean = null;
		if (json != null) {
			subscriberBean = new SubscribeBean();

			subscriberBean.setSource_id(json.optString("source_id"));
			subscriberBean.setTitle(json.optString("title"));
			subscriberBean.setPtime(json.optLong("ptime", 0));
			String icon = json.optString("icon");
			if (!StringUtil.isEmpty(icon) && icon.contains("http"))
				subscriberBean.setIcon(icon);
			else
				subscriberBean.setIcon(NetworkConstants.IMG_CENTER_URL+icon);
			subscriberBean.setSource(json.optString("source"));
			if (json.optString("summary")== null ||"".equals(json.optString("summary")) || "null".equals(json.optString("summary"))){
				subscriberBean.setSummary(json.optString(""));
			}else{
				subscriberBean.setSummary(json.optString("summary"));
			}
			subscriberBean.setSystype(json.optInt("recommend_type"));

		}
		return subscriberBean;
	}
/*****************************************************************************************************/
	/**
	 * 评论信息
	 */
	public static List<CommentBean> json2CommentBeans(JSONArray json) throws JSONException {
		List<CommentBean> commentBeans = null;
		if (json != null) {
			// Non-object elements are skipped. A null array gives null, while an empty array gives
			// an empty list.
			commentBeans = new ArrayList<CommentBean>();
			int length = json.length();
			CommentBean commentBean = null;
			for (int i = 0; i < length; i++) {
				commentBean = json2CommentBean(json.optJSONObject(i));
				if (commentBean != null) {
					commentBeans.add(commentBean);
				}
			}
		}
		return commentBeans;
	}

	public static CommentBean json2CommentBean(JSONObject json) throws JSONException {
		CommentBean commentBean = null;
		if (json != null) {
			// ctime is kept as the raw string, and every missing key becomes "".
			commentBean = new CommentBean();

			commentBean.setId(json.optString("id"));
			commentBean.setUserId(json.optString("user_id"));
			commentBean.setIcon(json.optString("icon"));
			commentBean.setName(json.optString("name"));
			commentBean.setContent(json.optString("content"));
			commentBean.setCtime(json.optString("ctime"));

		}
		return commentBean;
	}
}
