/*
 * Tells ordinary list items apart from list headers.
 */
package com.jalralin.mannschaftskasse.enums;

public enum EListItemType {
	LIST_ITEM,
	LIST_HEADER;
}
