package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Wire message: one monitor value, laid out like UserMetric. Tags 1 to 5 follow Hybrid.
 */
public final class Monitor extends Message {

    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final String DEFAULT_METRIC_NAME = "";
    public static final Double DEFAULT_METRIC_VALUE = 0D;
    public static final List<MapFieldEntry> DEFAULT_TAGS = Collections.emptyList();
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
    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String metric_name;
    @ProtoField(tag = 7, type = Datatype.DOUBLE)
    public final Double metric_value;
    @ProtoField(tag = 8, label = Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> tags;
    @ProtoField(tag = 9, type = Datatype.UINT32)
    public final Integer realtime;

    private Monitor(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.metric_name, builder.metric_value, builder.tags, builder.realtime);
        setBuilder(builder);
    }

    public Monitor(Long sequence, Long ts, Long sid, Long pvid, String page, String metric_name, Double metric_value, List<MapFieldEntry> tags, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.metric_name = metric_name;
        this.metric_value = metric_value;
        this.tags = immutableCopyOf(tags);
        this.realtime = realtime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Monitor)) return false;
        Monitor o = (Monitor) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(metric_name, o.metric_name)
                && equals(metric_value, o.metric_value)
                && equals(tags, o.tags)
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
            result = result * 37 + (metric_name != null ? metric_name.hashCode() : 0);
            result = result * 37 + (metric_value != null ? metric_value.hashCode() : 0);
            result = result * 37 + (tags != null ? tags.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Monitor> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public String metric_name;
        public Double metric_value;
        public List<MapFieldEntry> tags;
        public Integer realtime;

        public Builder() {
        }

        public Builder(Monitor message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.metric_name = message.metric_name;
            this.metric_value = message.metric_value;
            this.tags = copyOf(message.tags);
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

        public Builder metric_name(String metric_name) {
            this.metric_name = metric_name;
            return this;
        }

        public Builder metric_value(Double metric_value) {
            this.metric_value = metric_value;
            return this;
        }

        public Builder tags(List<MapFieldEntry> tags) {
            this.tags = checkForNulls(tags);
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        public Monitor build() {
            return new Monitor(this);
        }
    }
}
