/*
 * Holds one account's recharge options parsed from a single server JSON object: a default bank
 * card, the payment channels with their rate and amounts, the SMS channels and amount-range
 * discounts. fromJSON fills the fields in one pass. It returns null if any part fails to parse, so
 * callers get either a complete object or none. getChannal, getPriceList and getSaleInfo then only
 * read channalList, pca and saleInfo.
 */
package com.torsaza.framework.os.android.net.recharge;

import com.torsaza.framework.os.android.net.charge.ChargeMoneyConfig;
import com.torsaza.framework.os.android.net.charge.ChargeMoneyConfigSet;
import com.torsaza.framework.hd.os.android.net.recharge.PriceList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值渠道
 * 
 * */
public class RechargeInfo {
	// 用户id
	public String userId;
	// 默认渠道id
	public int defaultChannalId;
	/**
	 * Filled from the first "dfp" entry with channel id fixed at 1; it is not added to
	 * channalList, so getChannal never returns it.
	 */
	public PayChannal defaultBank;
	// 支付渠道
	public ArrayList<PayChannal> channalList;
	// 短信支付渠道
	public ArrayList<PayChannal> spChannalList;
	// 充值优惠类型渠道
	public int pca[];
	// 充值优惠信息
	public ArrayList<SaleInfo> saleInfo;
	// 银行卡包月自动续费的配置（getpayconfig 没有给出时为 null）
	public VipConfig vipConfig;

	public static class VipConfig {
		public String productCode;
		public String subscribeCode;
		public int period;
		public String periodUnit;
		public int renewMode;
	}

	/**
	 * 渠道的充值面额（书币）与每书币的价格（元），没有该渠道时为 null
	 */
	public PriceList getPriceList(int channalId) {
		// Returns null when the channel is unknown or had no "dmy" amounts.
		PayChannal channal = getChannal(channalId);
		if (channal == null || channal.chargeInfos == null) {
			return null;
		}
		PriceList list = new PriceList();
		list.type = channalId;
		// The rate is the channel's aup; the amounts are the book-money values in the order the
		// server listed them.
		list.rate = channal.aup;
		list.amounts = new int[channal.chargeInfos.size()];
		for (int i = 0; i < list.amounts.length; i++) {
			list.amounts[i] = channal.chargeInfos.get(i).bookMoney;
		}
		return list;
	}

	/**
	 * 获取充值优惠信息
	 * 
	 * @param spcid
	 *            充值渠道
	 * @param imoney
	 *            充值金额
	 * @return
	 */
	public String getSaleInfo(int spcid, int imoney) {
		// A name is returned only if the channel appears in pca and a discount range holds the
		// amount. Ranges include both ends and the first match wins. For example, with ranges
		// 0~100 then 100~500, an amount of 100 returns the first range's name.
		if (pca == null || saleInfo == null || saleInfo.size() == 0) {
			return null;
		}

		boolean mIsInPca = false;

		for (int spcId = 0; spcId < pca.length; spcId++) {
			if (spcid == pca[spcId]) {
				mIsInPca = true;
				break;
			}
		}
		if (!mIsInPca) {// 如果没有参与优惠则，直接返回
			return null;
		}

		for (int mSeachSale = 0, mSize = saleInfo.size(); mSeachSale < mSize; mSeachSale++) {
			SaleInfo mSale = saleInfo.get(mSeachSale);
			if (imoney >= mSale.min && imoney <= mSale.max) {
				return mSale.name;
			}
		}

		return null;
	}

	/**
	 * 获取当前指定的渠到
	 * 
	 * @param channalId
	 * @return
	 */
	public PayChannal getChannal(int channalId) {
		// Linear search that returns the first channel with a matching id, or null.
		if (channalList == null || channalList.size() <= 0) {
			return null;
		}
		for (int mSeach = 0, mSize = channalList.size(); mSeach < mSize; mSeach++) {
			if (channalList.get(mSeach).channalId == channalId) {
				return channalList.get(mSeach);
			}
		}
		return null;
	}

	// 充值优惠信息
	public static class SaleInfo {
		// 优惠名称
		public String name;
		// 有效面额
		public int min;
		public int max;

