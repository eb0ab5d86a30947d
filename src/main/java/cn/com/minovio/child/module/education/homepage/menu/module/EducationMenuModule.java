/*
 * Holds a menu entry's id, icon URL, name and child flag, with no accessors.
 */
package cn.com.minovio.child.module.education.homepage.menu.module;

@SuppressWarnings("unused")
public class EducationMenuModule {
    private String id;
    private String iconUrl;
    private String name;
    private boolean hasChild;
}
