package com.renvovia.engine;

/**
 * Holds a reference to a single sprite.
 */
public final class SpriteHolder {
	protected Sprite sprite;

	/**
	 * Returns null until sprite is assigned.
	 */
	public final Sprite getSprite() {
		return sprite;
	}
}
