/*
 * Dialog cancel listener that cancels the given AsyncTask, allowing its thread to be interrupted;
 * a null task is ignored.
 */
package com.jalralin.mannschaftskasse.listener;

import android.content.DialogInterface;
import android.os.AsyncTask;

public class TaskCancelListener implements DialogInterface.OnCancelListener{

	private AsyncTask<?, ?, ?> mTask;
	
	public TaskCancelListener(AsyncTask<?, ?, ?> _task){
		mTask = _task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(mTask != null){
			mTask.cancel(true);
		}
	}

}
