/*
 * Provides a configuration for one region: feature switches, identity values and a home-page menu,
 * overriding the shared base type. Identity getters read a nullable field first and fall back to a
 * built-in literal, so the setters can replace the region, code and name at runtime, and setting
 * null brings the literal back. The menu list starts as null and holds whatever setHomePageItems
 * was last given.
 */
package cn.com.minovio.child.education.impl;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;

import java.util.List;

public class Education510100 extends OfficialEducation {

    @Override
    public boolean isHeadEnable() {
        return true;
    }

    public String getMediaUrl() {
        return "http://www.weibo.com/chengdujiaoyu";
    }

    public int getRegionLevel() {
        return 2;
    }

    // Values set at runtime take precedence over the built-in defaults
    private String regionName = null;

    @Override
    public String getRegionName() {
        // Example: with nothing set this returns "成都"; after setRegionName("新津") it returns "新津".
        return this.regionName != null ? this.regionName : "成都";
    }

    @Override
    public void setRegionName(String value) {
        this.regionName = value;
    }

    private String RegionCode = null;

    public void setRegionCode(String value) {
        this.RegionCode = value;
    }

    public String getRegionCode() {
        // The built-in default here is "510132", which is used until setRegionCode stores a
        // non-null value.
        return this.RegionCode != null ? this.RegionCode : "510132";
    }

    private String Code = null;

    public void setCode(String value) {
        this.Code = value;
    }

    public String getCode() {
        // getAbsoluteCodeId returns the literal "47" without reading this field, so a code set at
        // runtime does not reach that method.
        return this.Code != null ? this.Code : "47";
    }

    private String Name = null;

    public void setName(String value) {
        this.Name = value;
    }

    public String getName() {
        return this.Name != null ? this.Name : "新津教育";
    }

    @Override
    public boolean isElectiveAvailable() {
        return true;
    }

    @Override
    public boolean isMessageAvailable() {
        return true;
    }

    public boolean isMobileVisible() {
        return true;
    }

    @Override
    public int getAnonymousFragmentId() {
        return R.string.fragment_education;
    }

    @Override
    public boolean isUsernameChangeable() {
        return true;
    }

    /**
     * The list is kept by reference with no copy, so changes the caller makes afterwards are
     * visible to getHomePageItems.
     */
    private List<JSONullableObject> menuList = null;

    @Override
    public int getIndexLogoId() {
        // The index and login logo ids are both 0, matching the false results of
        // isIndexLogoVisible and isLoginLogoVisible.
        return 0;
    }

    @Override
    public int getLoginLogoId() {
        return 0;
    }

    public boolean isPushAvailable() {
        return true;
    }

    public boolean isLoginLogoVisible() {
        return false;
    }

    public boolean isIndexLogoVisible() {
        return false;
    }

    public boolean isMessageTeacherAvailable() {
        return true;
    }

    public boolean isMessageParentsAvailable() {
        return true;
    }

    public boolean isAgreementVisible() {
        return false;
    }

    public boolean isCopyrightVisible() {
        return true;
    }

    public boolean isMobileTeacherVisible() {
        return true;
    }

    public boolean isMobileParentsVisible() {
        return true;
    }

    @Override
    public String getWebsiteUrl() {
        // No website address is given, so a caller gets null here and has to handle it.
        return null;
    }

    public void setHomePageItems(List<JSONullableObject> value) {
        this.menuList = value;
    }

    @Override
    public List<JSONullableObject> getHomePageItems() {
        return this.menuList;
    }

    @Override
    public String getAbsoluteCodeId() {
        return "47";
    }

}
