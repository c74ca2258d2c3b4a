package org.dalvaria.IF;

import org.cocos2dx.ext.Native;

/**
 * The game's network state, kept by the engine.
 */
public class Net {
	/** The id of the game server the player is on. */
	public static int getSid() {
		return Native.nativeGetSid();
	}
}
