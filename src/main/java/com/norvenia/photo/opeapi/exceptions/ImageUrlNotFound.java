package com.norvenia.photo.opeapi.exceptions;

public class ImageUrlNotFound extends com.norvenia.photo.opeapi.exceptions.BadImage {
	public ImageUrlNotFound(String msg) {
		super(msg);
	}
}
