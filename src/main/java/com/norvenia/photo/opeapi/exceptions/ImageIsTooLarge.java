/*
 * BadImage subtype that passes only its message to the parent.
 */
package com.norvenia.photo.opeapi.exceptions;

public class ImageIsTooLarge extends BadImage {
	public ImageIsTooLarge(String msg) {
		super(msg);
	}
}
