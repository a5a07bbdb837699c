/*
 * Renders one 30 by 30 level cell whose type and settings are stored as a colour. getColor builds
 * that colour from hue, saturation, brightness and transparency hooks that subclasses override.
 * Clicks and drags are reported to Main, with a drop passing true where a click passes false.
 * clone rebuilds a block via subClone, and getMenu caches a settings panel built from optional
 * per-channel menus.
 */
package level.blocks;

import application.Main;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TitledPane;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

public class Block extends Canvas implements Cloneable, ChangeListener<Object> {
	private int x, y;
	public int getX() { return x; }
	public void setX(int pX) { x = pX; }
	public int getY() { return y; }
	public void setY(int pY) { y = pY; }
	
	public Block(int pX, int pY) { 
		// init runs here, before any subclass field initializers, so subclasses set up their state
		// in init; the draw call at the end needs that state.
		super(30, 30);
		this.x = pX;
		this.y = pY;
		init();
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent pEvent) {
				Main.handleBlockClicked(Block.this, false);
			}
		});
		setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent pEvent) {
				Dragboard db = startDragAndDrop(TransferMode.COPY);
				Main.handleBlockClicked(Block.this, false);
				ClipboardContent content = new ClipboardContent();
				// The drag carries no data of its own; the block it is dropped on reports itself
				// through Main.handleBlockClicked with true.
				content.putString("");
				db.setContent(content);
				pEvent.consume();
			}
		});
		setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent pEvent) {
				pEvent.acceptTransferModes(TransferMode.COPY);
				Main.handleBlockOver(Block.this);
				pEvent.consume();
			}
		});
		setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent pEvent) {
				pEvent.acceptTransferModes(TransferMode.COPY);
				Main.handleBlockClicked(Block.this, true);
				pEvent.consume();
			}
		});
		draw();
	}
	
	protected void init() { }
	
	public final Color getColor() {
		// The base block yields opaque black, and BlockBuilder.build maps its zero brightness back
		// to an empty block.
		return Color.hsb(getHue(), getSaturation(), getBrightness(), getTransparency());
	}
	
	/**
	 * The base type matches no hue, so build never picks the empty prototype by hue.
	 */
	public boolean isHue(int pHue) { return false; }
	protected int getHue() { return 0; }
	protected double getSaturation() { return 0; }
	public void setSaturation(double pSaturation) { }
	protected double getBrightness() { return 0; }
	public void setBrightness(double pBrightness) { }
	protected double getTransparency() { return 1; }
	public void setTransparency(double pTransparency) { }
	
	@Override
	public void changed(ObservableValue<? extends Object> pObservable, Object pOldValue, Object pNewValue) {
		draw();
	}
	
	public void draw() {
		GraphicsContext gc = getGraphicsContext2D();
		// White is painted first so a non-opaque colour blends with white, and blocks with zero
		// brightness stay white.
		gc.setFill(Color.WHITE);
		gc.fillRect(0, 0, getWidth(), getHeight());
		Color c = getColor();
		if(c.getBrightness() > 0) {
			gc.setFill(getColor());
			gc.fillRect(0, 0, getWidth(), getHeight());
		}
		// The focus frame is a 3-pixel black outline inset by 1, with a 2-pixel white outline
		// inset by 3 inside it.
		if(focused) {
			gc.setStroke(Color.BLACK);
			gc.setLineWidth(3);
			gc.strokeRect(1, 1, getWidth() - 2, getHeight() - 2);
			gc.setStroke(Color.WHITE);
			gc.setLineWidth(2);
			gc.strokeRect(3, 3, getWidth() - 6, getHeight() - 6);
		}
	}
	
	/*
	 * Cloning
	 */
	
	protected Block subClone() {
		return new Block(getX(), getY());
	}
	
	public final Block clone() {	
		// The subclass supplies a new instance at the same position. The colour parts then go
		// through its setters, which may decode them, as ButtonBlock does with saturation.
		Block clone = subClone(); 
		clone.setSaturation(getSaturation());
		clone.setBrightness(getBrightness());
		clone.setTransparency(getTransparency());
		return clone;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Empty Block at (").append(getX()).append("|").append(getY()).append(")").toString();
	}
	
	public String getTypeString() { return "Empty (Hole)"; }
	
	/*
	 * Menu
	 */
	
	protected final Node getHueMenu() {
		TitledPane hueMenu = new TitledPane();
		hueMenu.setCollapsible(false);
		hueMenu.setText("Type selection");
		GridPane controls = new GridPane();
		controls.getStyleClass().add("grid-pane");
		
			ComboBox<Block> prototypeCombo = new ComboBox<>(BlockBuilder.getPrototypes());
			// Preselects the prototype of this block's class before the action handler is
			// attached, so the preselection does not replace the block.
			for(Block b : prototypeCombo.getItems()) {
				if(b.getClass() == getClass()) {
					prototypeCombo.getSelectionModel().select(b);
					break;
				}
			}
			prototypeCombo.setButtonCell(new BlockTypeListCell());
			prototypeCombo.setCellFactory(new Callback<ListView<Block>,ListCell<Block>>() {
				@Override
				public ListCell<Block> call(ListView<Block> pParam) {
					return new BlockTypeListCell();
				}
			});
			prototypeCombo.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent pEvent) {
					// Replaces this block without override, so picking the current type returns
					// this block unchanged, then shows the menu of the resulting block.
					Block result = Main.getLevelCanvas().setBlockType(Block.this, prototypeCombo.getValue(), false);
					Main.showRightMenuFor(result);
				}
			});
			controls.add(prototypeCombo, 0, 0);
		
		hueMenu.setContent(controls);
		return hueMenu;
	}
	
	protected Node getSaturationMenu() { return null; }
	protected Node getBrightnessMenu() { return null; }
	protected Node getTransparencyMenu() { return null; }
	
	private Node menu;
	public final Node getMenu() {
		// Built once per block and reused; the sections go hue, brightness, saturation,
		// transparency, and null sections are skipped.
		if(menu == null) {
			VBox m = new VBox(5);
			
				Node hue = getHueMenu();
				if(hue != null)
					m.getChildren().add(hue);
				
				Node brightness = getBrightnessMenu();
				if(brightness != null)
					m.getChildren().add(brightness);
				
				Node saturation = getSaturationMenu();
				if(saturation != null)
					m.getChildren().add(saturation);
			
				Node transparency = getTransparencyMenu();
				if(transparency != null)
					m.getChildren().add(transparency);
			
			menu = m;
		}
		return menu;
	}
	
	/*
	 * Focus
	 */
	
	private boolean focused;
	public void setFocus(boolean pFocused) {
		focused = pFocused;
		draw();
	}
}
