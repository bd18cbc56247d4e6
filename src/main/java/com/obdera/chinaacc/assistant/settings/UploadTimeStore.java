/*
 * Stores the last upload time under "last_upload_time", committing each write at once; an unset
 * value reads as "".
 */
package com.obdera.chinaacc.assistant.settings;

public class UploadTimeStore {

	public static String getLastUploadTime() {
		return PreferenceStore.getString("last_upload_time");
	}

	public static void setLastUploadTime(String lastUploadTime) {
		PreferenceStore.putString("last_upload_time", lastUploadTime);
		PreferenceStore.commit();
	}

}
