/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.CmdMessageBody), which no registry
 * serves. Written from the app's calls: new CmdMessageBody(String action) and the public field action.
 */
package com.easemob.chat;

/** The body of a pass-through (CMD) message: an action name the receiving app acts on. */
public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	/** cmd:"the action" */
	@Override
	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
