/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.VoiceMessageBody), which no registry
 * serves. Written from the app's calls: getLength(), and the FileMessageBody members.
 */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	/** A voice recording on this device, {@code length} seconds long. */
	public VoiceMessageBody(File localFile, int length) {
		super(localFile);
		this.length = length;
	}

	/** The length in seconds. */
	public int getLength() {
		return length;
	}

	/** voice:file name,length */
	@Override
	public String toString() {
		return "voice:" + fileName + "," + length;
	}
}
