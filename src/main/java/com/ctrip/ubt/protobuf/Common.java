/*
 * Immutable Wire protobuf message with three string identifiers and two repeated lists of
 * MapFieldEntry, tags 1 to 5. Instances come from the public constructor or from Builder.build,
 * which funnels through the private constructor. List fields are stored as immutable copies, and
 * equality and hashing cover all five fields.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Common extends Message {

    public static final String DEFAULT_APPID = "";
    public static final String DEFAULT_VID = "";
    public static final String DEFAULT_CID = "";
    public static final List<MapFieldEntry> DEFAULT_AGENT = Collections.emptyList();
    public static final List<MapFieldEntry> DEFAULT_CUSTVARS = Collections.emptyList();
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String appid;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String vid;
    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String cid;
    @ProtoField(tag = 4, label = Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> agent;
    @ProtoField(tag = 5, label = Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> custvars;

    /**
     * Used by build(); copies the builder's fields through the public constructor, then hands the
     * builder to the Message base via setBuilder.
     */
    private Common(Builder builder) {
        this(builder.appid, builder.vid, builder.cid, builder.agent, builder.custvars);
        setBuilder(builder);
    }

    public Common(String appid, String vid, String cid, List<MapFieldEntry> agent, List<MapFieldEntry> custvars) {
        this.appid = appid;
        this.vid = vid;
        this.cid = cid;
        // Lists go through immutableCopyOf, so the message holds an unmodifiable copy rather than
        // the caller's list.
        this.agent = immutableCopyOf(agent);
        this.custvars = immutableCopyOf(custvars);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Common)) return false;
        Common o = (Common) other;
        return equals(appid, o.appid)
                && equals(vid, o.vid)
                && equals(cid, o.cid)
                && equals(agent, o.agent)
                && equals(custvars, o.custvars);
    }

    /**
     * Computed once and cached in the inherited hashCode field, with 0 meaning not yet computed;
     * each step multiplies the running value by 37, with null strings adding 0 and null lists
     * adding 1.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = appid != null ? appid.hashCode() : 0;
            result = result * 37 + (vid != null ? vid.hashCode() : 0);
            result = result * 37 + (cid != null ? cid.hashCode() : 0);
            result = result * 37 + (agent != null ? agent.hashCode() : 1);
            result = result * 37 + (custvars != null ? custvars.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder whose public fields may be set directly or through the chaining setters;
     * build() makes a message from whatever is set, nulls included.
     */
    public static final class Builder extends Message.Builder<Common> {

        public String appid;
        public String vid;
        public String cid;
        public List<MapFieldEntry> agent;
        public List<MapFieldEntry> custvars;

        public Builder() {
        }

        /**
         * Copies a message's fields, with the lists copied so later edits to the builder do not
         * reach the message; a null message leaves every field unset here.
         */
        public Builder(Common message) {
            super(message);
            if (message == null) return;
            this.appid = message.appid;
            this.vid = message.vid;
            this.cid = message.cid;
            this.agent = copyOf(message.agent);
            this.custvars = copyOf(message.custvars);
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        /**
         * checkForNulls rejects a list that contains null elements before it is stored.
         */
        public Builder agent(List<MapFieldEntry> agent) {
            this.agent = checkForNulls(agent);
            return this;
        }

        public Builder custvars(List<MapFieldEntry> custvars) {
            this.custvars = checkForNulls(custvars);
            return this;
        }

        public Common build() {
            return new Common(this);
        }
    }
}
