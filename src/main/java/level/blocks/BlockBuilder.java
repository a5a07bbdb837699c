/*
 * Turns pixel colours into blocks by matching the hue against a shared prototype list, the same
 * list the type menus show.
 */
package level.blocks;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

public class BlockBuilder {
	private static ObservableList<Block> prototypes = FXCollections.observableArrayList( 
			new Block(0, 0),
			new TrapBlock(0, 0),
			new ItemBlock(0, 0),
			new StandardBlock(0, 0),
			new CheckpointBlock(0, 0),
			new ElevatorBlock(0, 0),
			new GhostBlock(0, 0),
			new ButtonBlock(0, 0),
			new PortalBlock(0, 0));
	public static ObservableList<Block> getPrototypes() { return prototypes; }
	
	public static Block build(int pX, int pY, Color pColor) {
		if(pColor.getBrightness() == 0)
			return new Block(pX, pY);
		// Hue is truncated to an int. The first prototype in list order whose isHue accepts it is
		// cloned and given the pixel's position and colour parts; an unmatched hue gives an empty
		// block.
		int hue = (int)pColor.getHue();
		for(Block prototype : prototypes) {
			if(!prototype.isHue(hue))
				continue;
			Block block = prototype.clone();
			block.setX(pX);
			block.setY(pY);
			block.setBrightness(pColor.getBrightness());
			block.setSaturation(pColor.getSaturation());
			block.setTransparency(pColor.getOpacity());
			return block;
		}
		return new Block(pX, pY);	
	}
}
