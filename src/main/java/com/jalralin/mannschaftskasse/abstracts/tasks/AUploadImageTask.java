package com.jalralin.mannschaftskasse.abstracts.tasks;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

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
	protected String doInBackground(String... params) {
		HttpClient httpclient = null;
		String json = null;

		try {
			HttpPost httppost = new HttpPost(MBaseURL + params[0]);

			if (mImage != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				mImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				ByteArrayEntity entity = new ByteArrayEntity(stream.toByteArray());
				entity.setContentType("image/png");
				httppost.setEntity(entity);
			}

			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);

			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new Exception("Got HTTP " + status + " (" + response.getStatusLine().getReasonPhrase() + ")");
			}

			HttpEntity respEntity = response.getEntity();
			json = EntityUtils.toString(respEntity, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return json;
	}
}
