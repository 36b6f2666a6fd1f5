package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Wire message: one TCP frame's payload, a header and the encrypted package bytes.
 */
public final class MobData extends Message {

    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final Header header;
    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString data;

    private MobData(Builder builder) {
        this(builder.header, builder.data);
        setBuilder(builder);
    }

    public MobData(Header header, ByteString data) {
        this.header = header;
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MobData)) return false;
        MobData o = (MobData) other;
        return equals(header, o.header)
                && equals(data, o.data);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = header != null ? header.hashCode() : 0;
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MobData> {

        public Header header;
        public ByteString data;

        public Builder() {
        }

        public Builder(MobData message) {
            super(message);
            if (message == null) return;
            this.header = message.header;
            this.data = message.data;
        }

        public Builder header(Header header) {
            this.header = header;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        public MobData build() {
            return new MobData(this);
        }
    }

    /**
     * type 2 marks a gzip-compressed, AES-encrypted Package in data.
     */
    public static final class Header extends Message {

        public static final Integer DEFAULT_TYPE = 0;
        public static final Long DEFAULT_SERIALNO = 0L;
        public static final String DEFAULT_VID = "";
        public static final Long DEFAULT_SENDTS = 0L;
        private static final long serialVersionUID = 0L;
        @ProtoField(tag = 1, type = Datatype.UINT32)
        public final Integer type;
        @ProtoField(tag = 2, type = Datatype.UINT64)
        public final Long serialno;
        @ProtoField(tag = 3, type = Datatype.STRING)
        public final String vid;
        @ProtoField(tag = 4, type = Datatype.UINT64)
        public final Long sendts;

        private Header(Builder builder) {
            this(builder.type, builder.serialno, builder.vid, builder.sendts);
            setBuilder(builder);
        }

        public Header(Integer type, Long serialno, String vid, Long sendts) {
            this.type = type;
            this.serialno = serialno;
            this.vid = vid;
            this.sendts = sendts;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Header)) return false;
            Header o = (Header) other;
            return equals(type, o.type)
                    && equals(serialno, o.serialno)
                    && equals(vid, o.vid)
                    && equals(sendts, o.sendts);
        }

        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = type != null ? type.hashCode() : 0;
                result = result * 37 + (serialno != null ? serialno.hashCode() : 0);
                result = result * 37 + (vid != null ? vid.hashCode() : 0);
                result = result * 37 + (sendts != null ? sendts.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        public static final class Builder extends Message.Builder<Header> {

            public Integer type;
            public Long serialno;
            public String vid;
            public Long sendts;

            public Builder() {
            }

            public Builder(Header message) {
                super(message);
                if (message == null) return;
                this.type = message.type;
                this.serialno = message.serialno;
                this.vid = message.vid;
                this.sendts = message.sendts;
            }

            public Builder type(Integer type) {
                this.type = type;
                return this;
            }

            public Builder serialno(Long serialno) {
                this.serialno = serialno;
                return this;
            }

            public Builder vid(String vid) {
                this.vid = vid;
                return this;
            }

            public Builder sendts(Long sendts) {
                this.sendts = sendts;
                return this;
            }

            public Header build() {
                return new Header(this);
            }
        }
    }
}
