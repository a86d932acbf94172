/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.GroupChangeListener), which no
 * registry serves. Written from the app's calls: MainActivity implements these eight methods.
 */
package com.easemob.chat;

public interface GroupChangeListener {
	void onUserRemoved(String groupId, String groupName);

	void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

	void onInvitationDeclined(String groupId, String invitee, String reason);

	void onInvitationAccpted(String groupId, String inviter, String reason);

	void onGroupDestroy(String groupId, String groupName);

	void onApplicationReceived(String groupId, String groupName, String applyer, String reason);

	void onApplicationAccept(String groupId, String groupName, String accepter);

	void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);
}
