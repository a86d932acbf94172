/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.EMConnectionListener), which no registry
 * serves. Written from the app's calls: MainActivity implements onConnected() and onDisconnected(int)
 * and reads the codes -1014 (logged in elsewhere) and -1023 (account removed).
 */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
