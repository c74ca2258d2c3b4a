package org.dalvaria.stac.empire.common.activity;

import org.dalvaria.IF.IF;

/**
 * Base of the game's activities.
 */
public abstract class CommonActivity extends IF {
}
