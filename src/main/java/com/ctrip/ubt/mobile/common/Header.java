/*
 * Serializable message header holding a type string, a version string and a list of common values;
 * it is compared and hashed by all three.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Header implements Serializable {
    private static final long serialVersionUID = 3951824078127639173L;

    private String type;

    private String version;

    private List<Object> common;

    public Header(String type, String version) {
        this.type = type;
        this.version = version;
        this.common = new ArrayList<Object>();
    }

    /**
     * Leaves common null, so setCommon must be called before addCommon, hashCode or equals.
     */
    public Header() {
    }

    public void addCommon(Object object) {
        this.common.add(object);
    }

    @Override 
    public boolean equals(Object object) {
        // A header whose type or version is null equals no header, not even itself.
        if (object != null && object instanceof Header) {
            Header header = (Header) object;
            return type != null
                    && type.equals(header.type)
                    && version != null
                    && version.equals(header.version)
                    && common.equals(header.common);
        }

        return false;
    }

    /**
     * @return the common
     */
    public List<Object> getCommon() {
        return common;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    @Override 
    public int hashCode() {
        // Hashes the joined text of type, version and the list's toString, so equal headers give
        // the same text and the same hash. A null type or version is appended as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(type).append(version).append(common.toString());

        return sb.toString().hashCode();
    }

    public void setCommon(List<Object> common) {
        this.common = common;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
