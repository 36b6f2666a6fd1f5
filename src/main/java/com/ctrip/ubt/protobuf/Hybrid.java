/*
 * Immutable Wire protobuf message with four unsigned 64-bit fields held in Long (tags 1 to 4),
 * four strings (tags 5 to 8) and an unsigned 32-bit field held in Integer (tag 9). Builder
 * collects the values, and build() passes them to the private constructor. equals compares every
 * field, and hashCode caches its result in the inherited field.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Hybrid extends Message {

    /**
     * Protobuf defaults: zero for numbers and empty string for text; the constructor does not
     * apply them, so unset fields stay null.
     */
    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_COMMON = "";
    public static final String DEFAULT_DATA = "";
    public static final Integer DEFAULT_REALTIME = 0;
    private static final long serialVersionUID = 0L;
    /**
     * UINT64 is held in a signed Long, so values above Long.MAX_VALUE appear negative in Java.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long sequence;
    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long ts;
    @ProtoField(tag = 3, type = Datatype.UINT64)
    public final Long sid;
    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long pvid;
    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String page;
    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String type;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String common;
    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String data;
    /**
     * UINT32 is held in a signed Integer, so values above Integer.MAX_VALUE appear negative.
     */
    @ProtoField(tag = 9, type = Datatype.UINT32)
    public final Integer realtime;

    /**
     * Used by build(); copies the builder's nine values in field order, then hands the builder to
     * the Message base via setBuilder.
     */
    private Hybrid(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.type, builder.common, builder.data, builder.realtime);
        setBuilder(builder);
    }

    /**
     * Stores values as given with no defaults or checks, so any field may be null.
     */
    public Hybrid(Long sequence, Long ts, Long sid, Long pvid, String page, String type, String common, String data, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.type = type;
        this.common = common;
        this.data = data;
        this.realtime = realtime;
    }

    /**
     * Compares field by field with Message's null-aware equals helper, so two messages with the
     * same null fields are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Hybrid)) return false;
        Hybrid o = (Hybrid) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(type, o.type)
                && equals(common, o.common)
                && equals(data, o.data)
                && equals(realtime, o.realtime);
    }

    /**
     * Cached in the inherited hashCode field, with 0 meaning not yet computed; each step
     * multiplies by 37 and adds the field hash, a null adding 0. With only sequence = 1L set, the
     * start value is 1 and eight multiplications give 37^8 = 3512479453921, which wraps in int
     * arithmetic to -803794207.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (common != null ? common.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder with public fields and chaining setters; setters store values as given,
     * including null, and build() may be called with any subset set.
     */
    public static final class Builder extends Message.Builder<Hybrid> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public String type;
        public String common;
        public String data;
        public Integer realtime;

        public Builder() {
        }

        /**
         * Copies every field from an existing message so it can be edited into a new one; with
         * null the fields stay unset here.
         */
        public Builder(Hybrid message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.type = message.type;
            this.common = message.common;
            this.data = message.data;
            this.realtime = message.realtime;
        }

        public Builder sequence(Long sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder pvid(Long pvid) {
            this.pvid = pvid;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder common(String common) {
            this.common = common;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        /**
         * Each call creates a new Hybrid from the current fields, so one builder can produce
         * several messages.
         */
        public Hybrid build() {
            return new Hybrid(this);
        }
    }
}
