/*
 * Three defrayal categories: ALL, PENALTIES and REWARDS.
 */
package com.jalralin.mannschaftskasse.enums;

public enum EDefrayals {
	ALL,
	PENALTIES,
	REWARDS;
}
