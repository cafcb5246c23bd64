/*
 * Plain holder pairing a bitmap with its x and y offsets, level, index and FaceInfo; the
 * constructor takes level before index.
 */
package app.tile;

import android.graphics.Bitmap;

import app.vision.face.FaceInfo;

public class TileBitmap {
	public int offsetX;
	public int offsetY;
	public FaceInfo tile;
	public Bitmap bitmap;
	public int index;
	public int level;

	public TileBitmap(int offsetX, int offsetY, FaceInfo tile, Bitmap bitmap, int level,
					  int index) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.tile = tile;
		this.bitmap = bitmap;
		this.index = index;
		this.level = level;
	}
}
