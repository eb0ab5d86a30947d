/*
 * Declares what one education department configures for the app: which logos, screens and features
 * are shown or enabled, which server addresses it uses, and its code, name and region. The getters
 * split into visibility and availability flags, address getters, and a few mutable fields, so an
 * implementer is partly fixed configuration and partly state set at run time.
 */
package cn.com.minovio.child.education;

import cn.com.minovio.child.JSONullableObject;

import java.util.List;

/**
 * 教育部门
 */
public interface Education {

    /**
     * Level constants for a region; nothing here ties them to getRegionLevel, so implementers
     * decide which one they return.
     */
    public static final int PROVINCE = 1;
    public static final int CITY = 2;
    public static final int COUNTY = 3;

    public int getIndexLogoId();

    public boolean isIndexLogoVisible();

    public int getLoginLogoId();

    public boolean isLoginLogoVisible();

    public int getAnonymousFragmentId();

    public boolean isHeadEnable();

    public boolean isUsernameChangeable();

    public boolean isAgreementVisible();

    public boolean isCopyrightVisible();

    public boolean isMobileVisible();

    public boolean isMobileTeacherVisible();

    public boolean isMobileParentsVisible();

    public boolean isMessageAvailable();

    public boolean isMessageParentsAvailable();

    public boolean isMessageTeacherAvailable();

    public boolean isPushAvailable();

    public boolean isElectiveAvailable();

    public String getRootUrl();

    public String getRestUrl();

    public String getFileUrl();

    public String getEducationRootUrl();

    public String getEducationRestUrl();

    public String getEducationFileUrl();

    public String getCopyrightUrl();

    public String getAgreementUrl();

    public String getInstallQrcodeUrl();

    public String getInstallUrl();

    public String getServiceUrl();

    public String getUcloud();

    /**
     * Home page items can be both read and replaced, so an implementer must keep them as
     * changeable state rather than fixed values.
     */
    public List<JSONullableObject> getHomePageItems();

    public void setHomePageItems(List<JSONullableObject> homePageItems);

    /**
     * Code, name, region code and region name have setters, while region level and absolute code
     * id are read-only.
     */
    public String getCode();

    public void setCode(String code);

    public String getName();

    public void setName(String name);

    public int getRegionLevel();

    public String getAbsoluteCodeId();

    public String getRegionCode();

    public void setRegionCode(String regionCode);

    public String getRegionName();

    public void setRegionName(String regionName);

    public String getWebsiteUrl();

}
