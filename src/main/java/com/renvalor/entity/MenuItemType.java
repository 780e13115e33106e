/*
 * Supplies a menu entry's label, modal flag and id to MenuItem.
 */
package com.renvalor.entity;

public interface MenuItemType {

    String uiText();
    boolean isModal();
    String menuId();
}
