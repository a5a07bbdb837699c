/*
 * JavaFX level editor window that puts a toolbar over a scrollable LevelCanvas and sends block
 * clicks and hovers back to that canvas. All state is static and shared: root, levelCanvas, the
 * current file, the active block and the pen toggle, so the public static methods can reach the
 * editor without an instance. start must run first, because it sets the stage and places the
 * toolbar and canvas that the other methods use. A separate routine prints which HSB triples
 * survive a round trip through 8-bit RGB.
 */
package application;

import java.io.File;
import java.util.HashSet;

import javafx.application.Application;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.converter.IntegerStringConverter;

import jfxtras.labs.internal.scene.control.skin.ListSpinnerCaspianSkin;
import jfxtras.labs.scene.control.ListSpinner;

import level.LevelCanvas;
import level.blocks.Block;

public class Main extends Application {

	private static BorderPane root = new BorderPane();
	/**
	 * The canvas starts at 16 by 16, the same value both spinners are given, so the toolbar and
	 * the grid agree at launch.
	 */
	private static LevelCanvas levelCanvas = new LevelCanvas(16, 16);
	
	private static FileChooser fileChooser = new FileChooser();
	
	private static ToggleButton penButton = new ToggleButton("pen");
	
	/**
	 * Assigned in start; null until the application has launched.
	 */
	private static Stage stage;
	/**
	 * Current level file; null means the level has no path yet, so save asks for one.
	 */
	private static File file;
	
	/**
	 * Block whose menu fills the right side of root and whose type the pen copies onto other
	 * blocks.
	 */
	private static Block activeBlock;
	/**
	 * Last block painted by a hover, so dragging within one cell does not paint it again.
	 */
	private static Block lastClicked;
	
	public static Stage getStage() {
		return stage;
	}
	
	public static LevelCanvas getLevelCanvas() {
		return levelCanvas;
	}
	
