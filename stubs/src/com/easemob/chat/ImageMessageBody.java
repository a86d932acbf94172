/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.ImageMessageBody), which no registry
 * serves. Written from the app's calls: getFileName(), getLocalUrl(), getRemoteUrl(), getThumbnailUrl().
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	private String thumbnailUrl;

	/** An image on this device (a message being sent, or a received one already downloaded). */
	public ImageMessageBody(File localFile) {
		super(localFile);
	}

	/** A received image as the server hands it over: its name and its full-size and thumbnail URLs. */
	public ImageMessageBody(String fileName, String remoteUrl, String thumbnailUrl) {
		super(null);
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/** image:file name */
	@Override
	public String toString() {
		return "image:" + fileName;
	}
}
