/*
 * Message-only BadImage subtype; callers may still set the inherited uri field.
 */
package com.norvenia.photo.opeapi.exceptions;

public class ImageUrlNotFound extends BadImage {
	public ImageUrlNotFound(String msg) {
		super(msg);
	}
}
