package com.norvenia.photo.opeapi;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageUploader {

	@SneakyThrows
	public static Uri upload(File source) {
		// A missing file fails here, before any connection is opened.
		if (!source.exists()) {
			throw new IOException("File does not exists "
					+ source.getPath());
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://upload-host.example/upload.php");

		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("image", new FileBody(source, "image/*"));

			post.setEntity(entity);

			HttpResponse response = httpClient.execute(post);
			return Uri.parse(EntityUtils.toString(response.getEntity()));
		} finally {
			post.abort();
		}
	}

}
