/*
 * Checked exception carrying only a message, independent of the BadImage hierarchy.
 */
package com.norvenia.photo.opeapi.exceptions;

public class NoFace extends Exception {
	public NoFace(String msg) {
		super(msg);
	}
}
