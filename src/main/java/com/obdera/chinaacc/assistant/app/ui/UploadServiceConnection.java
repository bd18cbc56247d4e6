/*
 * Keeps the personal page's uploadService field in step with the binding. It is set from the
 * binder when the service connects and cleared to null when it disconnects.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obdera.chinaacc.assistant.app.uploadimg.UploadService;

/**
 * 绑定上传服务后拿到服务实例
 */
class UploadServiceConnection implements ServiceConnection {

	private final PersonalAct page;

	UploadServiceConnection(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast holds only when the bound service hands back an UploadService.UploadBinder.
		page.uploadService = ((UploadService.UploadBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		page.uploadService = null;
	}
}
