/*
 * Carries an outgoing Package along with the ids of the messages it was built from and a Flag that
 * starts as Delete.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Package;

import java.util.ArrayList;
import java.util.List;

public class UBTPackage {

	private List<Long> ids = new ArrayList<Long>();

	private Package ubtPackage = null;

	private Flag flag = Flag.Delete;
	
	public void addId(long id){
		if(ids != null){
			ids.add(id);
		}
	}
	
	public void clearIds(){
		if(ids != null){
			ids.clear();
		}
	}
	
	public Flag getFlag(){
		return flag;
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this package.
	 */
	public List<Long> getIds(){
		return ids;
	}
	
	public Package getPackage(){
		return ubtPackage;
	}
	
	public void setFlag(Flag f){
		flag = f;
	}
	
	public void setUbtPackage(Package p){
		ubtPackage = p;
	}
}