	@Override
	public void start(Stage primaryStage) {
		// Only PNG is offered because levels are loaded and saved as images.
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Teeter Level Image (*.png)", "*.png"));
		
		stage = primaryStage;
		
		stage.setTitle("Teeter Level Builder");
		
        try {
            Scene scene = new Scene(root, 1000, 650);
            primaryStage.setScene(scene);
            primaryStage.show();
            // getResource returns null if the stylesheet is missing, and the call on it throws;
            // the catch then skips both setTop and setCenter, leaving an empty window.
            scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
            
            root.setTop(buildTopMenu());
            root.setCenter(buildLevelCanvas());
            
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
    }
	
	private static Node buildTopMenu() {
		final Label fileLabel = new Label("no file selected");
		
		// The spinner cycles through the integers 1 to 30, so a width outside that range cannot be
		// picked.
		final ListSpinner<Integer> widthSpinner = new ListSpinner<Integer>(1, 30); 
        ListSpinnerCaspianSkin<Integer> widthSpinnerSkin = new ListSpinnerCaspianSkin<Integer>(widthSpinner);
        widthSpinnerSkin.setArrowDirection(ListSpinnerCaspianSkin.ArrowDirection.HORIZONTAL);
        widthSpinnerSkin.setArrowPosition(ListSpinnerCaspianSkin.ArrowPosition.SPLIT);
        widthSpinnerSkin.setMaxWidth(100);
        widthSpinner.setSkin(widthSpinnerSkin);
        widthSpinner.setEditable(true);
        widthSpinner.setStringConverter(new IntegerStringConverter());
        widthSpinner.setValue(16);
        // Fires on every value change, including the setValue calls in the load handler, and
        // resizes the canvas right away.
        widthSpinner.valueProperty().addListener(new ChangeListener<Integer>() {
			@Override
			public void changed(ObservableValue<? extends Integer> pObservable, Integer pOldValue, Integer pNewValue) {
				levelCanvas.setColumns(pNewValue);
			}
        });
        
        final ListSpinner<Integer> heightSpinner = new ListSpinner<Integer>(1, 30); 
        ListSpinnerCaspianSkin<Integer> heightSpinnerSkin = new ListSpinnerCaspianSkin<Integer>(heightSpinner);
        heightSpinnerSkin.setArrowDirection(ListSpinnerCaspianSkin.ArrowDirection.HORIZONTAL);
        heightSpinnerSkin.setArrowPosition(ListSpinnerCaspianSkin.ArrowPosition.SPLIT);
        heightSpinnerSkin.setMaxWidth(100);
        heightSpinner.setSkin(heightSpinnerSkin);
        heightSpinner.setEditable(true);
        heightSpinner.setStringConverter(new IntegerStringConverter());
        heightSpinner.setValue(16);
        heightSpinner.valueProperty().addListener(new ChangeListener<Integer>() {
			@Override
			public void changed(ObservableValue<? extends Integer> pObservable, Integer pOldValue, Integer pNewValue) {
				levelCanvas.setRows(pNewValue);
			}
        });
        
        Button newButton = new Button("new");
        newButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent pEvent) {
            	file = null;
            	fileLabel.setText("no file selected");
            	// Builds a blank level from the current spinner values; clearing file makes the
            	// next save ask for a path.
            	levelCanvas.renew(widthSpinner.getValue(), heightSpinner.getValue());
            }
        });
        
        
        Button loadButton = new Button("load");
        loadButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent pEvent) {
            	// Opens the chooser in the folder of the current file, when there is one.
            	if(file != null && file.getParentFile() != null) {
            		fileChooser.setInitialDirectory(file.getParentFile());
            	}
            	File f = fileChooser.showOpenDialog(stage);
            	if(f != null) {
            		// State changes only if the load succeeds; on failure the earlier file and
            		// spinner values stay as they were.
            		if(levelCanvas.loadImage(f)) {
            			file = f;
            			fileLabel.setText(file.getName());
            			// Setting the spinners fires their listeners, which call setColumns and
            			// setRows with the counts just loaded.
            			widthSpinner.setValue(levelCanvas.getColumns());
            			heightSpinner.setValue(levelCanvas.getRows());
            		}
            		else {
            			fileLabel.setText("could not load " + f.getName());
            		}
            	}
            }
        });
        
        Button saveButton = new Button("save");
        saveButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent pEvent) {
            	// If the dialog is cancelled, file stays null and nothing is saved. After a failed
            	// save, file keeps the chosen path, so the next save tries it again without
            	// asking.
            	if(file == null) {
            		file = fileChooser.showSaveDialog(stage);
            	}
            	if(file != null) {
            		fileLabel.setText(levelCanvas.saveImage(file) ? file.getName() : "could not save " + file.getName());
            	}
            }
        });
        
    	Button saveAsButton = new Button("save as");
        saveAsButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent pEvent) {
            	if(file != null && file.getParentFile() != null) {
            		fileChooser.setInitialDirectory(file.getParentFile());
            	}
            	File f = fileChooser.showSaveDialog(stage);
            	if(f != null) {
            		// file is replaced before saving, so it keeps the new path even if saveImage
            		// fails.
            		file = f;
            		fileLabel.setText(levelCanvas.saveImage(file) ? file.getName() : "could not save " + file.getName());
            	}
            }
        });
        
        return new ToolBar(
        		new Label("Width:"),
        		widthSpinner,
        		new Label("Height:"),
        		heightSpinner,
        		newButton,
        		new Separator(),
        		loadButton,
        		saveButton,
        		saveAsButton,
        		fileLabel,
        		new Separator(),
        		penButton);
	}
	
	/**
	 * Both bindings recompute whenever the viewport bounds change. Before the viewport is known,
	 * they fall back to the ScrollPane's own size.
	 */
	private static Node buildLevelCanvas() {
		final ScrollPane sp = new ScrollPane();
		
		// keep the canvas at least as large as the visible viewport
		levelCanvas.minHeightProperty().bind( new DoubleBinding() {
			{
				// Registers the viewport bounds as a dependency, so a resize invalidates the
				// binding and computeValue runs again.
				super.bind(sp.viewportBoundsProperty());
			}
			@Override
			protected double computeValue() {
				if(sp.viewportBoundsProperty().get() != null) {
					return sp.viewportBoundsProperty().get().getHeight();
				}
				else {
					return sp.getHeight();
				}
			}
		});
		
		levelCanvas.minWidthProperty().bind( new DoubleBinding() {
			{
				super.bind(sp.viewportBoundsProperty());
			}
			@Override
			protected double computeValue() {
				if(sp.viewportBoundsProperty().get() != null) {
					return sp.viewportBoundsProperty().get().getWidth();
				}
				else {
					return sp.getWidth();
				}
			}
		});
		
		sp.setContent(levelCanvas);
		
		return sp;
	}
	
	
	/**
	 * Passing null clears the right panel. Passing the block that is already active turns its
	 * focus off and then back on.
	 */
	public static void showRightMenuFor(Block block) {
		if(activeBlock != null) {
			activeBlock.setFocus(false);
		}
		
		activeBlock = block;
		
		if(activeBlock == null) {
			root.setRight(null);
		}
		else {
			root.setRight(activeBlock.getMenu());
			activeBlock.setFocus(true);
		}
	}
	
	/**
	 * With the pen on, or with override set, the clicked block takes activeBlock's type, and the
	 * block setBlockType returns becomes the active one. Otherwise the clicked block is just
	 * selected.
	 */
	public static void handleBlockClicked(Block pBlock, boolean override) {		
		Block newActive = pBlock;
		
		if(penButton.isSelected() || override) {
			newActive = levelCanvas.setBlockType(pBlock, activeBlock, true);
		}
		
		showRightMenuFor(newActive);
	}
	
	public static void handleBlockOver(Block pBlock) {		
		// Blocks are compared by x and y, not by identity, so a new Block object in the same cell
		// is still skipped.
		if(lastClicked != null && lastClicked.getX() == pBlock.getX() && lastClicked.getY() == pBlock.getY()) {
			return;
		}
		
		if(penButton.isSelected()) {
			// Hover painting leaves activeBlock and the right menu unchanged. lastClicked is only
			// updated here, so it is set only while the pen is on.
			levelCanvas.setBlockType(pBlock, activeBlock, true);
			lastClicked = pBlock;
		}
	}
	
	public static void main(String[] args) {
		launch(args);
	}

	// checks which HSB values survive a round trip through 8-bit RGB
	private static void testEncoding() {
		HashSet<Integer> brightnessFails = new HashSet<>();
		int[] hues = new int[]{
				0,
				45,
				90,
				135,
				180,
				225,
				270,
				315
		};
		int hits = 0;
		for(int hue:hues) {
			System.out.println("\nHue: " + hue);
			int huehits = 0;
			for(int saturation = 50; saturation <= 100; saturation+= 3) {
				int saturationhits = 0;
				for (int brightness = 0; brightness <= 100; brightness ++) {
					Color color = Color.hsb(hue, saturation/100d, brightness/100d);
					// The cast truncates rather than rounds; a channel of 0.5 gives 127.5, which
					// becomes 127.
					int r = (int)(color.getRed()*255);
					int g = (int)(color.getGreen()*255);
					int b = (int)(color.getBlue()*255);
					Color color2 = Color.rgb(r, g, b);
					// Adding 0.5 before the cast rounds these non-negative values to the nearest
					// integer, for example 44.6 to 45.
					int hue2 = (int)(color2.getHue()+0.5);
					int brightness2 = (int)(color2.getBrightness()*100+0.5);
					int saturation2 = (int)(color2.getSaturation()*100+0.5);

					// Hue may drift by up to 10 degrees and saturation by 1 point, but brightness
					// must come back exactly.
					if(equal(hue, hue2, 10) && equal(brightness, brightness2, 0) && equal(saturation, saturation2, 1)) {
						System.out.println("hsb: " + hue + ", " + saturation + ", " + brightness + " - " + hue2 + ", " + saturation2 + ", " + brightness2);
						hits ++;
						huehits ++;
						saturationhits ++;
					}
					else {
						// A brightness counts as failed if it fails for any hue and saturation
						// pair.
						brightnessFails.add(brightness);
					}
					
				}
				System.out.println(saturationhits + " Saturation Hits");
			}
			System.out.println(huehits + " Hue Hits");
		}
		System.out.println(hits + " Hits");
		int bhits = 0;
		// Lists the brightness levels that passed for every hue and saturation tested.
		for (int brightness = 0; brightness <= 100; brightness ++) {
			if(!brightnessFails.contains(brightness)) {
				System.out.println("Hit: " + brightness);
				bhits ++;
			}
			else {
				System.out.println("Fail: " + brightness);
			}
		}
		System.out.println("Hits: " + bhits);
	}
	
	/**
	 * The bound is inclusive: equal(50, 51, 1) is true, equal(50, 52, 1) is false, and a delta of
	 * 0 requires exact equality.
	 */
	private static boolean equal(int number1, int number2, int delta) {
		if(Math.abs(number1-number2) <= delta) {
			return true;
		}
		return false;
	}
}
