/*
 * Single-method callback that receives one typed value, such as a selected item.
 */
package com.jalralin.mannschaftskasse.interfaces;

public interface IParamAction<T> {

	public void Do(T _t);
}
