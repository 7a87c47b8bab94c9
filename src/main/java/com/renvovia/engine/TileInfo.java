package com.renvovia.engine;

/**
 * Drawing flags and indexes that TileMap queries for each tile it draws.
 */
public interface TileInfo {
	/**
	 * Each method takes the drawn cell's stored tile value, and TileMap calls them once per drawn
	 * cell.
	 */
	public boolean isVisible(int tile);
	public boolean isAnimated(int tile);
	public int getTile(int tile);
	public boolean hasOverlay(int tile);
	public int getOverlay(int tile);
	public boolean isFlagged(int tile);
}
