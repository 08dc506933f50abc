package com.torsaza.framework.os.android.model;

/**
 * 在线参数的一项（NBSApi.getOnlineConfig 用 Gson 解析的 JSON 数组元素）：
 * key 是 KEY_CONFIG_TABLE 的列名（如 SHOW_BAIDU_ADVERT），value 是其取值。
 */
public class KeyConfigHelper {
    public String key;
    public String value;
}
