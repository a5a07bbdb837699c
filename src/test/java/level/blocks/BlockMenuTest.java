/*
 * Checks that each control in a block type's side menu changes the block's encoded brightness,
 * saturation or transparency. Each test builds a block and puts its menu in a scene so that the
 * controls get skins. It finds controls by walking the menu tree in display order, sets them as a
 * user would, and reads the decoded value back.
 */
package level.blocks;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.Test;

import jfxtras.labs.scene.control.ListSpinner;
import level.Fx;

/** Each control of a block's side menu changes the block's colour. */
class BlockMenuTest {
	/**
	 * Tolerance for values read from the block; checks read from the colour use a looser 0.005.
	 */
	private static final double EPSILON = 1e-9;

	/** Shows the block's menu in a scene, so that its controls have their skins, as in the window. */
	private static <B extends Block> B shown(B pBlock) {
		// applyCss only skins nodes that belong to a scene, so the menu is first wrapped in a
		// Group inside a new Scene.
		new Scene(new Group(pBlock.getMenu()));
		pBlock.getMenu().applyCss();
		return pBlock;
	}

	/** The nodes of the given type in the block's menu, in the order the menu shows them. */
	private static <T> List<T> controls(Block pBlock, Class<T> pType) {
		List<T> found = new ArrayList<>();
		collect(pBlock.getMenu(), pType, found);
		return found;
	}

	/**
	 * Walks depth first, parent before children, so the list follows the menu's order; a
	 * TitledPane is walked through its content, and no ComboBox or ListSpinner is descended into,
	 * so their own inner nodes are never collected.
	 */
	private static <T> void collect(Node pNode, Class<T> pType, List<T> pFound) {
		if (pType.isInstance(pNode)) pFound.add(pType.cast(pNode));
		if (pNode instanceof TitledPane)
			collect(((TitledPane) pNode).getContent(), pType, pFound);
		else if (pNode instanceof Parent && !(pNode instanceof ComboBox) && !(pNode instanceof ListSpinner))
			for (Node child : ((Parent) pNode).getChildrenUnmodifiable()) collect(child, pType, pFound);
	}

	/**
	 * pComboIndex counts every ComboBox in the menu, the type selector among them, so index 4 is
	 * the fifth.
	 */
	private static <T> void choose(Block pBlock, int pComboIndex, T pValue) {
		@SuppressWarnings("unchecked")
		ComboBox<T> combo = controls(pBlock, ComboBox.class).get(pComboIndex);
		combo.getSelectionModel().select(pValue);
	}

	@Test
	void standardShape() throws Exception {
		Fx.run(() -> {
			StandardBlock block = shown(new StandardBlock(0, 0));
			assertEquals(0.86, block.getBrightness(), EPSILON);
			// The standard block starts at brightness 0.86, and each of combos 1 to 3 gives a new
			// encoded brightness.
			choose(block, 2, 4);
			assertEquals(0.91, block.getBrightness(), EPSILON);
			choose(block, 3, GradientDirection.right);
			assertEquals(0.94, block.getBrightness(), EPSILON);
			choose(block, 1, 0);
			assertEquals(0.72, block.getBrightness(), EPSILON);
			assertEquals(0.72, block.getColor().getBrightness(), 0.005);
			// a start above the end is swapped
			choose(block, 1, 4);
			choose(block, 2, 1);
			assertEquals(0.85, block.getBrightness(), EPSILON);
		});
	}

	@Test
	void trapAndItemKindAndParameter() throws Exception {
		Fx.run(() -> {
			TrapBlock trap = shown(new TrapBlock(0, 0));
			choose(trap, 4, TrapBlock.TrapKind.Spring);
			assertEquals(0.80, trap.getSaturation(), EPSILON);
			@SuppressWarnings("unchecked")
			ListSpinner<Integer> delay = controls(trap, ListSpinner.class).get(0);
			// One delay step raises the saturation from 0.80 to 0.83.
			delay.increment();
			assertEquals(0.83, trap.getSaturation(), EPSILON);
			// A new kind recomputes the saturation from that kind, here 0.53.
			choose(trap, 4, TrapBlock.TrapKind.BlackHole);
			assertEquals(0.53, trap.getSaturation(), EPSILON);

			ItemBlock item = shown(new ItemBlock(0, 0));
			choose(item, 4, ItemBlock.ItemKind.LifeBonus);
			assertEquals(0.70, item.getSaturation(), EPSILON);
			@SuppressWarnings("unchecked")
			ListSpinner<Integer> amount = controls(item, ListSpinner.class).get(0);
			// Two steps from 0.70 give 0.76, that is 0.03 each, and the colour's own saturation
			// agrees.
			amount.increment();
			amount.increment();
			assertEquals(0.76, item.getSaturation(), EPSILON);
			assertEquals(0.76, item.getColor().getSaturation(), 0.005);
		});
	}

