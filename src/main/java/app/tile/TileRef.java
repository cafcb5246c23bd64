/*
 * Plain holder linking a FaceInfo tile to its row and column position.
 */
package app.tile;

import app.vision.face.FaceInfo;

public class TileRef {
	public FaceInfo tile;
	public int row;
	public int column;

	public TileRef(FaceInfo tile, int row, int column) {
		this.tile = tile;
		this.row = row;
		this.column = column;
	}

}
