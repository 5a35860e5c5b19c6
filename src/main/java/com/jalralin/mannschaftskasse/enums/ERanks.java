package com.jalralin.mannschaftskasse.enums;

public enum ERanks {
	UNRANKED, ADMIN, MEMBER, TREASURER;

    public int compareRank(ERanks _other) {
        int result = -1;

        if(_other == this) {
            result = 0;
        } else if(this == ADMIN) {
            // admin is always higher rank
            result = -1;
        } else if(this == UNRANKED) {
            // unranked is always lower rank
            result = 1;
        } else if(this == MEMBER) {
            // member is lower rank than all but unranked
            result = _other == UNRANKED ? -1 : 1;
        } else if(this == TREASURER && _other == ADMIN) {
            // treasurer lower rank than admin
            result = 1;
        } else {
            // treasurer higher rank than member/unranked
            result = -1;
        }

        return result;
    }
}
