package com.torsaza.framework.os.android.model.nbs;

// 书评：用户 id、用户名、时间、内容、评分。
public class NBSBookComment {

    public String userId;
    public String userName;
    public String time;
    public String content;
    public float score;

    public NBSBookComment(String userId, String userName, String time, String content, float score) {
        this.userId = userId;
        this.userName = userName;
        this.time = time;
        this.content = content;
        this.score = score;
    }
}
