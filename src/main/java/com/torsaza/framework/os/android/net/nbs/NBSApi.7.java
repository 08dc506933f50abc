package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsaza.framework.os.android.channel.ChannelID;
import com.torsaza.framework.os.android.model.data.OneShareInfo;
import com.torsaza.framework.os.android.model.data.OneShareUtil;
import com.torsaza.framework.os.android.model.domain.Response;
import com.torsaza.framework.os.android.model.domain.ShareBean;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchListInfo;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method builds connection and query parameters, wraps the caller's callback in a
 * proxy that turns the JSONArray reply into a typed result, and returns the executor's result.
 * Methods with a precondition return false before any request when it fails. Most proxies ask for
 * a new login when the server error carries a code.
 */
public final class NBSApi {
	
	// 查询订单状态
	public boolean checkTradeOrderStatus(final Context ctx,
			String tradeOrderId, INBSApiCallback callback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "checktradestatus");
		queryParams.put("ak", "tkr_android");
		queryParams.put("tid", tradeOrderId);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				int rs = -1;
				try {
					JSONArray res = (JSONArray) response;
					if (null != res && res.length() > 0) {
						int len = res.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = res.getJSONObject(i);
							String orderStatus = obj.getString("st");
							// Maps the order status to a code: "successed" gives 200, "failure"
							// gives 404 and "ready" gives 0. The first object with a recognised
							// status decides the result; an empty array or only unknown statuses
							// leave -1.
							if ("successed"
									.equalsIgnoreCase(orderStatus)) {
								rs = 200;
							} else if ("failure"
									.equalsIgnoreCase(orderStatus)) {
								rs = 404;
							} else if ("ready"
									.equalsIgnoreCase(orderStatus)) {
								rs = 0;
							}
							if (-1 != rs) {
								break;
							}
						}
					}
				} catch (Exception ex) {
					// After an exception onFailed(null) fires, and execution then still reaches
					// onFinished with whatever rs held when parsing stopped, usually -1.
					super.onFailed((NBSError) null);
					ex.printStackTrace();
				}
				super.onFinished(rs);
			}

			@Override
			public void onFailed(NBSError nbsError) {
				// The caller always receives a null error. The real error code is used here only
				// to decide whether to log in again.
				super.onFailed((NBSError) null);
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}

	// 中国联通取验证码
	public boolean getCUCCSMScode(final Context ctx, String fee,
			int feeCode, String payCode, String payName,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submittradecuccGetSMScode");
		queryParams.put("ak", "tkr_android");
		queryParams.put("mob", fee);
		queryParams.put("my", Integer.toString(feeCode));
		queryParams.put("tno", payCode);
		queryParams.put("ts", payName);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				// The server reply is dropped, so the caller only ever receives null on success.
				// Failure is signalled only through onFailed, and only as a possible re-login.
				super.onFinished((Object)null);
			}
			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}

	// 联通小额支付发送短信验证码
	public boolean sendCUCCSMScode(final Context ctx, String codeNum,
			String fee, int feeCode, String payCode, String payName,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submittradecuccQuitOrderBySMScode");
		queryParams.put("ak", "tkr_android");
		queryParams.put("cd", codeNum);
		queryParams.put("mob", fee);
		queryParams.put("my", Integer.toString(feeCode));
		queryParams.put("tno", payCode);
		queryParams.put("ts", payName);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				// As with the code request, a successful submit reports null and the reply body is
				// ignored.
				super.onFinished((Object)null);
			}
			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}
	
	/**
	 * 获取微信分享配置
	 */
	public boolean getWxShareDetails(Context ctx, String bid, int type, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "wxconfig");
		queryParams.put("ak", "tkr_android");
		queryParams.put("type", String.valueOf(type));
		queryParams.put("bid", bid);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					ShareBean mShareBean = null;
					try {
						// An empty array throws JSONException here and yields a null bean. A null
						// or non-array response fails the cast and is caught by the outer handler,
						// so every failure path ends in onFinished(null).
						JSONObject obj = res.getJSONObject(0);
						if (null != obj) {
							mShareBean = new Gson().fromJson(obj.toString(),
									ShareBean.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onFinished(mShareBean);
				} catch(Exception e) {
					super.onFinished((Object)null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("adv", queryParams,
				connParams, cbProxy, feedbackUI);
	}
	
	/**
	 * 通过分享朋友空间增加书币
	 */
	public boolean addBookMoneyByWxShare(Context ctx, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "summitwx");
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback){
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					Response mRespOnse = new Response();
					// A null or empty array still produces a Response object with default fields
					// rather than null. Only a parse exception yields null.
					if (!(null == res || res.length() <= 0)) {
						JSONObject obj = res.getJSONObject(0);
						if (null != obj) {
							mRespOnse.rs = obj.getInt("rs");
							mRespOnse.ms = obj.getString("ms");
							
							// "mt" is optional in the reply; "rs" and "ms" are required, and a
							// missing one sends null through the catch below.
							if (obj.has("mt")) {
								mRespOnse.mt = obj.getString("mt");
							}
						}
					}
					super.onFinished(mRespOnse);
				} catch (Exception e) {
					super.onFinished((Object)null);
				}
			}
			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		// The address is built from URL_WEBSITE_V3 plus the "promotion/" path rather than a module
		// name passed to execute.
		return executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "promotion/", queryParams, connParams, cbProxy, feedbackUI);
	}
	
	/**
	 * 获取分享
	 */
	public boolean getOneShareDetails(Context context, String bid, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "wxconfigV2");
		queryParams.put("ak", "tkr_android");
		queryParams.put("bid", bid);
		NBSApiCallbackProxy cbProxy =new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray response = (JSONArray)result;
					Object value = null; 
					if (null != response) {
						// The whole array is deserialised as a List of OneShareUtil; a null
						// response passes null.
						value = new Gson().fromJson(response.toString(), new TypeToken<List<OneShareUtil>>(){}.getType());
					}
					super.onFinished(value);
				} catch(Exception e) {
					super.onFinished((Object)null);
				}
			}
			
			@Override
			public void onFailed(NBSError arg0) {
				// Unlike most calls here, a failure never triggers a re-login and the caller
				// always gets a null error.
				super.onFailed((NBSError)null);
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		// This request goes to the URL_WEBSITE host, not URL_WEBSITE_V3 like the other share
		// calls.
		return executer.excuteURL(NBSConstant.URL_WEBSITE + "adv/Default.ashx", queryParams, connParams, cbProxy, feedbackUI);
	}

	/**
	 * 获取分享签到信息
	 */
	public boolean getShareSignInfo(final Context context, INBSApiCallback callback) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getShareSignInfo");
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy =new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray res = (JSONArray)result;
					OneShareInfo one = null;
					try {
						JSONObject obj = res.getJSONObject(0);
						if (null != obj) {
							one = new Gson().fromJson(obj.toString(), OneShareInfo.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onFinished(one);
				} catch(Exception e) {
					super.onFinished((Object)null);
				}
			}
			
			@Override
			public void onFailed(NBSError arg0) {
				// The error is passed on unchanged with no re-login attempt.
				super.onFailed(arg0);
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "share/Default.ashx", queryParams, connParams, cbProxy, null);
	}
	
	/**
	 * 提交分享签到
	 */
	public boolean submitShareSign(final Context context) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "summitShareSign");
		queryParams.put("ak", "tkr_android");
		// This is a plain callback, not a proxy, so no caller is notified. Success and failure of
		// the submission are both silent.
		NBSApiCallback cbProxy =new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray res = (JSONArray)result;
					try {
						JSONObject obj = res.getJSONObject(0);
						if(null != obj) {
							obj.getInt("rs");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch(Exception e) {
				}
			}
			
			@Override
			public void onFailed(NBSError arg0) {
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "share/Default.ashx", queryParams, connParams, cbProxy, null);
	}
	
	
	/**
	 * 上传点击分享的数量
	 * @param context
	 * @param sourceCode
	 * @param adderCode
	 * @param clickNum
	 * @param callback
	 * @return
	 */
	public boolean upLoadOnClickCount(Context context, String sourceCode, String adderCode, int clickNum, INBSApiCallback callback) {
		// A non-positive click count sends nothing and returns false.
		if(clickNum <= 0)
			return false;
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submittotaldt");
		queryParams.put("ak", "tkr_android");
		// cp and aid are left out entirely when empty rather than sent as blank values.
		if (!StringUtil.isEmpty(sourceCode)) {
			queryParams.put("cp", sourceCode);
		}
		if (!StringUtil.isEmpty(adderCode)) {
			queryParams.put("aid", adderCode);
		}
		queryParams.put("ct", Integer.toString(clickNum));
		// A fresh random integer each call makes otherwise identical requests differ.
		queryParams.put("rnd", Integer.toString(new Random().nextInt()));
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				super.onFinished((Object)null);
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.excuteURL("http://stats.example/v1/system/", queryParams, connParams, cbProxy, null);
	}

	/**
	 * 书籍整本下载
	 */
	public boolean downBatchChapter(Context context, String objCode,
			String svid, int startOrder, int ordNum, boolean isChapter,
			String nbsPmId, boolean isvip, final String pmd, String pmid,
			String upmid, String th, String sd, String peid, String summary,
			int frompos, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		return downBatchChapter(context, objCode, svid, startOrder, ordNum, isChapter, 
				nbsPmId, isvip, pmd, pmid, upmid, th, sd, peid, summary, false, frompos, callback, feedbackUI);
	}
	
	/**
	 * 书籍整本下载
	 */
	public boolean downBatchChapter(final Context ctx, String objCode,
			String svid, int startOrder, int ordNum, boolean isChapter,
			String nbsPmId, final boolean isvip, final String pmd, String pmid,
			String upmid, String th, String sd, String peid, String summary, boolean m_fromBookRack,int frompos,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "downloadbatchcachekey");
		queryParams.put("ak", "tkr_android");
		queryParams.put("bid", objCode);
		queryParams.put("svid", svid);
		// The server gets startOrder plus one, so startOrder 0 goes out as soid=1 and startOrder 9
		// as soid=10.
		queryParams.put("soid", Integer.toString(1 + startOrder));
		queryParams.put("rgc", Integer.toString(ordNum));
		queryParams.put("isc", Boolean.toString(isChapter));
		queryParams.put("pmd", pmd);
		// isrm is sent only when nbsPmId equals "confirmed", ignoring case. It is then "1" when
		// the call comes from the book rack and "0" otherwise.
		if (!StringUtil.isEmpty(nbsPmId)
				&& "confirmed"
						.equalsIgnoreCase(nbsPmId)) {
			if (m_fromBookRack) {
				queryParams.put("isrm", "1");
			} else {
				queryParams.put("isrm", "0");
			}
		}
		// isfc is always sent, even when frompos is 0.
		queryParams.put("isfc", Integer.toString(frompos));
		// isvip is only sent when true, and the same flag picks the list parser in the reply
		// handler.
		if (isvip) {
			queryParams.put("isvip", "true");
		}
		if (!StringUtil.isEmpty(nbsPmId)) {
			queryParams.put("pst", nbsPmId);
		}
		if (!StringUtil.isEmpty(pmd)) {
			queryParams.put("pmid", pmid);
		}
		if (!StringUtil.isEmpty(pmd)) {
			queryParams.put("upmid", upmid);
		}
		if (!StringUtil.isEmpty(th)) {
			queryParams.put("pwy", th);
		}
		if (!StringUtil.isEmpty(sd)) {
			queryParams.put("cv", sd);
		}
		if (!StringUtil.isEmpty(peid)) {
			queryParams.put("coid", peid);
		}
		if (!StringUtil.isEmpty(summary)) {
			queryParams.put("rwy", summary);
		}
		// A fresh random integer each call makes repeated identical download requests differ.
		queryParams.put("rnd", Integer.toString(new Random().nextInt()));
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (null != res && res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						// A first object carrying "st" is read as batch payment info. Otherwise it
						// is a chapter list: the whole array is parsed when isvip is false, and
						// only the first object when it is true.
						if (obj.has("st")) {
							Object packetResult = NBSChapterBatchPayInfo
									.fromJSON(obj);
							super.onFinished(packetResult);
						} else {
							if(!isvip)
								super.onFinished(NBSChapterBatchListInfo.parseJson(res));
							else
								super.onFinished(NBSChapterBatchListInfo.formJson(obj));
						}
					} else {
						super.onFinished((Object) null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					super.onFinished((Object) null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("book",
				queryParams, connParams, cbProxy, feedbackUI);
	}

	
	/**
	 * 获取免费VIP
	 */
	public boolean obtainFreeVip(final Context ctx, String atid,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		// An empty activity id sends no request and returns false.
		if (StringUtil.isEmpty(atid)) {
			return false;
		}
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submitlotteryactivity");
		queryParams.put("atid", atid);
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						// A reply carrying "ms" is treated as a server error and reported as null.
						// Otherwise "pmid" is parsed as an Integer, with an empty value giving 0.
						// A non-numeric pmid throws and also ends as null.
						if (obj.has("ms")) {
							// 服务器端错误
							super.onFinished((Object)null);
						} else {
							String type = obj.getString("pmid");
							Object packetResult = (!StringUtil.isEmpty(type) ? Integer.parseInt(type) : 0);
							super.onFinished(packetResult);
						}
					}
				} catch (Exception e) {
					super.onFinished((Object)null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 用户签到接口
	 */
	public boolean userSignTag(final Context ctx, String mSignID, String month, String day,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		// An empty sign id sends no request and returns false.
		if (StringUtil.isEmpty(mSignID)) {
			return false;
		}
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submitusersignactivity");
		queryParams.put("ak", "tkr_android");
		queryParams.put("atid", mSignID);
		queryParams.put("dpd", month);
		queryParams.put("dtm", day);
		// pmid and isrs are fixed values for this call.
		queryParams.put("pmid", "1");
		queryParams.put("isrs", "true");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						if (obj.has("ms")) {
							// The raw "ms" value is handed back as the result; a reply without it
							// gives null.
							Object packetResult = obj.get("ms");
							super.onFinished(packetResult);
						} else {
							super.onFinished((Object)null);
						}
					}
				} catch (Exception e) {
					super.onFinished((Object)null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 获取签到信息
	 */
	public boolean obtainSignIn(final Context ctx, INBSApiCallback callback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getusersignactivity");
		queryParams.put("cid", ChannelID.getChannelID(ctx));
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					// The response is forwarded as received, without any parsing.
					super.onFinished(response);
				} catch (Exception e) {
					super.onFinished((Object)null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 进行签到
	 */
	public boolean onSignIn(final Context ctx, String signId, String year, String month,
			String day, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submitusersignactivity");
		queryParams.put("cid", ChannelID.getChannelID(ctx));
		queryParams.put("ak", "tkr_android");
		queryParams.put("atid", signId);
		// Here dpd carries the year, dtm the month and pmid the day. userSignTag instead puts
		// month in dpd and day in dtm.
		queryParams.put("dpd", year);
		queryParams.put("dtm", month);
		// pmid is left out when no day is given.
		if (!StringUtil.isEmpty(day)) {
			queryParams.put("pmid", day);
		}
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (null != res && res.length() > 0) {
						int len = res.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = res.getJSONObject(i);
							if (obj.has("upmid")) {
								obj.getString("upmid");
							}
						}
					}
					super.onFinished(response);
				} catch (Exception e) {
					// On an exception the caller receives the string "0" rather than null.
					super.onFinished("0");
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 获取短信包月支付扩展信息
	 */
	public boolean getSmssubPayExtendInfo(final Context ctx, int nbsPmId,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getsmssubpayextendinfo");
		queryParams.put("ak", "tkr_android");
		queryParams.put("pcid", Integer.toString(nbsPmId));
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					Object packetResult = null;
					if (null != res && res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						// Without "ex" in the first object, or with an empty reply, the result is
						// null.
						if (obj.has("ex")) {
							String extendInfo = obj.getString("ex");
							packetResult = extendInfo;
						}
					}
					super.onFinished(packetResult);
				} catch (Exception e) {
					super.onFinished((Object)null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}

	/**
	 * 解绑银行卡
	 * @param context
	 * @param callback
	 * @param feedbackUI
	 * @return
	 */
	public boolean unbundlingBank(Context context, INBSApiCallback callback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "clearusersubpaychannel");
		queryParams.put("ak", "tkr_android");
		// The caller's callback is passed straight to the executor. Nothing is parsed, and a
		// failure does not trigger a re-login.
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.execute("trade", queryParams, connParams,
				callback, feedbackUI);
	}
	
}
