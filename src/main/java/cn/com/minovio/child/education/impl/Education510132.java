/*
 * Describes a region at level 3 with a fully fixed identity, whereas the level-2 configurations
 * let their setters change identity. Its region code, region name, code and name come from
 * literals alone. The home-page menu is the only state that can change after construction. The
 * header is switched off here, while the messaging, push and mobile-visibility switches are on.
 */
package cn.com.minovio.child.education.impl;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;

import java.util.List;

public class Education510132 extends OfficialEducation {

    @Override
    public boolean isHeadEnable() {
        return false;
    }

    public String getMediaUrl() {
        return "http://weibo.com/u/2939662551?pids=Pl_Core_OwnerFeed__5";
    }

    public int getRegionLevel() {
        return 3;
    }

    /**
     * Returns the literal "510132" on every call, whatever was passed to setRegionCode earlier.
     */
    public String getRegionCode() {
        return "510132";
    }

    public String getRegionName() {
        return "新津";
    }

    public String getCode() {
        return "47";
    }

    public String getName() {
        return "新津教育";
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
     * Null until setHomePageItems runs, then holds the caller's list by reference with no copy.
     */
    private List<JSONullableObject> menuList = null;

    @Override
    public int getIndexLogoId() {
        // Both logo ids are 0, and both logo visibility flags below return false.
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
        // Returns null, so callers must not assume a website address exists.
        return null;
    }

    // Identity values are fixed; the setters ignore their input
    public void setName(String value) {
    }

    public void setCode(String value) {
    }

    public void setRegionCode(String value) {
    }

    public void setRegionName(String value) {
    }

    /**
     * This is the only setter that stores anything, so it is the only runtime change this
     * configuration accepts.
     */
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
