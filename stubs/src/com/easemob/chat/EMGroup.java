/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.EMGroup), which no registry serves.
 * Written from the app's calls: the app only holds the group EMGroupManager.getGroup(String) returns.
 */
package com.easemob.chat;

public class EMGroup {
	final String groupId;
	final String groupName;

	EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}
}
