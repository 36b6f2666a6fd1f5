package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Wire message: one malfunction report. Tags 1 to 5 follow Hybrid.
 */
public final class Malfunction extends Message {

    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final Integer DEFAULT_TYPE = 0;
    public static final String DEFAULT_CATEGORY = "";
    public static final String DEFAULT_MESSAGE = "";
    public static final String DEFAULT_BACKTRACE = "";
    public static final String DEFAULT_TARGET = "";
    public static final Integer DEFAULT_REPEATED = 0;
    public static final List<MapFieldEntry> DEFAULT_EXTRA_DATA = Collections.emptyList();
    public static final Integer DEFAULT_REALTIME = 0;
    private static final long serialVersionUID = 0L;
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
    @ProtoField(tag = 6, type = Datatype.INT32)
    public final Integer type;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String category;
    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String message;
    @ProtoField(tag = 9, type = Datatype.STRING)
    public final String backtrace;
    @ProtoField(tag = 10, type = Datatype.STRING)
    public final String target;
    @ProtoField(tag = 11, type = Datatype.UINT32)
    public final Integer repeated;
    @ProtoField(tag = 12, label = Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> extra_data;
    @ProtoField(tag = 13, type = Datatype.UINT32)
    public final Integer realtime;

    private Malfunction(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.type, builder.category, builder.message, builder.backtrace, builder.target, builder.repeated, builder.extra_data, builder.realtime);
        setBuilder(builder);
    }

    public Malfunction(Long sequence, Long ts, Long sid, Long pvid, String page, Integer type, String category, String message, String backtrace, String target, Integer repeated, List<MapFieldEntry> extra_data, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.type = type;
        this.category = category;
        this.message = message;
        this.backtrace = backtrace;
        this.target = target;
        this.repeated = repeated;
        this.extra_data = immutableCopyOf(extra_data);
        this.realtime = realtime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Malfunction)) return false;
        Malfunction o = (Malfunction) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(type, o.type)
                && equals(category, o.category)
                && equals(message, o.message)
                && equals(backtrace, o.backtrace)
                && equals(target, o.target)
                && equals(repeated, o.repeated)
                && equals(extra_data, o.extra_data)
                && equals(realtime, o.realtime);
    }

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
            result = result * 37 + (category != null ? category.hashCode() : 0);
            result = result * 37 + (message != null ? message.hashCode() : 0);
            result = result * 37 + (backtrace != null ? backtrace.hashCode() : 0);
            result = result * 37 + (target != null ? target.hashCode() : 0);
            result = result * 37 + (repeated != null ? repeated.hashCode() : 0);
            result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Malfunction> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public Integer type;
        public String category;
        public String message;
        public String backtrace;
        public String target;
        public Integer repeated;
        public List<MapFieldEntry> extra_data;
        public Integer realtime;

        public Builder() {
        }

        public Builder(Malfunction message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.type = message.type;
            this.category = message.category;
            this.message = message.message;
            this.backtrace = message.backtrace;
            this.target = message.target;
            this.repeated = message.repeated;
            this.extra_data = copyOf(message.extra_data);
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

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder backtrace(String backtrace) {
            this.backtrace = backtrace;
            return this;
        }

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public Builder repeated(Integer repeated) {
            this.repeated = repeated;
            return this;
        }

        public Builder extra_data(List<MapFieldEntry> extra_data) {
            this.extra_data = checkForNulls(extra_data);
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        public Malfunction build() {
            return new Malfunction(this);
        }
    }
}
