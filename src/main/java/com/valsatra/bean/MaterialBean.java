/*
 * Plain data holder with public fields for one material item: its text, share, video and image
 * links, its subject, and its focus and like counts.
 */
package com.valsatra.bean;

public class MaterialBean {

    public String id;
    public String materialname;
    public String materialdescription;
    public String shareurl;
    public String ordertime;
    public String videourl;
    public String subjectId;
    public String subjectname;
    public String updatetime;
    public String imgurl;
    public int isfocus;

    public int dislikenum;

    public int likenum;

    public int likeOrNot;

}
