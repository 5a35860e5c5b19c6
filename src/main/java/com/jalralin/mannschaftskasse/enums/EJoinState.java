/*
 * Three join answers: refuse, agree or maybe.
 */
package com.jalralin.mannschaftskasse.enums;

public enum EJoinState {
	REFUSE,
	AGREE,
	MAYBE;
}
