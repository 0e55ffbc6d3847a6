package com.fendavan.tilingscrollview.library;

/**
 * Describes the tiles of one zoom level of a TiledScrollView image.
 */
public class ConfigurationSet {
	private String filePattern;
	private int tileWidth;
	private int tileHeight;
	private int imageWidth;
	private int imageHeight;
	private int maxCol;
	private int maxRow;

	/**
	 * @param filePattern tile file path, relative to PWApplication.EVENT_FLOOR_PLAN_CURRENT_PATH,
	 *            with %row% and %col% standing for the tile's zero-based row and column
	 * @param tileWidth width of a full tile in pixels
	 * @param tileHeight height of a full tile in pixels
	 * @param imageWidth width of the whole image at this level in pixels
	 * @param imageHeight height of the whole image at this level in pixels
	 * @param maxCol highest tile column number
	 * @param maxRow highest tile row number
	 */
	public ConfigurationSet(String filePattern, int tileWidth, int tileHeight, int imageWidth, int imageHeight,
			int maxCol, int maxRow) {
		this.filePattern = filePattern;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.maxCol = maxCol;
		this.maxRow = maxRow;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getMaxCol() {
		return maxCol;
	}

	public int getMaxRow() {
		return maxRow;
	}
}
