/*
 * Holds one entry of an industry-type choice: a name, the icon and iconSelected ints, and a check
 * flag. It is Serializable, so a list of these can be put into an Intent or Bundle.
 */
package com.fenbevia.model;

import java.io.Serializable;

public class IndustryTyepModel implements Serializable {

    private String name;
    private int icon, iconSelected;
    /**
     * A plain flag: whether one entry or several stay checked is left to the caller.
     */
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(int iconSelected) {
        this.iconSelected = iconSelected;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
