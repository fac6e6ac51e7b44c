package com.norvenia.photo.opeapi.exceptions;

public class BadImage extends Exception {
	public String uri;

	public BadImage(String msg) {
		super(msg);
	}

	/**
	 * Возвращает строку с URL, указанным в запросе
	 */
	public String toString() {
		return "'" + uri + "' " + super.toString();
	}
}
