/*
 * Four membership states: member, invited, declined or deleted.
 */
package com.jalralin.mannschaftskasse.enums;

public enum EMembershipState {
	MEMBER,
	INVITED,
	DECLINED,
	DELETED;
}
