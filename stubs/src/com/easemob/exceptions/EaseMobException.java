/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.exceptions.EaseMobException), which no
 * registry serves. Written from the app's calls: a checked exception, thrown by
 * EMMessage.getStringAttribute(String) when the attribute is missing.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
