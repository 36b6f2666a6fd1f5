package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The values of one record in the order its type defines, plus the record's message id.
 */
public class Body implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<Object> data = new ArrayList<Object>();
    private long id;

    public Body() {
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public void addData(Object object) {
        this.data.add(object);
    }

    public List<Object> getData() {
        return data;
    }

    public void setID(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }
}
