package org.dalvaria.util;

import org.dalvaria.IF.IF;
import org.dalvaria.stac.empire.publish.IPublishChannel;

/**
 * The running game and its publish channel.
 */
public class GameContext {
	public static IF getGameInstance() {
		return IF.getInstance();
	}

	public static IPublishChannel getGamePublisher() {
		return IF.getInstance().getPublishImpl();
	}
}
