package com.torsaza.framework.os.android.model.data;

// 热门搜索词（getremkeyword 回复的一项：kw 词、ccu、oid、pt）。
public class WordModel {

    private String kw;
    private String ccu;
    private int oid;
    private String pt;

    public String getKw() {
        return kw;
    }

    public void setKw(String kw) {
        this.kw = kw;
    }

    public void setCcu(String ccu) {
        this.ccu = ccu;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }
}
