package com.fendavan.data;

/**
 * One booth of a floor plan map, read by Gson from the map's booth-coords JSON, an object keyed by
 * booth key whose values look like {"rect": {"x": 120, "y": 40, "w": 30, "h": 20}}.
 */
public class PWBoothFloorPlanRecord {

	private BoothRect rect;

	/**
	 * The booth's rectangle in the full-size map image's pixels.
	 */
	public BoothRect getRect() {
		return rect;
	}

	/**
	 * Left and top edge, width and height.
	 */
	public static class BoothRect {
		public double x;
		public double y;
		public double w;
		public double h;
	}
}
