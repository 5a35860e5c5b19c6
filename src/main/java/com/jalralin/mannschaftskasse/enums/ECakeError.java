/*
 * Maps integer error ids to named error constants, falling back to UNKNOWN_ERROR.
 */
package com.jalralin.mannschaftskasse.enums;

public enum ECakeError {
	// OWN
	UNKNOWN_ERROR(-9999),
	// from Server
	WRONG_PASSWORD(-2),
	INVALID_USER(-1),
	MISSING_PARAMETER(0),
	NO_PERMISSION(1),
	DUPLICATE_ENTRY(2), // entry already exists
	DUPLICATE_EMAIL(3);

    public final int mErrorId;

    private ECakeError(int _errorId) {
        mErrorId = _errorId;
    }

    /**
     * Searches values() in order and returns the first match. For example, 3 yields
     * DUPLICATE_EMAIL, and 7 matches nothing, so it yields UNKNOWN_ERROR.
     */
    public static ECakeError FromInt(int _i) {
        ECakeError result = UNKNOWN_ERROR;

        for(ECakeError e : ECakeError.values()) {
            if(e.mErrorId == _i) {
                result = e;
                break;
            }
        }

        return result;
    }
}
