/*
 * Holds one queued message: its type, numeric type id and version, plus priority, expiry and retry
 * count. Its payload is either UBTData or a protobuf SubPack, and it records the time it was
 * offered. compareTo orders messages by offer time, earliest first.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Package.SubPack;

public class Message implements Comparable<Message> {
  private long id;
  private String type;
  private String version;
  private UBTData ubtData;
  private int typeId;
  private int compress;
  private long expireTime;
  private int ext;
  /**
   * Marked transient, so serializers that honor the modifier skip it.
   */
  private transient long offerTime;
  private String remark;
  private int retry;
  private short priority;
  private SubPack subPack;

  /**
   * Leaves priority and offerTime at 0 and subPack null, so such a message sorts before any
   * message with a positive offer time.
   */
  public Message(String type, int typeId, String version) {
    this.type = type;
    this.version = version;
    this.typeId = typeId;
  }

  /**
   * Compares with < and == instead of subtracting, so a large gap between times cannot overflow.
   * Equal offer times give 0 even when other fields differ.
   */
  public int compareTo(Message msg) {
    final long d = this.getOfferTime();
    final long d2 = msg.getOfferTime();
    if (d < d2) {
      return -1;
    } else {
      return d == d2 ? 0 : 1;
    }
  }

  /**
   * id, expireTime, retry, compress, ext, remark and ubtData keep their zero or null defaults.
   */
  public Message(String type, int typeId, String version, short priority,
      long offerTime, SubPack subPack) {
    this.type = type;
    this.typeId = typeId;
    this.version = version;
    this.priority = priority;
    this.offerTime = offerTime;
    this.subPack = subPack;
  }

  /**
   * Every field starts at zero or null until a setter fills it.
   */
  public Message() {
  }

  public int getCompress() {
    return compress;
  }

  public long getExpireTime() {
    return expireTime;
  }

  public int getExt() {
    return ext;
  }

  public long getId() {
    return id;
  }

  public long getOfferTime() {
    return offerTime;
  }

  public short getPriority() {
    return priority;
  }

  public String getRemark() {
    return remark;
  }

  public int getRetry() {
    return retry;
  }

  public SubPack getSubPack() {
    return subPack;
  }

  public String getType() {
    return type;
  }

  public int getTypeId() {
    return typeId;
  }

  public UBTData getUbtData() {
    return ubtData;
  }

  public String getVersion() {
    return version;
  }

  public void setCompress(int compress) {
    this.compress = compress;
  }

  public void setExpireTime(long expireTime) {
    this.expireTime = expireTime;
  }

  public void setExt(int ext) {
    this.ext = ext;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setOfferTime(long offerTime) {
    this.offerTime = offerTime;
  }

  public void setPriority(short priority) {
    this.priority = priority;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setRetry(int retry) {
    this.retry = retry;
  }

  public void setSubPack(SubPack subPack) {
    this.subPack = subPack;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setTypeId(int typeId) {
    this.typeId = typeId;
  }

  public void setUbtData(UBTData ubtData) {
    this.ubtData = ubtData;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
