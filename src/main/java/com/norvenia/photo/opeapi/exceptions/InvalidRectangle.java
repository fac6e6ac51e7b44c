/*
 * Checked exception carrying only a message, outside the BadImage hierarchy.
 */
package com.norvenia.photo.opeapi.exceptions;

public class InvalidRectangle extends Exception {
	public InvalidRectangle(String msg) {
		super(msg);
	}
}
