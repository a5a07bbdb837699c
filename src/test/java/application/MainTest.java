/*
 * Drives the level builder's window through its own controls on the JavaFX thread and checks the
 * level canvas after each step. The window is built once before all tests, and its root, toolbar
 * and canvas are kept in static fields. Before each test the pen is switched off and a fresh empty
 * 16 by 16 level is made through the New button, so tests share the stage but not the blocks.
 * Helpers find toolbar items by fixed position, find a canvas block by grid coordinates, and
 * replace a block with one built from a type's prototype.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jfxtras.labs.scene.control.ListSpinner;
import level.Fx;
import level.LevelCanvas;
import level.blocks.Block;
import level.blocks.BlockBuilder;
import level.blocks.ButtonBlock;
import level.blocks.CheckpointBlock;
import level.blocks.ElevatorBlock;
import level.blocks.GhostBlock;
import level.blocks.ItemBlock;
import level.blocks.PortalBlock;
import level.blocks.StandardBlock;
import level.blocks.TrapBlock;

class MainTest {
	/**
	 * Set once by start and shared by every test; renew resets the level these show, not the
	 * references themselves.
	 */
	private static Stage stage;
	private static BorderPane root;
	private static ToolBar toolBar;
	private static LevelCanvas canvas;

	@BeforeAll
	static void start() throws Exception {
		// The stage and the scene graph must be built on the JavaFX thread, so the whole start
		// runs inside Fx.run.
		Fx.run(() -> {
			stage = new Stage();
			new Main().start(stage);
			root = (BorderPane) stage.getScene().getRoot();
			toolBar = (ToolBar) root.getTop();
			canvas = Main.getLevelCanvas();
		});
	}

	/**
	 * Toolbar items are found by index, so these positions must follow the order in which Main
	 * adds them; a change there makes the casts throw ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static ListSpinner<Integer> spinner(int pIndex) { return (ListSpinner<Integer>) toolBar.getItems().get(pIndex); }
	private static ListSpinner<Integer> widthSpinner() { return spinner(1); }
	private static ListSpinner<Integer> heightSpinner() { return spinner(3); }
	private static Button newButton() { return (Button) toolBar.getItems().get(4); }
	private static Button saveButton() { return (Button) toolBar.getItems().get(7); }
	private static Label fileLabel() { return (Label) toolBar.getItems().get(9); }
	private static ToggleButton penButton() { return (ToggleButton) toolBar.getItems().get(11); }

	/**
	 * Scans every canvas child for the block at grid position (pX|pY) and returns null when there
	 * is none, as for a column removed by shrinking.
	 */
	private static Block block(int pX, int pY) {
		for (Node n : canvas.getChildren()) {
			if (n instanceof Block && ((Block) n).getX() == pX && ((Block) n).getY() == pY)
				return (Block) n;
		}
		return null;
	}

	/**
	 * Matches the exact class, not subclasses, and fails the test with an AssertionError when no
	 * prototype has that type.
	 */
	private static Block prototype(Class<?> pType) {
		for (Block b : BlockBuilder.getPrototypes()) {
			if (b.getClass() == pType) return b;
		}
		throw new AssertionError(pType);
	}

	/** Puts a block of the given type with the given saturation at (pX|pY). */
	private static Block place(Class<?> pType, int pX, int pY, double pSaturation) {
		// setBlockType puts a new block in place of the old one, so brightness and saturation are
		// set on the returned block, not on the one found by block(pX, pY).
		Block b = canvas.setBlockType(block(pX, pY), prototype(pType), true);
		b.setBrightness(0.80);
		b.setSaturation(pSaturation);
		return b;
	}

	@BeforeEach
	void renew() throws Exception {
		Fx.run(() -> {
			// The pen goes off first, so that clicks in the next test select blocks instead of
			// painting them.
			penButton().setSelected(false);
			widthSpinner().setValue(16);
			heightSpinner().setValue(16);
			// New builds the level from the spinner values, so every test starts with 16 × 16 =
			// 256 plain blocks.
			newButton().fire();
		});
	}

	@Test
	void startShowsToolbarCanvasAndMenuOfFirstBlock() throws Exception {
		Fx.run(() -> {
			assertEquals("Teeter Level Builder", stage.getTitle());
			// Only the suffix is checked, since the full stylesheet URL depends on where the
			// classes are loaded from.
			assertTrue(stage.getScene().getStylesheets().get(0).endsWith("application/application.css"));
			assertEquals("pen", penButton().getText());
			assertSame(canvas, ((ScrollPane) root.getCenter()).getContent());
			assertEquals(16, canvas.getColumns());
			assertEquals(16, canvas.getRows());
			assertEquals(256, canvas.getChildren().size());
			// getClass equality, not instanceof, so no subclass such as StandardBlock counts as
			// empty.
			for (Node n : canvas.getChildren()) assertEquals(Block.class, n.getClass());
			assertSame(block(0, 0).getMenu(), root.getRight());
		});
	}

	@Test
	void resizeKeepsBlocksInsideTheNewSize() throws Exception {
		Fx.run(() -> {
			// The colour is read before the resize, so the block kept at (2,1) can be compared
			// with it afterwards.
			Color kept = place(TrapBlock.class, 2, 1, 0.63).getColor();
			place(TrapBlock.class, 3, 1, 0.63);
			// Width 3 keeps columns 0 to 2, so (2,1) survives and (3,1) is dropped; height 20 adds
			// rows, giving 3 × 20 = 60 blocks.
			widthSpinner().setValue(3);
			heightSpinner().setValue(20);
			assertEquals(3, canvas.getColumns());
			assertEquals(20, canvas.getRows());
			assertEquals(60, canvas.getChildren().size());
			assertEquals(TrapBlock.class, block(2, 1).getClass());
			assertEquals(kept, block(2, 1).getColor());
			assertNull(block(3, 1));
		});
	}

	@Test
	void newGivesEmptyLevelOfSpinnerSize() throws Exception {
		Fx.run(() -> {
			place(StandardBlock.class, 1, 1, 1);
			widthSpinner().setValue(5);
			heightSpinner().setValue(4);
			// Unlike the resize above, New discards all blocks: 5 × 4 gives 20 plain blocks and
			// resets the file label.
			newButton().fire();
			assertEquals(5, canvas.getColumns());
			assertEquals(4, canvas.getRows());
			assertEquals(20, canvas.getChildren().size());
			for (Node n : canvas.getChildren()) assertEquals(Block.class, n.getClass());
			assertEquals("no file selected", fileLabel().getText());
		});
	}

	@Test
	void saveAndLoadKeepEveryBlock(@TempDir Path pDir) throws Exception {
		File file = pDir.resolve("level.png").toFile();
		File notAnImage = pDir.resolve("notes.png").toFile();
		Files.writeString(notAnImage.toPath(), "no image");
		// Main's private static file is pointed into a directory that does not exist, so Save
		// fails and the label reports it; the level is then saved straight through the canvas.
		Field current = Main.class.getDeclaredField("file");
		current.setAccessible(true);
		current.set(null, pDir.resolve("missing/level.png").toFile());
		Fx.run(() -> {
			widthSpinner().setValue(9);
			heightSpinner().setValue(2);
			Class<?>[] types = { TrapBlock.class, ItemBlock.class, StandardBlock.class, CheckpointBlock.class,
					ElevatorBlock.class, GhostBlock.class, ButtonBlock.class, PortalBlock.class };
			// One saturation per type, matched by index with types.
			double[] saturations = { 0.63, 0.56, 1, 0.59, 0.84, 0.62, 0.75, 0.73 };
			List<String> saved = new ArrayList<>();
			for (int i = 0; i < types.length; i++) {
				Block b = place(types[i], i + 1, 1, saturations[i]);
				// Class, toString and colour go into one string, so one comparison after loading
				// checks the type, the text form and the pixel colour.
				saved.add(b.getClass() + " " + b + " " + b.getColor());
			}
			saveButton().fire();
			assertEquals("could not save level.png", fileLabel().getText());
			assertTrue(canvas.saveImage(file));
			// Shrinking to 3 × 3 first means that the size and blocks seen afterwards can only
			// come from the file.
			canvas.renew(3, 3);
			assertTrue(canvas.loadImage(file));
			assertEquals(9, canvas.getColumns());
			assertEquals(2, canvas.getRows());
			for (int i = 0; i < types.length; i++) {
				Block b = block(i + 1, 1);
				assertEquals(saved.get(i), b.getClass() + " " + b + " " + b.getColor());
			}
			// A failed load returns false and leaves the 9 × 2 level as it was, down to the portal
			// at (8,1).
			assertFalse(canvas.loadImage(notAnImage));
			assertEquals(9, canvas.getColumns());
			assertEquals(PortalBlock.class, block(8, 1).getClass());
		});
	}

	@Test
	void clickWithPenOffSelectsBlock() throws Exception {
		Fx.run(() -> {
			Block first = block(0, 0);
			Block clicked = block(2, 3);
			// With the pen off, a click keeps the same block instance and shows its menu on the
			// right.
			Main.handleBlockClicked(clicked, false);
			assertSame(clicked, block(2, 3));
			assertSame(clicked.getMenu(), root.getRight());
			// the focus frame is drawn black at the block's edge
			assertEquals(Color.BLACK, clicked.snapshot(null, null).getPixelReader().getColor(1, 1));
			// The block that is no longer selected shows white at the same pixel.
			assertEquals(Color.WHITE, first.snapshot(null, null).getPixelReader().getColor(1, 1));
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	void typeSelectionReplacesBlock() throws Exception {
		Fx.run(() -> {
			Block old = block(4, 2);
			// The menu is shown and styled first, so that its combo has a skin before a type is
			// selected.
			Main.showRightMenuFor(old);
			root.applyCss();
			// The type selector is the first grid child of the menu's first titled pane; choosing
			// a prototype there replaces the block on the canvas.
			TitledPane typeMenu = (TitledPane) ((VBox) old.getMenu()).getChildren().get(0);
			ComboBox<Block> combo = (ComboBox<Block>) ((GridPane) typeMenu.getContent()).getChildren().get(0);
			combo.getSelectionModel().select(prototype(GhostBlock.class));
			Block ghost = block(4, 2);
			assertEquals(GhostBlock.class, ghost.getClass());
			assertFalse(canvas.getChildren().contains(old));
			assertSame(ghost.getMenu(), root.getRight());
		});
	}

	@Test
	void penPaintsActiveBlock() throws Exception {
		Fx.run(() -> {
			Block trap = place(TrapBlock.class, 0, 0, 0.73);
			// The trap is clicked with the pen off, which makes it the active block that the pen
			// then copies.
			Main.handleBlockClicked(trap, false);
			penButton().setSelected(true);

			// With the pen on, a click replaces the clicked block with one of the active block's
			// class and colour and shows the new block's menu.
			Main.handleBlockClicked(block(1, 0), false);
			Block painted = block(1, 0);
			assertEquals(TrapBlock.class, painted.getClass());
			assertEquals(trap.getColor(), painted.getColor());
			assertSame(painted.getMenu(), root.getRight());

			// Moving over a block paints it the same way but leaves the menu of the last clicked
			// block on the right.
			Main.handleBlockOver(block(2, 0));
			Block dragged = block(2, 0);
			assertEquals(trap.getColor(), dragged.getColor());
			assertSame(painted.getMenu(), root.getRight());
			// A second pass over a block already painted keeps the same instance in place.
			Main.handleBlockOver(dragged);
			assertSame(dragged, block(2, 0));
		});
	}
}
