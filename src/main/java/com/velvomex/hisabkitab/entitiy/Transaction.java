/*
 * Carries one entry between DBHelper and the screens: fetchTransactionsMonthYearWise returns lists
 * of it, the forms fill it, and FragmentPieChart reads its outward amount and category id.
 */
package com.velvomex.hisabkitab.entitiy;

import java.io.Serializable;

/**
 * One entry of the Transact table. Amounts, date and ids are kept as text, as stored; the date is
 * d/M/yyyy as the date picker writes it.
 */
public class Transaction implements Serializable {
    private int id;
    private String accountId;
    private String date;
    /**
     * Each entry fills one side. The tests store income as inward with outward "0", and an expense
     * the other way round. FragmentPieChart parses outward with Float.parseFloat, so outward must
     * hold a number.
     */
    private String inward;
    private String outward;
    private String description;
    /**
     * EntryTest compares this with String.valueOf of a Category id.
     */
    private String categoryId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInward() {
        return inward;
    }

    public void setInward(String inward) {
        this.inward = inward;
    }

    public String getOutward() {
        return outward;
    }

    public void setOutward(String outward) {
        this.outward = outward;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
