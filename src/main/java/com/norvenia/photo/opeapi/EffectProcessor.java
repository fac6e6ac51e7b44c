/*
 * Asks the effects server for one template applied to an image and turns its answer into a result
 * Uri or a typed exception. The image, template and size go URL-encoded in a GET query. A 200 body
 * is parsed as the result Uri; any other status is matched on its trimmed body word.
 */
package com.norvenia.photo.opeapi;

import android.net.Uri;

import com.norvenia.photo.opeapi.exceptions.BadImage;
import com.norvenia.photo.opeapi.exceptions.ImageIsTooLarge;
import com.norvenia.photo.opeapi.exceptions.ImageUrlNotFound;
import com.norvenia.photo.opeapi.exceptions.InvalidRectangle;
import com.norvenia.photo.opeapi.exceptions.NoFace;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asks the effects server to apply one template to an uploaded image. The server answers 200 with
 * the result's URL as text, or a 4xx status with one error word: url_not_found, bad_image,
 * too_large, no_face or invalid_rectangle.
 */
public class EffectProcessor {

	/**
	 * SneakyThrows lets the IOException from the request, or from an unknown answer word, leave
	 * without being declared.
	 */
	@SneakyThrows
	public static Uri process(Uri image, String template, int size)
			throws BadImage, NoFace, InvalidRectangle {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet("https://effects-host.example/effects/apply?image="
				+ Uri.encode(image.toString()) + "&template=" + Uri.encode(template)
				+ "&size=" + size);

		try {
			HttpResponse response = httpClient.execute(get);
			String answer = EntityUtils.toString(response.getEntity()).trim();
			if (response.getStatusLine().getStatusCode() == 200) {
				return Uri.parse(answer);
			}
			// Image-level failures share the BadImage type, and the image's Uri is attached to
			// them before they are thrown.
			BadImage bad;
			if ("no_face".equals(answer)) {
				throw new NoFace(template);
			} else if ("invalid_rectangle".equals(answer)) {
				throw new InvalidRectangle("size " + size);
			} else if ("url_not_found".equals(answer)) {
				bad = new ImageUrlNotFound(answer);
			} else if ("too_large".equals(answer)) {
				bad = new ImageIsTooLarge(answer);
			} else if ("bad_image".equals(answer)) {
				bad = new BadImage(answer);
			} else {
				throw new IOException("effects server: " + response.getStatusLine() + " " + answer);
			}
			bad.uri = image.toString();
			throw bad;
		} finally {
			// Abort releases the connection on every path, including after a successful parse.
			get.abort();
		}
	}

}