		/**
		 * 从JSON解析优惠信息
		 * 
		 * @param jobj
		 * @return
		 */
		public final static SaleInfo fromJSON(JSONObject jobj) {
			SaleInfo mSale = new SaleInfo();
			try {
				mSale.name = jobj.getString("decp");
				// "pyar" is split at the first '~': "~100" gives 0 to 100, "500~" gives 500 up to
				// 9999999 as an open top, and "100~500" gives 100 to 500. A missing key, a value
				// with no '~' or a non-number ends in the catch, so null is returned.
				String mTem = jobj.getString("pyar");
				int mIndex = mTem.indexOf('~');
				String mMin = null;
				String mMax = null;
				if (mIndex == 0) {
					mSale.min = 0;
					mSale.max = Integer.parseInt(mTem.substring(mIndex + 1));
				} else if (mIndex == mTem.length() - 1) {
					mSale.min = Integer.parseInt(mTem.substring(0, mIndex));
					mSale.max = 9999999;
				} else {
					mMin = mTem.substring(0, mIndex);
					mMax = mTem.substring(mIndex + 1);
					mSale.min = Integer.parseInt(mMin);
					mSale.max = Integer.parseInt(mMax);
				}

			} catch (Exception e) {
				mSale = null;
			}
			return mSale;
		}

	}

