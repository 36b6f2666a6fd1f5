/*
 * Holds one contact. Equality and hashing use the number alone, so two entries with the same
 * number count as one in a set. toString joins name, number and email with a "♀" separator.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.text.TextUtils;

/**
 * 联系人bean
 */

public class ContactBean {


    private String id;
    private String name;
    private String number;
    private String sortKey = "";
    private String email;
    public ContactBean() {

    }

    /**
     * A null email is replaced with an empty string on first read, so callers never see null.
     */
    public String getEmail() {
        if (email == null) {
            email = "";
        }
        return email;
    }
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        if (name==null){
            name = "";
        }
        this.name = name;
    }

    /**
     * Null becomes an empty string; a number that was never set stays null.
     */
    public void setNumber(String number) {
        if (number==null){
            number = "";
        }
        this.number = number;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares numbers only, with TextUtils.equals treating two nulls as equal. This matches
        // hashCode, which is 0 for a null number.
        return obj instanceof ContactBean && TextUtils.equals(((ContactBean) obj).getNumber(), this.number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (name==null){
            name = "";
        }
        if (number==null){
            number = "";
        }
        if (email == null) {
            email = "";
        }
       // Nulls were replaced with empty strings above, so name "A", number "1" and no email give
       // "A♀1♀".
       return  sb.append(name + "♀").append(number + "♀").append(email).toString();
    }
}
