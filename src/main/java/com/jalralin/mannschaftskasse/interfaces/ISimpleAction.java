/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.jalralin.mannschaftskasse.interfaces;

public interface ISimpleAction {
	
	public void Do();
}
