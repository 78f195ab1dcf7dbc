package com.velvomex.hisabkitab.entitiy;

/**
 * A saving account. Its id is the accountID row id that transactions refer to.
 */
public class Account {
    private int id;
    private String name;
    private boolean checked;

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

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
