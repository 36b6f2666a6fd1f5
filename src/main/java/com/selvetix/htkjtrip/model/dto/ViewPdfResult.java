/*
 * Serializable result carrying a single message string, set through the constructor or setMessage
 * and null by default.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

public class ViewPdfResult implements Serializable{

    private String message;

    public ViewPdfResult(String message){
        this.message = message;
    }

    public ViewPdfResult(){

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String Message) {
        this.message = Message;
    }
}
