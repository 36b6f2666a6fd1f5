/*
 * Pairs a Header, which carries type, version and common values, with a Body, which carries the
 * data list and id; the constructor creates both, so the add and set methods can hand their work
 * straight to them.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.List;

public class UBTData implements Serializable {

	private static final long serialVersionUID = 8684954330030395365L;
	private Header header;
	private Body body;

	/**
	 * Leaves the header's type and version null.
	 */
	public UBTData() {
		this(null, null);
	}

	public UBTData(String tType, String tVersion) {
		this.header = new Header(tType, tVersion);
		this.body = new Body();
	}

	public void setHeader(String tType, String tVersion) {
		this.header.setType(tType);
		this.header.setVersion(tVersion);
	}

	public void addBody(Object tObject) {
		this.body.addData(tObject);
	}

	public void addCommon(Object tObject) {
		this.header.addCommon(tObject);
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Header getHeader() {
		return this.header;
	}

	public void putBody(List<Object> tBodyList) {
		this.body.setData(tBodyList);
	}

	public Body getBody() {
		return this.body;
	}

	public void setBody(Body tBody) {
		this.body = tBody;
	}

	public void setID(long tId) {
		this.body.setID(tId);
	}
}
