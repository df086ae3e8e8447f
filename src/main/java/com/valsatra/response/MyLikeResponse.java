/*
 * One page of liked materials. pageCount gives the total number of pages. Each Record holds a
 * material's ids, name, description, time string and image address.
 */
package com.valsatra.response;

import java.util.List;

/**
 * 用户喜欢的素材列表
 */
public class MyLikeResponse extends CommonResponse {

    public int pageCount; // 总页数
    public List<Record> records;

    public static class Record {
        public String id; // 素材id
        public String subjectId; // 栏目id
        public String materialname;
        public String materialdescription;
        public String ordertime; // yyyy-MM-dd HH:mm:ss
        public String imgurl;
    }
}
