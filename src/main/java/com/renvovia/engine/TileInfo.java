package com.renvovia.engine;

/**
 * Drawing flags and indexes that TileMap queries for each tile it draws.
 */
public interface TileInfo {
	/**
	 * Methods take no tile arguments, and TileMap calls them once per drawn cell.
	 */
	public boolean isVisible();
	public boolean isAnimated();
	public int getTile();
	public boolean hasOverlay();
	public int getOverlay();
	public boolean isFlagged();
}
