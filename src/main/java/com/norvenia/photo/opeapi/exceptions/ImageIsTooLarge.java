package com.norvenia.photo.opeapi.exceptions;

public class ImageIsTooLarge extends com.norvenia.photo.opeapi.exceptions.BadImage {
	public ImageIsTooLarge(String msg) {
		super(msg);
	}
}
