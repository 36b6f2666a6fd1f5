package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Business.system_contacts answer: {"name","phoneNumbers":[...]}.
 */
public class Contact implements Serializable {
    private String name;
    private ArrayList<String> phoneNumbers;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
