/*
 * Lists block types by name with a preview.
 */
package level.blocks;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.cell.ComboBoxListCell;

public class BlockTypeListCell extends ComboBoxListCell<Block> {
	public BlockTypeListCell() {
		super.setPrefWidth(200);
		super.setContentDisplay(ContentDisplay.LEFT);
	}
	
	@Override
	public void updateItem(Block pBlock, boolean pEmpty) {
	      super.updateItem(pBlock, pEmpty);
	      if(pBlock == null || pEmpty) {
	    	  	setText(null);
	    	  	setGraphic(null);
	      }
	      else {
	    	  	setText(pBlock.getTypeString());
	    	  	// A node can have only one parent in the scene graph, so each cell shows its own
	    	  	// clone rather than the prototype.
	    	  	setGraphic(pBlock.clone());
	      }
	}
}
