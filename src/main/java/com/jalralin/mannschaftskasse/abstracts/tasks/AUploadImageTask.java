package com.jalralin.mannschaftskasse.abstracts.tasks;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Posts to MBaseURL + the relative url given to execute. With an image the body is multipart: the
 * url's parameters as text parts and the image as PNG file part "logo"; without an image it is the
 * plain form of AGetUrlContentTask. The answer is handled like in AGetUrlContentTask.
 */
public abstract class AUploadImageTask<T> extends AGetUrlContentTask<T> {

	private Bitmap mImage;

	public AUploadImageTask(Bitmap _image) {
		super(true);
		mImage = _image;
	}

	@Override
	protected HttpUriRequest createRequest(String _url) throws Exception {
		HttpPost httppost = (HttpPost) super.createRequest(MBaseURL + _url);

		if (mImage != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			mImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			MultipartEntityBuilder body = MultipartEntityBuilder.create();
			for (NameValuePair p : URLEncodedUtils.parse(httppost.getEntity())) {
				body.addTextBody(p.getName(), p.getValue(), ContentType.create("text/plain", "UTF-8"));
			}
			body.addBinaryBody("logo", stream.toByteArray(), ContentType.create("image/png"), "logo.png");
			httppost.setEntity(body.build());
		}

		return httppost;
	}
}
