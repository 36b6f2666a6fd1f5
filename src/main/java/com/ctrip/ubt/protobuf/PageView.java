package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Wire message: one page view. Tags 1 to 5 follow Hybrid; pvid and prevpvid may be -1.
 */
public final class PageView extends Message {

    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final Long DEFAULT_DURATION = 0L;
    public static final Long DEFAULT_PREVPVID = 0L;
    public static final String DEFAULT_PREVPAGE = "";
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
    @ProtoField(tag = 6, type = Datatype.UINT64)
    public final Long duration;
    @ProtoField(tag = 7, type = Datatype.UINT64)
    public final Long prevpvid;
    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String prevpage;
    @ProtoField(tag = 9, label = Label.REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> extra_data;
    @ProtoField(tag = 10, type = Datatype.UINT32)
    public final Integer realtime;

    private PageView(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.duration, builder.prevpvid, builder.prevpage, builder.extra_data, builder.realtime);
        setBuilder(builder);
    }

    public PageView(Long sequence, Long ts, Long sid, Long pvid, String page, Long duration, Long prevpvid, String prevpage, List<MapFieldEntry> extra_data, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.duration = duration;
        this.prevpvid = prevpvid;
        this.prevpage = prevpage;
        this.extra_data = immutableCopyOf(extra_data);
        this.realtime = realtime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PageView)) return false;
        PageView o = (PageView) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(duration, o.duration)
                && equals(prevpvid, o.prevpvid)
                && equals(prevpage, o.prevpage)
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
            result = result * 37 + (duration != null ? duration.hashCode() : 0);
            result = result * 37 + (prevpvid != null ? prevpvid.hashCode() : 0);
            result = result * 37 + (prevpage != null ? prevpage.hashCode() : 0);
            result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<PageView> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public Long duration;
        public Long prevpvid;
        public String prevpage;
        public List<MapFieldEntry> extra_data;
        public Integer realtime;

        public Builder() {
        }

        public Builder(PageView message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.duration = message.duration;
            this.prevpvid = message.prevpvid;
            this.prevpage = message.prevpage;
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

        public Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }

        public Builder prevpvid(Long prevpvid) {
            this.prevpvid = prevpvid;
            return this;
        }

        public Builder prevpage(String prevpage) {
            this.prevpage = prevpage;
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

        public PageView build() {
            return new PageView(this);
        }
    }
}
