/*
 * Holds one address entry: contact name and phone, address text, province, city and district ids
 * with their names, a status string and a selection flag.
 */
package com.bm.maotouying.bean;

public class AddressBean {
    private String id;
    private String name;
    private String phone;
    private String address;
    /**
     * provinceId, cityId and districtId have setters, but this class declares no getters for them,
     * so only the names can be read back.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    /**
     * Holds the district name; its id counterpart is districtId.
     */
    private String disName;
    /**
     * Kept as a raw string; no values are interpreted in this class.
     */
    private String status;
    /**
     * Defaults to false. The getter is isSelect, while the setter is named setIsSelect.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelect() {
        return select;
    }

    public void setIsSelect(boolean select) {
        this.select = select;
    }
}
