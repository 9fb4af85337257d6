/*
 * Serializable shipping address holding the recipient, phone, province, city, district and street
 * address under an address id. All fields are read-only except defaultAddress, whose setter lets
 * the default flag be changed in place.
 */
package com.jalnotra.bean;

import java.io.Serializable;

/**
 * 收货地址
 */

public class AddressList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id; // 地址id
    private String name; // 收货人
    private String mobile; // 手机号
    private String province; // 省
    private String city; // 市
    private String town; // 区县
    private String address; // 详细地址
    private String defaultAddress; // "1" 表示默认地址

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getTown() {
        return town;
    }

    public String getAddress() {
        return address;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    /**
     * No check is made on the value, so keeping the "1"-means-default rule is up to the caller.
     */
    public void setDefaultAddress(String defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
