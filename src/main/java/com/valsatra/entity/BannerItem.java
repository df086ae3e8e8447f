/*
 * Public fields for one carousel entry, with no behaviour of its own.
 */
package com.valsatra.entity;

/**
 * 轮播图列表item
 */
public class BannerItem {



    public String id;
    public String name;
    public String pic_url;
    public String redirect_url;
    public int clickNum;
    public String platform;
    public int priority;
}
