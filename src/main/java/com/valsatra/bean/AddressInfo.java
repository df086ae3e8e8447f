/*
 * Plain holder for one region entry, made of a string id and a display name, with simple getters
 * and setters.
 */
package com.valsatra.bean;

/**
 * 地址选择的省/市/区条目
 */
public class AddressInfo {

    private String id; // 地区id
    private String city_name; // 地区名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
