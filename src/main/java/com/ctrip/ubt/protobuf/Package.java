package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Wire message: what one upload carries, one SubPack per queued message.
 */
public final class Package extends Message {

    public static final List<SubPack> DEFAULT_PART = Collections.emptyList();
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, label = Label.REPEATED, messageType = SubPack.class)
    public final List<SubPack> part;

    private Package(Builder builder) {
        this(builder.part);
        setBuilder(builder);
    }

    public Package(List<SubPack> part) {
        this.part = immutableCopyOf(part);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Package)) return false;
        Package o = (Package) other;
        return equals(part, o.part);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = part != null ? part.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Package> {

        public List<SubPack> part;

        public Builder() {
        }

        public Builder(Package message) {
            super(message);
            if (message == null) return;
            this.part = copyOf(message.part);
        }

        public Builder part(List<SubPack> part) {
            this.part = checkForNulls(part);
            return this;
        }

        public Package build() {
            return new Package(this);
        }
    }

    /**
     * One message's records with their common block. A list's tag is the UBTDataType ordinal plus 2
     * (privateTrace is 9).
     */
    public static final class SubPack extends Message {

        public static final List<PageView> DEFAULT_PV = Collections.emptyList();
        public static final List<UserAction> DEFAULT_ACTION = Collections.emptyList();
        public static final List<UserMetric> DEFAULT_METRIC = Collections.emptyList();
        public static final List<UserTrace> DEFAULT_TRACE = Collections.emptyList();
        public static final List<Monitor> DEFAULT_MONITOR = Collections.emptyList();
        public static final List<Hybrid> DEFAULT_HYBRID = Collections.emptyList();
        public static final List<Malfunction> DEFAULT_MALFUNCTION = Collections.emptyList();
        public static final List<UserTrace> DEFAULT_PRIVATETRACE = Collections.emptyList();
        private static final long serialVersionUID = 0L;
        @ProtoField(tag = 1)
        public final Common common;
        @ProtoField(tag = 2, label = Label.REPEATED, messageType = PageView.class)
        public final List<PageView> pv;
        @ProtoField(tag = 3, label = Label.REPEATED, messageType = UserAction.class)
        public final List<UserAction> action;
        @ProtoField(tag = 4, label = Label.REPEATED, messageType = UserMetric.class)
        public final List<UserMetric> metric;
        @ProtoField(tag = 5, label = Label.REPEATED, messageType = UserTrace.class)
        public final List<UserTrace> trace;
        @ProtoField(tag = 6, label = Label.REPEATED, messageType = Monitor.class)
        public final List<Monitor> monitor;
        @ProtoField(tag = 7, label = Label.REPEATED, messageType = Hybrid.class)
        public final List<Hybrid> hybrid;
        @ProtoField(tag = 8, label = Label.REPEATED, messageType = Malfunction.class)
        public final List<Malfunction> malfunction;
        @ProtoField(tag = 9, label = Label.REPEATED, messageType = UserTrace.class)
        public final List<UserTrace> privateTrace;

        private SubPack(Builder builder) {
            this(builder.common, builder.pv, builder.action, builder.metric, builder.trace, builder.monitor, builder.hybrid, builder.malfunction, builder.privateTrace);
            setBuilder(builder);
        }

        public SubPack(Common common, List<PageView> pv, List<UserAction> action, List<UserMetric> metric, List<UserTrace> trace, List<Monitor> monitor, List<Hybrid> hybrid, List<Malfunction> malfunction, List<UserTrace> privateTrace) {
            this.common = common;
            this.pv = immutableCopyOf(pv);
            this.action = immutableCopyOf(action);
            this.metric = immutableCopyOf(metric);
            this.trace = immutableCopyOf(trace);
            this.monitor = immutableCopyOf(monitor);
            this.hybrid = immutableCopyOf(hybrid);
            this.malfunction = immutableCopyOf(malfunction);
            this.privateTrace = immutableCopyOf(privateTrace);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof SubPack)) return false;
            SubPack o = (SubPack) other;
            return equals(common, o.common)
                    && equals(pv, o.pv)
                    && equals(action, o.action)
                    && equals(metric, o.metric)
                    && equals(trace, o.trace)
                    && equals(monitor, o.monitor)
                    && equals(hybrid, o.hybrid)
                    && equals(malfunction, o.malfunction)
                    && equals(privateTrace, o.privateTrace);
        }

        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = common != null ? common.hashCode() : 0;
                result = result * 37 + (pv != null ? pv.hashCode() : 1);
                result = result * 37 + (action != null ? action.hashCode() : 1);
                result = result * 37 + (metric != null ? metric.hashCode() : 1);
                result = result * 37 + (trace != null ? trace.hashCode() : 1);
                result = result * 37 + (monitor != null ? monitor.hashCode() : 1);
                result = result * 37 + (hybrid != null ? hybrid.hashCode() : 1);
                result = result * 37 + (malfunction != null ? malfunction.hashCode() : 1);
                result = result * 37 + (privateTrace != null ? privateTrace.hashCode() : 1);
                hashCode = result;
            }
            return result;
        }

        public static final class Builder extends Message.Builder<SubPack> {

            public Common common;
            public List<PageView> pv;
            public List<UserAction> action;
            public List<UserMetric> metric;
            public List<UserTrace> trace;
            public List<Monitor> monitor;
            public List<Hybrid> hybrid;
            public List<Malfunction> malfunction;
            public List<UserTrace> privateTrace;

            public Builder() {
            }

            public Builder(SubPack message) {
                super(message);
                if (message == null) return;
                this.common = message.common;
                this.pv = copyOf(message.pv);
                this.action = copyOf(message.action);
                this.metric = copyOf(message.metric);
                this.trace = copyOf(message.trace);
                this.monitor = copyOf(message.monitor);
                this.hybrid = copyOf(message.hybrid);
                this.malfunction = copyOf(message.malfunction);
                this.privateTrace = copyOf(message.privateTrace);
            }

            public Builder common(Common common) {
                this.common = common;
                return this;
            }

            public Builder pv(List<PageView> pv) {
                this.pv = checkForNulls(pv);
                return this;
            }

            public Builder action(List<UserAction> action) {
                this.action = checkForNulls(action);
                return this;
            }

            public Builder metric(List<UserMetric> metric) {
                this.metric = checkForNulls(metric);
                return this;
            }

            public Builder trace(List<UserTrace> trace) {
                this.trace = checkForNulls(trace);
                return this;
            }

            public Builder monitor(List<Monitor> monitor) {
                this.monitor = checkForNulls(monitor);
                return this;
            }

            public Builder hybrid(List<Hybrid> hybrid) {
                this.hybrid = checkForNulls(hybrid);
                return this;
            }

            public Builder malfunction(List<Malfunction> malfunction) {
                this.malfunction = checkForNulls(malfunction);
                return this;
            }

            public Builder privateTrace(List<UserTrace> privateTrace) {
                this.privateTrace = checkForNulls(privateTrace);
                return this;
            }

            public SubPack build() {
                return new SubPack(this);
            }
        }
    }
}
