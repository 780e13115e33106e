/*
 * Holds one menu entry: a visibility flag, a target URL, a link-opening attribute string and an
 * optional child list that makes it a submenu. Its label, modal flag and id come from the attached
 * MenuItemType, with a fallback for each when no type is set.
 */
package com.renvalor.entity;

import java.util.List;

public class MenuItem {

    private MenuItemType menuItemType;
    private boolean display;
    private String targetURL;

    private List<MenuItem> subMenu;
    private String newTab;

    /**
     * NONE is the empty fallback that uiText and menuId return for a null type, and it is the
     * other newTab value beside NEWTAB.
     */
    public static final String NONE  = "";
    public static final String NEWTAB = "target=\"_blank\""; // Opens link in new tab

    /**
     * Leaves subMenu null, so isSubMenu reports false for items built this way.
     */
    public MenuItem(MenuItemType menuItemType, boolean display, String targetURL, String newTab) {
        this(menuItemType, display, targetURL, null, newTab);
    }

    public MenuItem(MenuItemType menuItemType, boolean display, String targetURL, List<MenuItem> subMenu, String newTab) {
        this.display = display;
        this.menuItemType = menuItemType;
        this.targetURL = targetURL;
        this.subMenu = subMenu;
        this.newTab = newTab;
    }

    public boolean display() {
        return display;
    }

    public String targetURL() {
        return targetURL;
    }


    public String newTab() {
        return newTab;
    }

    public String uiText() {
        return menuItemType != null ? menuItemType.uiText() : NONE;
    }

    public boolean isModal() {
        // Boolean.FALSE unboxes to false when there is no type.
        return menuItemType != null ? menuItemType.isModal() : Boolean.FALSE;
    }

    public String menuId() {
        return menuItemType != null ? menuItemType.menuId() : NONE;
    }

    public List<MenuItem> subMenu() {
        return subMenu;
    }

    /**
     * Tests only for null, so an empty child list still counts as a submenu.
     */
    public boolean isSubMenu() {
        return subMenu != null;
    }

    public MenuItemType type() {
        return menuItemType;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public void setSubMenu(List<MenuItem> childMenuItems) {

        this.subMenu = childMenuItems;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setNewTab(String newTab) {
        this.newTab = newTab;
    }

    @Override
    public String toString() {

        // Unlike uiText, this yields null rather than NONE when the type is missing.
        return menuItemType != null ? menuItemType.uiText() : null;
    }

}
