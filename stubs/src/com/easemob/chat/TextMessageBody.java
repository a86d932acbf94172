/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.TextMessageBody), which no registry
 * serves. Written from the app's calls: getMessage(); the constructor builds a text message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/** txt:"the text" */
	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
