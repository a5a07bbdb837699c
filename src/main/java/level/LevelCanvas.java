/*
 * Edits a level held as an image, showing each pixel as a Block in a grid cell. Setting an image
 * builds the blocks through BlockBuilder.build. getImage writes every block's colour back into
 * that image, and resizing copies the colours into an image of the new size and rebuilds the grid.
 */
package level;

import application.Main;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;

import javax.imageio.ImageIO;

import level.blocks.Block;
import level.blocks.BlockBuilder;

public class LevelCanvas extends GridPane {
	private WritableImage levelImage;
	/*
	 *  Loading, Saving & Setting
	 */
	
	public boolean loadImage(File file) {
		// Returns false when the file is missing or when the Image constructor rejects its URL
		// with IllegalArgumentException.
		if(file.exists()) {
			try {
			Image image = new Image(file.toURI().toString());
			setImage(image);
			return true;}
			catch(IllegalArgumentException iae) { }
		}
		return false;
	}
	
	public boolean saveImage(File file) {
		try {
			// ImageIO.write returns false when no PNG writer is found; an IOException is printed
			// and also yields false.
			return ImageIO.write(SwingFXUtils.fromFXImage(getImage(), null), "png", file);
		} catch (IOException e) {	e.printStackTrace(); }
		return false;
	}
	
	public void setImage(Image pLevelImage) {
		// Copies the pixels into a writable image so block edits can be written back, truncating
		// fractional sizes.
		setImage(new WritableImage(pLevelImage.getPixelReader(), (int)pLevelImage.getWidth(), (int)pLevelImage.getHeight()));
	}
	
	private void setImage(WritableImage pLevelImage) {
		levelImage = pLevelImage;
		getChildren().clear();
		PixelReader pr = levelImage.getPixelReader();
		Block first = null;
		// Rows follow pixel y and columns follow pixel x; for an empty image, first stays null.
		for(int y = 0; y < pLevelImage.getHeight(); y++) {
			for(int x = 0; x < pLevelImage.getWidth(); x++) {
				Block block = BlockBuilder.build(x, y, pr.getColor(x, y));
				add(block, x, y);
				if(y == 0 && x == 0) first = block;
			}
		}
		Main.showRightMenuFor(first);
	}
	
	public void renew(int pColumns, int pRows) {
		setImage(new WritableImage(pColumns, pRows));
	}
	
	public void setColumns(int pColumns) {
		if(pColumns != (int)levelImage.getWidth()) {
			WritableImage newImage = new WritableImage(pColumns, (int)levelImage.getHeight());
			fitToImage(newImage);
		}
	}
	
	public int getColumns() { return (int)levelImage.getWidth(); }
	
	public void setRows(int pRows) { 
		if(pRows != (int)levelImage.getHeight()) {
			WritableImage newImage = new WritableImage((int)levelImage.getWidth(), pRows);
			fitToImage(newImage);
		}
	}
	
	public int getRows() { return (int)levelImage.getHeight(); }
	
	/**
	 * Example: going from 10 to 8 columns drops the blocks at x 8 and 9. Growing leaves the new
	 * pixels blank, and build makes them empty blocks. setImage then rebuilds every child from
	 * target.
	 */
	private void fitToImage(WritableImage target) {
		PixelWriter pw = target.getPixelWriter();
		for(Iterator<Node> i = getChildren().iterator(); i.hasNext();) {
			Node n = i.next();
			if(!(n instanceof Block))
				continue;
			Block b = (Block)n;
			if(b.getX() >= target.getWidth() || b.getY() >= target.getHeight())
				i.remove();
			else
				pw.setColor(b.getX(), b.getY(), b.getColor());
		}
		setImage(target);
	}
	
	public Image getImage() {
		PixelWriter pw = levelImage.getPixelWriter();
		for(Node n : getChildren()) {
			if(!(n instanceof Block))
				continue;
			Block b = (Block)n;
			pw.setColor(b.getX(), b.getY(), b.getColor());
		}
		return levelImage;
	}
	
	/*
	 *  Creation
	 */
	
	public LevelCanvas(int pColumns, int pRows) {
		this.setAlignment(Pos.CENTER);
		this.setHgap(2);
		this.setVgap(2);
		renew(pColumns, pRows);
	}
	
	/*
	 *  Manipulation
	 */
	
	public Block setBlockType(Block pOldBlock, Block pSelectedPrototype, boolean override) {
		// With override false, choosing the block's own type keeps the block; otherwise a
		// prototype clone takes over its cell.
		if(pSelectedPrototype.getClass() == pOldBlock.getClass() && !override)
			return pOldBlock;
		getChildren().remove(pOldBlock);
		Block clone = pSelectedPrototype.clone();
		clone.setX(pOldBlock.getX());
		clone.setY(pOldBlock.getY());
		add(clone, pOldBlock.getX(), pOldBlock.getY());
		return clone;
	}
}