	@Test
	void checkpointKindPointsAndMandatory() throws Exception {
		Fx.run(() -> {
			CheckpointBlock block = shown(new CheckpointBlock(0, 0));
			@SuppressWarnings("unchecked")
			ListSpinner<Integer> points = controls(block, ListSpinner.class).get(0);
			points.increment();
			assertEquals(0.73, block.getSaturation(), EPSILON);
			// Ticking the box raises the saturation by 0.10, from 0.73 to 0.83.
			controls(block, CheckBox.class).get(0).fire();
			assertEquals(0.83, block.getSaturation(), EPSILON);
			choose(block, 4, CheckpointBlock.CheckpointKind.End);
			assertEquals(0.50, block.getSaturation(), EPSILON);
			// After End, which gives 0.50, one more point step gives 0.53; Start gives 1.0.
			points.increment();
			assertEquals(0.53, block.getSaturation(), EPSILON);
			choose(block, 4, CheckpointBlock.CheckpointKind.Start);
			assertEquals(1.0, block.getSaturation(), EPSILON);
		});
	}

	@Test
	void elevatorAutoMoveAndMovement() throws Exception {
		Fx.run(() -> {
			ElevatorBlock block = shown(new ElevatorBlock(0, 0));
			assertEquals(0.65, block.getSaturation(), EPSILON);
			// The box raises the saturation from the default 0.65 to 0.90.
			controls(block, CheckBox.class).get(0).fire();
			assertEquals(0.90, block.getSaturation(), EPSILON);
			choose(block, 4, -4);
			assertEquals(0.75, block.getSaturation(), EPSILON);
		});
	}

	@Test
	void ghostStateToggleAndDuration() throws Exception {
		Fx.run(() -> {
			GhostBlock block = shown(new GhostBlock(0, 0));
			assertEquals(0.86, block.getSaturation(), EPSILON);
			choose(block, 4, GhostBlock.InitialState.hidden);
			assertEquals(0.56, block.getSaturation(), EPSILON);
			// The duration combo holds Double values, so the value 3.0 is given as a double.
			choose(block, 5, 3.0);
			assertEquals(0.65, block.getSaturation(), EPSILON);
			controls(block, CheckBox.class).get(0).fire();
			assertEquals(0.70, block.getSaturation(), EPSILON);
		});
	}

	@Test
	void buttonKindAndDuration() throws Exception {
		Fx.run(() -> {
			ButtonBlock block = shown(new ButtonBlock(0, 0));
			assertEquals(1.0, block.getSaturation(), EPSILON);
			choose(block, 4, ButtonBlock.ButtonKind.PushButton);
			assertEquals(0.69, block.getSaturation(), EPSILON);
			choose(block, 5, 10);
			assertEquals(0.87, block.getSaturation(), EPSILON);
			choose(block, 4, ButtonBlock.ButtonKind.Switch);
			assertEquals(0.50, block.getSaturation(), EPSILON);
		});
	}

	@Test
	void portalOrientationAndAttraction() throws Exception {
		Fx.run(() -> {
			PortalBlock block = shown(new PortalBlock(0, 0));
			choose(block, 4, PortalBlock.PortalOrientation.Back);
			assertEquals(0.70, block.getSaturation(), EPSILON);
			@SuppressWarnings("unchecked")
			ListSpinner<Integer> attraction = controls(block, ListSpinner.class).get(0);
			attraction.increment();
			// One attraction step raises the saturation from 0.70 to 0.73.
			assertEquals(0.73, block.getSaturation(), EPSILON);
		});
	}

	@Test
	void groupIdSetsTransparency() throws Exception {
		Fx.run(() -> {
			for (Block block : new Block[] { shown(new ElevatorBlock(0, 0)), shown(new GhostBlock(0, 0)), shown(new ButtonBlock(0, 0)), shown(new PortalBlock(0, 0)) }) {
				List<ListSpinner> spinners = controls(block, ListSpinner.class);
				@SuppressWarnings("unchecked")
				ListSpinner<Integer> groupId = spinners.get(spinners.size() - 1);
				// The last spinner in menu order is the group id; 7 gives a transparency of 7 /
				// 255, about 0.027, and the same colour opacity.
				groupId.setValue(7);
				assertEquals(7 / 255.0, block.getTransparency(), EPSILON, block.getTypeString());
				assertEquals(7 / 255.0, block.getColor().getOpacity(), EPSILON, block.getTypeString());
			}
			// a block without a group id has no such menu
			assertTrue(controls(new StandardBlock(0, 0), ListSpinner.class).isEmpty());
		});
	}
}
