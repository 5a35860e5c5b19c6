package com.jalralin.mannschaftskasse.abstracts.tasks;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Posts an image as PNG body to MBaseURL + the relative url given to execute. Without an image
 * the request is sent without a body. The answer is handled like in AGetUrlContentTask.
 */
public abstract class AUploadImageTask<T> extends AGetUrlContentTask<T> {

	private Bitmap mImage;

	public AUploadImageTask(Bitmap _image) {
		super(true);
		mImage = _image;
	}

	@Override
	protected HttpUriRequest createRequest(String _url) throws Exception {
		HttpPost httppost = new HttpPost(MBaseURL + _url);

		if (mImage != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			mImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			ByteArrayEntity entity = new ByteArrayEntity(stream.toByteArray());
			entity.setContentType("image/png");
			httppost.setEntity(entity);
		}

		return httppost;
	}
}
