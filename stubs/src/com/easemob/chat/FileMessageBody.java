/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.FileMessageBody), which no registry
 * serves. Written from the app's calls: getFileName(), getLocalUrl(), getRemoteUrl() (through the image
 * body) and setDownloadCallback(EMCallBack) (on a voice body cast to this class).
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

/** A body that stands for a file: its name, where it lies on the device and where it lies on the server. */
public abstract class FileMessageBody extends MessageBody {
	String fileName;
	String localUrl;
	String remoteUrl;
	EMCallBack downloadCallback;

	FileMessageBody(File localFile) {
		if (localFile != null) {
			fileName = localFile.getName();
			localUrl = localFile.getAbsolutePath();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/**
	 * Kept for a download of the file. The stand-in delivers messages with their files already in
	 * place, so no download is running and the callback is only kept.
	 */
	public void setDownloadCallback(EMCallBack downloadCallback) {
		this.downloadCallback = downloadCallback;
	}
}
