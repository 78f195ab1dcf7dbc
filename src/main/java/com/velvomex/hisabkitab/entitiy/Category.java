package com.velvomex.hisabkitab.entitiy;

import android.content.Context;

import com.velvomex.hisabkitab.R;

/**
 * An income or expense category. icon holds a drawable id as stored at the time; iconName is the
 * drawable's entry name, which stays valid across builds.
 */
public class Category {
    private int id;
    private String name;
    private int icon;
    private String iconName;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Resolves iconName to the drawable id of this build, since stored ids change between builds.
     * An unknown or missing name gives ic_add_icon.
     */
    public int getIconResource(Context context) {
        int resId = iconName == null ? 0
                : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return resId != 0 ? resId : R.drawable.ic_add_icon;
    }
}
