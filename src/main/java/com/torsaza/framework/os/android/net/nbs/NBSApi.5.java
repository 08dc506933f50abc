package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.model.data.FeedbackBean;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.charge.ChargeRemember;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the NBS service. Each call builds connection parameters plus query parameters
 * carrying an "op" name and the fixed "ak" value, then runs them against the "book", "user" or
 * "trade" endpoint. Most calls wrap the caller's callback in a proxy that turns the returned JSON
 * array into a model object.
 */
public final class NBSApi {
	private NBSLoginInfo loginInfo;
	
	@SuppressWarnings("deprecation")
	public void getBookVolumeRecord(final Context ctx,String bookId,INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		// Returns without sending anything and without calling back when the user is not logged in
		// or bookId is null, so the caller gets neither onFinished nor onFailed.
		if (!loginInfo.isLogin() || bookId == null) {
			return;
		}
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getbookvolumerecord");
		params.put("vid",bookId);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(
				apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					// An empty array also returns without any callback, while any parse error
					// below reports onFinished(null).
					if (arr.length() <= 0) {
						return;
					}
					NBSBookVolumeSet bookVolumeSet=new NBSBookVolumeSet();
					for(int i=0;i<arr.length();i++){
						JSONObject obj = arr.getJSONObject(i);
						// Empty objects in the array are skipped instead of producing a blank
						// volume.
						if(obj.length()<=0)
							continue;
						NBSBookVolume nbsBookVolume = new NBSBookVolume();
						nbsBookVolume.name=obj.getString("vn");// 卷名
						nbsBookVolume.extName=obj.getString("ext");// 卷格式
						nbsBookVolume.word = getInteger(obj, "ws", 0);
						nbsBookVolume.size = getInteger(obj, "bs", 0);
						// downloadType defaults to 1 when "isc" is missing, but purchaseType below
						// uses getInt and throws on a missing "isc", so the whole set becomes
						// null. For example, isc 0 gives downloadType 0 and purchaseType 1, and
						// isc 1 gives 1 and 2.
						nbsBookVolume.downloadType = getInteger(obj, "isc", 1) == 1 ? 1 : 0;
						nbsBookVolume.id=obj.getString("vid");// 卷索引
						// The server's "oid" is 1-based and index is 0-based, so oid 3 becomes
						// index 2.
						nbsBookVolume.index=obj.getInt("oid")-1;
						nbsBookVolume.purchaseType = obj.getInt("isc")+1;
						nbsBookVolume.bookVolumeType=obj.getString("bvt");// 卷类型
						// "isuc" is optional; when it is absent, iscp keeps whatever value
						// NBSBookVolume starts with.
						if(obj.has("isuc")){
							nbsBookVolume.iscp=obj.getInt("isuc");
						}
						bookVolumeSet.add(nbsBookVolume);
					}
					super.onFinished(bookVolumeSet);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				// A null or empty error is ignored. Otherwise the error code decides whether a new
				// login is started.
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		new NBSApiExecuter(ctx).execute("book", params, connParams,apiCallbackProxy, feedbackUI);
	}

	public void checkIsLatestBookInfo(final Context context, String updateTime, String bookId, String volumeSetId, 
			INBSApiCallback apiCallback,IFeedbackUI feedbackUI) {
		// Returns silently, with no callback, when the user is not logged in or a required
		// argument is null. volumeSetId is optional.
		if (!loginInfo.isLogin() || updateTime == null || bookId == null) {
			return;
		}
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "checkislatestbookinfo");
		params.put("bid", bookId);
		params.put("cktm", updateTime);
		if (volumeSetId != null) {
			params.put("oid", volumeSetId);
		}
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					NBSBookVolume nbsBookVolume = null;
					JSONObject obj = arr.getJSONObject(0);
					// A volume is built only when the first entry has "vid", so "vol" may be
					// missing from the result map.
					if (obj.has("vid")) {
						new NBSBookVolume();
						nbsBookVolume = new NBSBookVolume();
						nbsBookVolume.name = obj.getString("vn");
						nbsBookVolume.extName = obj.getString("ext");
						nbsBookVolume.word = getInteger(obj, "ws", 0);
						nbsBookVolume.size = getInteger(obj, "bs", 0);
						nbsBookVolume.downloadType = getInteger(obj, "isc", 1) == 1 ? 1 : 0;
						nbsBookVolume.id = obj.getString("vid");
						nbsBookVolume.index = obj.getInt("oid") - 1;
						nbsBookVolume.purchaseType = obj.getInt("isc") + 1;
					}
					// "islb" is required: if it is missing, getInt throws and the caller receives
					// null instead of a map.
					int lastest = obj.getInt("islb");
					String updatetime = obj.has("uptm") ? obj.getString("uptm") : null;
					// -1 marks a missing "vct", so a server value of -1 is also left out of the
					// map.
					int volumeCount = obj.has("vct") ? obj.getInt("vct") : -1;
					// The result map always holds "islb", and holds "uptm", "vct" and "vol" only
					// when they were present.
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("islb", new Integer(lastest));
					if (updatetime != null) {
						res.put("uptm", updatetime);
					}
					if (volumeCount != -1) {
						res.put("vct", new Integer(volumeCount));
					}
					if (nbsBookVolume != null) {
						res.put("vol", nbsBookVolume);
					}
					super.onFinished(res);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
		};
		new NBSApiExecuter(context).execute("book", params, connParams, apiCallbackProxy, feedbackUI);
	}

	public boolean checkTradeStatus(final Context ctx, String tradeId, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "checktradestatus");
		params.put("tid", tradeId);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					JSONObject obj = arr.getJSONObject(0);
					// Passes on the "st" string, or null when the key is missing. An empty array
					// gives no callback at all.
					if (obj.has("st")) {
						super.onFinished(obj.getString("st"));
					} else {
						super.onFinished(null);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("trade", params, connParams, apiCallbackProxy, feedbackUI);
	}
	
	public boolean submitUserSign(final Context ctx, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "submitusersign");
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					JSONObject obj = arr.getJSONObject(0);
					// Passes on the "ms" string, or null when the key is missing.
					if (obj.has("ms")) {
						super.onFinished(obj.getString("ms"));
					} else {
						super.onFinished(null);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user", params, connParams, apiCallbackProxy, feedbackUI);
	}

	public boolean getUserFeedbackDetails(final Context ctx, String token, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getusersuggest");
		params.put("tk", token);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					// The whole array goes to FeedbackBean.fromJson. An empty array gives no
					// callback.
					super.onFinished(FeedbackBean.fromJson(arr));
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user", params, connParams, apiCallbackProxy, feedbackUI);
	}
	/**
	 * 用户反馈回话 
	 * @param ctx
	 * @param content
	 * @param contact
	 * @param mobile
	 * @param token
	 * @param apiCallback
	 * @param feedbackUI
	 * @return
	 */
	public boolean submitUserFeedback(final Context ctx, String content, String contact, String mobile, String token,
			INBSApiCallback apiCallback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "summitusersuggest");
		params.put("usgt", content);
		params.put("mob", mobile);
		params.put("qq", contact); // 联系方式
		params.put("tk", token);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					// The raw response is passed on unchanged.
					super.onFinished(root);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user", params, connParams, apiCallbackProxy, feedbackUI);
	}

	/**
	 * 获取登录用户的网络书架
	 * @param ctx
	 * @param apiCallback
	 * @param feedbackUI
	 * @param PI 当前页
	 * @param PS 页面书本数
	 * @return
	 */
	public boolean SyscCloudBookShelf(final Context ctx,final INBSApiCallback apiCallback,final IFeedbackUI feedbackUI, int PI,int PS) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getuseronlinebookshelfs");
		params.put("ak", "tkr_android");
		// A new random value is added to every request, so repeated shelf fetches do not send
		// identical parameters.
		params.put("random", Integer.toString(new Random().nextInt()));
		// Paging is sent only when both values are positive. Otherwise the request carries no "pi"
		// or "ps".
		if(PI>0 && PS>0){
	    	params.put("pi", Integer.toString(PI));
	    	params.put("ps", Integer.toString(PS));
	    }
		final INBSApiCallback apiCallbackProxy =new NBSApiCallbackProxy(apiCallback) {
			@SuppressWarnings("deprecation")
			@Override
			public void onFinished(Object root) {
				List< BookNetMark > vecBookNetMark = new ArrayList<BookNetMark>();
				try {
					JSONArray jArray = (JSONArray) root;
					int length = jArray.length();
					JSONObject jObj = null;
					for (int i = 0; i < length; i++) {
						jObj = jArray.getJSONObject(i);
						BookNetMark bookNetMark = new BookNetMark();
						//书签标识(网络书架上书签的唯一标示id)
						if(jObj.has("bsid")){
							bookNetMark.recodId = jObj.getLong("bsid");
						}
						// 网络书本主键id
						if(jObj.has("bkid")){
							bookNetMark.book_identity = jObj.getLong("bkid");	
						}
						//网络书的类型
						if(jObj.has("obt")){
							bookNetMark.online_book_type = jObj.getString("obt");	
						}
						
						// 书本的封面URL
						if(jObj.has("fm")){
							bookNetMark.front_image_url = jObj.getString("fm");
						}
						// 最后阅读的书签号,转成0开始
						if(jObj.has("lrbk")){
							// "lrbk" is 1-based: a server value of 5 is stored as "4".
							bookNetMark.last_read_bookmark = Integer.toString(jObj.getInt("lrbk")-1);
						}
						// 书本的名字
						if(jObj.has("bn")){
							bookNetMark.book_name = jObj.getString("bn");
						}
						// 最后阅读时间
						if(jObj.has("lrt")){
							bookNetMark.last_read_time = jObj.getString("lrt");
						}
						// 读完的百分比
						if(jObj.has("lrpt")){
							// The percent arrives as a string. A value that cannot be parsed
							// throws, which stops the loop at this entry.
							bookNetMark.last_read_percent = Float.parseFloat(jObj.getString("lrpt"));
						}
						// 读完在书本中的位置
						if(jObj.has("lrp")){
							bookNetMark.last_read_position = jObj.getLong("lrp");
						}
						// 最后阅读的内容
						if(jObj.has("lrc")){
							bookNetMark.last_read_content = jObj.getString("lrc");
						}
						// 分组名字
						if(jObj.has("gpn")){
							bookNetMark.group_name = jObj.getString("gpn");
						}
					 // 是否加锁定
						if(jObj.has("islk")){
							bookNetMark.is_lock = jObj.getInt("islk");
						}
					 // 书本的更新时间
						if(jObj.has("vlut")){
							bookNetMark.volume_update_time = jObj.getString("vlut");
						}
					//是否有更新	
						if(jObj.has("islb")){
							bookNetMark.Url.isUpdated = jObj.getInt("islb") != 0;
						}
						if(jObj.has("now")){
							bookNetMark.timeStamp = jObj.getString("now");
						}
						if(jObj.has("cprs")){
							bookNetMark.cprs = getInteger(jObj, "cprs", 0);	
						}
						if (jObj.has("moid")) {
							bookNetMark.moid = getInteger(jObj, "moid", 0);
						}
						if (jObj.has("woid")) {
							bookNetMark.woid = jObj.getString("woid");
						}
						if (jObj.has("heid")) {
							bookNetMark.heid = jObj.getString("heid");
						}
						if (jObj.has("cheid")) {
							bookNetMark.cheid = jObj.getString("cheid");
						}
						if (jObj.has("cwoid")) {
							bookNetMark.cwoid = jObj.getString("cwoid");
						}
						if (jObj.has("cwochid")) {
							bookNetMark.cwochid = jObj.getString("cwochid");
						}
						if (jObj.has("iswr")) {
							// "iswr" is read as an int and stored as text so that it can be
							// compared with "1" below.
							bookNetMark.iswr=jObj.getInt("iswr")+"";
						}
						if (jObj.has("wrvd")) {
							bookNetMark.wrvd = jObj.getString("wrvd");
						}
						if(jObj.has("vct")){
							bookNetMark.vct=jObj.getString("vct");
						}
						if(jObj.has("uat")){
							bookNetMark.uat=jObj.getString("uat");
						}
						if(jObj.has("vn")){
							bookNetMark.vn=jObj.getString("vn");
						}
						if(jObj.has("vid")){
							bookNetMark.vid=jObj.getString("vid");
						}
						if(jObj.has("es")){
							bookNetMark.es=jObj.getString("es");
						}
						if(jObj.has("lvn")){
							bookNetMark.lvn=jObj.getString("lvn");
						}
						if(jObj.has("oid")){
							// "oid" is shifted to 0-based and "isc" is shifted up by one, the same
							// as in the volume record parsing. For example, oid 1 becomes "0" and
							// isc 0 becomes "1".
							bookNetMark.oid=Integer.toString(jObj.getInt("oid")-1);
						}
						if(jObj.has("isc")){
							bookNetMark.isc=Integer.toString(jObj.getInt("isc")+1);
						}
						if(jObj.has("es")){
							bookNetMark.es=jObj.getString("es");
						}
						if(jObj.has("lvn")){
							bookNetMark.lvn=jObj.getString("lvn");
						}
						if(jObj.has("dput")){
							bookNetMark.dput=StringUtil.calculateTime(jObj.getString("dput"));
						}
						
						bookNetMark.creatBookUrl();
						// Entries whose iswr is "1" are left out of the returned shelf list.
						if( !bookNetMark.iswr.equalsIgnoreCase("1")){
							vecBookNetMark.add(bookNetMark);
						}
					}
				} catch (Exception e) {
					super.onFailed(null);
				}
				// Runs after a parse error as well, so the caller gets the entries parsed before
				// the failing one.
				super.onFinished(vecBookNetMark);
			}
			@Override
			public void onFailed(NBSError error) {
				super.onFailed(null);
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user",params,connParams,apiCallbackProxy, feedbackUI);
	}
	
	/**
	 * 下载别人的公开网络书
	 * @param ctx
	 * @param apiCallback
	 * @param feedbackUI
	 * @param userName
	 * @return
	 */
	public boolean SyscOtherUserCloudBookShelf(final Context ctx, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI,String userName) {
		// An empty user name returns false before any request is built.
		if(StringUtil.isEmpty(userName))
			return false;
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "loaduseronlinebookshelf");
		params.put("ak", "tkr_android");
		params.put("random", Integer.toString(new Random().nextInt()));
		params.put("un", userName);
		final INBSApiCallback apiCallbackProxy =new NBSApiCallbackProxy(apiCallback) {
			@SuppressWarnings("deprecation")
			@Override
			public void onFinished(Object root) {
				List< BookNetMark > vecBookNetMark = new ArrayList<BookNetMark>();
				try {
					JSONArray jArray = (JSONArray) root;
					int length = jArray.length();
					JSONObject jObj = null;
					for (int i = 0; i < length; i++) {
						jObj = jArray.getJSONObject(i);
						BookNetMark bookNetMark = new BookNetMark();
						//书签标识(网络书架上书签的唯一标示id)
						if(jObj.has("bsid")){
							bookNetMark.recodId = jObj.getLong("bsid");
						}
						// 网络书本主键id
						if(jObj.has("bkid")){
							bookNetMark.book_identity = jObj.getLong("bkid");	
						}
						// 网络书本格式类型
						if(jObj.has("obt")){
							bookNetMark.online_book_type = jObj.getString("obt");	
						}
						// 书本的封面URL
						if(jObj.has("fm")){
							bookNetMark.front_image_url = jObj.getString("fm");
						}
						// 最后阅读的书签号,转成0开始
						if(jObj.has("lrbk")){
							bookNetMark.last_read_bookmark = (Integer.toString(jObj.getInt("lrbk")-1));
						}
						// 书本的名字
						if(jObj.has("bn")){
							bookNetMark.book_name = jObj.getString("bn");
						}
						// 最后阅读时间
						if(jObj.has("lrt")){
							bookNetMark.last_read_time = jObj.getString("lrt");
						}
						// 读完的百分比
						if(jObj.has("lrpt")){
							bookNetMark.last_read_percent = Float.parseFloat(jObj.getString("lrpt"));
						}
						// 读完在书本中的位置
						if(jObj.has("lrp")){
							bookNetMark.last_read_position = jObj.getLong("lrp");
						}
						// 最后阅读的内容
						if(jObj.has("lrc")){
							bookNetMark.last_read_content = jObj.getString("lrc");
						}
						// 分组名字
						if(jObj.has("gpn")){
							bookNetMark.group_name = jObj.getString("gpn");
						}
					 // 是否加锁定
						if(jObj.has("islk")){
							bookNetMark.is_lock = jObj.getInt("islk");
						}
					 // 书本的更新时间
						if(jObj.has("vlut")){
							bookNetMark.volume_update_time = jObj.getString("vlut");
						}
					//是否有更新	
						if(jObj.has("islb")){
							bookNetMark.Url.isUpdated = jObj.getInt("islb") != 0;
						}
						if(jObj.has("now")){
							bookNetMark.timeStamp = jObj.getString("now");
						}
						if(jObj.has("iswr")){
							// Here "iswr" is read as a string and no entry is filtered out, unlike
							// the logged-in user's own shelf.
							bookNetMark.iswr=jObj.getString("iswr");
						}
						if(jObj.has("wrvd")){
							bookNetMark.wrvd = jObj.getString("wrvd");
						}
						if(jObj.has("vct")){
							bookNetMark.vct=jObj.getString("vct");
						}
						if(jObj.has("uat")){
							bookNetMark.uat=jObj.getString("uat");
						}
						if(jObj.has("vn")){
							bookNetMark.vn=jObj.getString("vn");
						}
						if(jObj.has("vid")){
							bookNetMark.vid=jObj.getString("vid");
						}
						if(jObj.has("oid")){
							bookNetMark.oid=Integer.toString(jObj.getInt("oid")-1);
						}
						if(jObj.has("isc")){
							bookNetMark.isc=Integer.toString(jObj.getInt("isc")+1);
						}
						bookNetMark.creatBookUrl();
						vecBookNetMark.add(bookNetMark);
					}
				} catch (Exception e) {
					// On a parse error the partial list is still delivered instead of null.
					super.onFinished(vecBookNetMark);
					return;
				}
				super.onFinished(vecBookNetMark);
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user",params,connParams,apiCallbackProxy, feedbackUI);
	}
	
	public boolean recommendBook(Context context, int type, INBSApiCallback apiCallback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> params = createQueryParams(true);
		
		params.put("op", "getbooklist");
		params.put("ak", "tkr_android");
		// Always asks for the first page of 6 books.
		params.put("pi", Integer.toString(1));
		params.put("ps", "6");

		// "cv" is sent only when user info exists. It picks one list when sex is "m" and another
		// for any other value.
		if(AppManager.getInstance().getUserInfo()!=null){
			if(AppManager.getInstance().getUserInfo().sex.equalsIgnoreCase("m")){
				params.put("cv", "xrtjnp");
			}
			else{
				params.put("cv", "xrtjnvp");
			}
		}
		// The token is concatenated with "", so a null token is sent as the text "null".
		params.put("tk", (StorageService.instance().loadNBSLoginInfo()).token +"");
		
		// The caller's callback is used directly, so the raw response reaches it without parsing
		// and without the re-login check.
		return new NBSApiExecuter(context).execute("book", params, connParams, apiCallback, feedbackUI);
	}
	
	public boolean obtainBookBatchDownloadNum(final Context ctx,String bookId, INBSApiCallback apiCallback,IFeedbackUI feedbackUI){
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getbookrembatchdowncount");
		params.put("ak", "tkr_android");
		params.put("bid", bookId);
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				// Created before parsing so that the caller always receives a ChargeRemember, even
				// a default one, except when the array is empty and no callback is made.
				ChargeRemember chargeRemember = new ChargeRemember();
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					JSONObject obj = arr.getJSONObject(0);
					// Both "rgc" and "isrm" must be present. If either is missing, the default
					// object is passed on unchanged.
					if (obj.has("rgc") && obj.has("isrm")) {
						chargeRemember.num=obj.getInt("rgc");
						chargeRemember.remember= obj.getInt("isrm");
						super.onFinished(chargeRemember);
					} else {
						super.onFinished(chargeRemember);
					}
				} catch (Exception e) {
					super.onFinished(chargeRemember);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("book", params, connParams, apiCallbackProxy, feedbackUI);
	}
	
}
