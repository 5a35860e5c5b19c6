/*
 * Base for the data objects: each holds an integer id, either given or drawn from a static
 * counter, and can be observed, serialized and sorted.
 */
package com.jalralin.mannschaftskasse.abstracts;

import java.io.Serializable;
import java.util.Observable;

public abstract class ADataObject<T> extends Observable implements Serializable, Comparable<T> {

	private static final long serialVersionUID = -6673378889757032570L;
	private static int ID_COUNTER = 0;
	
	private int mId;
	
	public ADataObject(int _id) {
		mId = _id;
	}
	
	public ADataObject() {
		mId = ID_COUNTER++;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setId(int _id) {
		mId = _id;
	}
}
