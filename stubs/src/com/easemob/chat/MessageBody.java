/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.MessageBody), which no registry
 * serves. Written from the app's calls: EMMessage.getBody() returns it; the app reads its toString(),
 * which starts with the kind: "txt:", "image:", "voice:" or "cmd:".
 */
package com.easemob.chat;

public abstract class MessageBody {
	@Override
	public abstract String toString();
}
