/*
 * Stand-in for the outside library ASimpleCache (aSimpleCache.ACache), which no registry serves.
 * Written from the app's calls: the app only declares a field of this type and never uses it.
 */
package aSimpleCache;

public class ACache {
	private ACache() {
	}
}