	public final static RechargeInfo fromJSON(JSONObject jobj) {
		RechargeInfo mInfo = new RechargeInfo();
		try {
			// 解析默认支付渠道
			if (jobj.has("dfp")) {
				JSONArray mArrayChannal = jobj.getJSONArray("dfp");
				if (mArrayChannal.length() > 0) {
					mInfo.defaultBank = new PayChannal();
					JSONObject mChannal = mArrayChannal.getJSONObject(0);
					mInfo.defaultBank.channalId = 1;
					if (mChannal.has("pwy")) {
						mInfo.defaultBank.channal = mChannal.getString("pwy");
					}
					if (mChannal.has("cd")) {
						mInfo.defaultBank.bankNo = mChannal.getString("cd");
					}
					if (mChannal.has("spwy")) {
						mInfo.defaultBank.bankName = mChannal
								.getString("spwy");
					}
					if (mChannal.has("tnm")) {
						mInfo.defaultBank.tpwy = mChannal.getString("tnm");
					}
					if (mChannal.has("tpcid")) {
						mInfo.defaultBank.tpcid = mChannal.getInt("tpcid");
					}
					if (mChannal.has("pscid")) {
						mInfo.defaultBank.pscid = mChannal.getInt("pscid");
					}
				}
			}
			if (jobj.has("pcs")) { // 解析渠道信息
				JSONArray mChargeArray = jobj.getJSONArray("pcs");
				if (mChargeArray != null && mChargeArray.length() > 0) {
					// First pass over "pcs": collects only entries whose "pcht" is "sms", each
					// keeping its own pcid, or 0 when it has none.
					mInfo.spChannalList = new ArrayList<PayChannal>();// 存当前帐户的短信支付渠道
					for (int mArraySeach = 0; mArraySeach < mChargeArray.length(); mArraySeach++) {

						JSONObject mChargeObj = mChargeArray
								.getJSONObject(mArraySeach);

						if (!mChargeObj.has("pcht")
								|| !mChargeObj.getString("pcht").equals("sms")) {
							continue;
						}

						int pcid = mChargeObj.has("pcid") ? mChargeObj
								.getInt("pcid") : 0;

						PayChannal mChannal = new PayChannal();
						mChannal.channalId = pcid;
						mInfo.spChannalList.add(mChannal);
					}

					mInfo.channalList = new ArrayList<PayChannal>();// 保存当前帐户信息
					// Second pass: all SMS entries fold into one channel built from the first SMS
					// entry, and later ones are skipped.
					boolean isSMSAdd = false;
					for (int mArraySeach = 0; mArraySeach < mChargeArray.length(); mArraySeach++) {

						JSONObject mChargeObj = mChargeArray
								.getJSONObject(mArraySeach);

						// 获取支付类型
						String mPCHT = null;
						if (mChargeObj.has("pcht")) {
							mPCHT = mChargeObj.getString("pcht");
							// 短信渠道只添加一次
							if (mPCHT.equals("sms")) {
								if (isSMSAdd) {
									continue;
								}
								isSMSAdd = true;
							}
						}

						PayChannal mChannal = new PayChannal();

						// 获取是否默认，如果为1表示为默认
						int mIsDefault = mChargeObj.has("isd") ? mChargeObj
								.getInt("isd") : 0;
						// 获取当前支付渠道
						int pcid = mChargeObj.has("pcid") ? mChargeObj
								.getInt("pcid") : 0;
						//系统分类
						if("sms".equals(mPCHT)){
							// The folded SMS channel always gets id 9, whatever pcid the server
							// sent; PaySubmit tests for this id.
							pcid = 9;
						}
						
						
						// If several entries have isd 1, the last one read wins.
						if (mIsDefault == 1) { // 设置默认渠道
							mInfo.defaultChannalId = pcid;
						}
						mChannal.channalId = pcid;
						
						
						// 获取当前支付汇率
						if (mChargeObj.has("aup")) {
							// aup is read before dmy because book money is derived from it.
							mChannal.aup = (float) mChargeObj.getDouble("aup");
						}
						// 获取当前支付金额
						if (mChargeObj.has("dmy")) {
							String _dmy = mChargeObj.getString("dmy");
							String _dmys[] = _dmy.split("\\,");
							mChannal.chargeInfos = new ChargeMoneyConfigSet();
							for(int i = 0; i < _dmys.length; i++) {
								ChargeMoneyConfig _config = new ChargeMoneyConfig();
								_config.iMoney = Integer.parseInt(_dmys[i]);
								// Book money is the money divided by aup and truncated, e.g. dmy
								// "10,30" with aup 0.5 gives 20 and 60.
								_config.bookMoney = (int)((float)_config.iMoney / mChannal.aup);
								mChannal.chargeInfos.add(_config);
							}
						}

						mInfo.channalList.add(mChannal);
					}
				}
			}
			// 解析充值优惠信息
			if (jobj.has("pca")) {
				JSONArray mSaleArray = jobj.getJSONArray("pca");
				if (mSaleArray != null && mSaleArray.length() > 0) {
					// Only the first "pca" element is used: its comma-separated pcid list fills
					// pca, and its "pms" ranges fill saleInfo, skipping any range that fails to
					// parse.
					JSONObject mSale = mSaleArray.getJSONObject(0);
					// 解析参与渠道数量
					if (mSale.has("pcid")) {
						String mPcid = mSale.getString("pcid");
						String mPcidArray[] = mPcid.split("\\,");
						mInfo.pca = new int[mPcidArray.length];
						for (int mSeach = 0, mSize = mPcidArray.length; mSeach < mSize; mSeach++) {
							mInfo.pca[mSeach] = Integer
									.parseInt(mPcidArray[mSeach]);
						}
					}

					// 解析优惠内容
					if (mSale.has("pms")) {
						JSONArray mMemberShippArray = mSale
								.getJSONArray("pms");
						if (mMemberShippArray != null
								&& mMemberShippArray.length() > 0) {
							mInfo.saleInfo = new ArrayList<RechargeInfo.SaleInfo>();// 初始化充值优惠信息
							for (int mSeach = 0, mSize = mMemberShippArray
									.length(); mSeach < mSize; mSeach++) {
								SaleInfo _sale = new SaleInfo();
								_sale = SaleInfo.fromJSON(mMemberShippArray
										.getJSONObject(mSeach));
								if (_sale != null)
									mInfo.saleInfo.add(_sale);
							}
						}

					}
				}
			}

			if (jobj.has("uid")) {
				// uid is read as an int and stored as its decimal string.
				int _id = jobj.getInt("uid");
				mInfo.userId = Integer.toString(_id);
			}

		} catch (Exception e) {
			// Any parse error, including a non-numeric amount or pcid, discards the whole object.
			mInfo = null;
		}
		return mInfo;
	}
}
