/*
 * Plain data holder for one recommended material entry, with public fields for its text and links,
 * its subject, its counters, and integer flags for focus, recommendation and push.
 */
package com.valsatra.bean;

public class RecommendBean {

    public String materialid;

    public String materialname;

    public String materialdescription;

    public String shareurl;

    public String ordertime;

    public int isvertical;

    public String subjectname;

    public int videotype;

    public String imgurl;

    public String subjectid;

    public int clicknum;

    public int commentsnum;

    public int dislikenum;

    public int likenum;

    public int isfocus; // 0-未关注 1-已关注

    public int showindex;

    public int status;

    public int isrecommanded; // 推荐:1;

    public int needPush; // 推送:1;
}
