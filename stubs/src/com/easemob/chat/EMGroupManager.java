/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.EMGroupManager), which no registry
 * serves. Written from the app's calls: getInstance(), addGroupChangeListener(GroupChangeListener),
 * removeGroupChangeListener(GroupChangeListener), getGroup(String).
 */
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups the user is in, kept in memory. There is no chat server: the three notify... methods are
 * the stand-in's server side, the way a test hands the app a group event; each updates the group list
 * and tells every listener on the calling thread; groupCreated only adds the group.
 */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** The group with this id, or null when the user is not in it. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** A new process (EMChat.init): no group and no listener from before. */
	synchronized void reset() {
		groups.clear();
		listeners.clear();
	}

	/** Server side: the user was invited into (and so joined) a group. */
	public void notifyInvitationReceived(String groupId, String groupName, String inviter, String reason) {
		synchronized (this) {
			groups.put(groupId, new EMGroup(groupId, groupName));
		}
		for (GroupChangeListener listener : listeners) {
			listener.onInvitationReceived(groupId, groupName, inviter, reason);
		}
	}

	/** Server side: the user created a group and, as its owner, is in it (no listener is told). */
	public synchronized void groupCreated(String groupId, String groupName) {
		groups.put(groupId, new EMGroup(groupId, groupName));
	}

	/** Server side: the user was removed from a group. */
	public void notifyUserRemoved(String groupId, String groupName) {
		synchronized (this) {
			groups.remove(groupId);
		}
		for (GroupChangeListener listener : listeners) {
			listener.onUserRemoved(groupId, groupName);
		}
	}

	/** Server side: a group the user was in was dissolved. */
	public void notifyGroupDestroy(String groupId, String groupName) {
		synchronized (this) {
			groups.remove(groupId);
		}
		for (GroupChangeListener listener : listeners) {
			listener.onGroupDestroy(groupId, groupName);
		}
	}
}
