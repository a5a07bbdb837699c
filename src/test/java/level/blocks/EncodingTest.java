/*
 * Checks how a colour maps to a block and back. BlockBuilder picks the type from the hue, and each
 * type decodes its settings from brightness or saturation and encodes them again. A value that
 * matches settings reads back unchanged, and one outside every band reads back as that type's
 * fallback. A last test covers OffsetValueList lookups.
 */
package level.blocks;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.function.Supplier;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import level.Fx;

/** The rules by which a pixel's colour encodes a block. */
class EncodingTest {
	private static final double EPSILON = 1e-9;

	@Test
	void buildPicksTypeByHue() throws Exception {
		Fx.run(() -> {
			assertEquals(StandardBlock.class, BlockBuilder.build(0, 0, Color.hsb(99, 1, 0.86)).getClass());
			assertEquals(PortalBlock.class, BlockBuilder.build(0, 0, Color.hsb(306, 0.9, 0.86)).getClass());
			assertEquals(TrapBlock.class, BlockBuilder.build(0, 0, Color.hsb(355, 0.9, 0.86)).getClass());
			// An unknown hue, here 112, and zero brightness both give a plain Block.
			assertEquals(Block.class, BlockBuilder.build(0, 0, Color.hsb(112, 1, 0.86)).getClass());
			assertEquals(Block.class, BlockBuilder.build(0, 0, Color.hsb(90, 1, 0)).getClass());
			Block built = BlockBuilder.build(3, 4, Color.hsb(180, 0.84, 0.91, 0.2));
			assertEquals("Elevator Block [-1] at (3|4)", built.toString());
			assertEquals(0.91, built.getBrightness(), EPSILON);
			// Opacity 0.2 is kept as 0.2 × 255 = 51 steps, so the transparency reads back as
			// exactly 51 / 255.
			assertEquals(51 / 255.0, built.getTransparency(), EPSILON);
		});
	}

	@Test
	void standardBrightnessEncodesEveryShape() throws Exception {
		Fx.run(() -> {
			StandardBlock block = new StandardBlock(0, 0);
			// Every hundredth from 0.57 to 1.00 reads back unchanged, while 0.3 decodes to 0.
			for (int brightness = 57; brightness <= 100; brightness++) {
				block.setBrightness(brightness / 100.0);
				assertEquals(brightness / 100.0, block.getBrightness(), EPSILON);
			}
			block.setBrightness(0.3);
			assertEquals(0, block.getBrightness(), EPSILON);
		});
	}

	/** Each saturation decodes to settings that encode it again. */
	private static void assertRoundTrip(Supplier<Block> pBlock, int... pSaturations) {
		// One block is reused, so each saturation is set over the settings left by the one before.
		Block block = pBlock.get();
		for (int saturation : pSaturations) {
			block.setSaturation(saturation / 100.0);
			assertEquals(saturation / 100.0, block.getSaturation(), EPSILON, block.getTypeString() + " " + saturation);
		}
	}

	@Test
	void saturationDecodesAtBandEdges() throws Exception {
		Fx.run(() -> {
			assertRoundTrip(() -> new TrapBlock(0, 0), 50, 56, 60, 76, 90, 96);
			assertRoundTrip(() -> new ItemBlock(0, 0), 50, 56, 80, 96);
			assertRoundTrip(() -> new PortalBlock(0, 0), 50, 56, 70, 96);
			assertRoundTrip(() -> new CheckpointBlock(0, 0), 50, 68, 70, 76, 80, 86, 100);
			assertRoundTrip(() -> new ElevatorBlock(0, 0), 50, 71, 75, 96);
			assertRoundTrip(() -> new GhostBlock(0, 0), 50, 65, 70, 80, 95, 100);
			assertRoundTrip(() -> new ButtonBlock(0, 0), 50, 60, 87, 100);
		});
	}

	@Test
	void saturationOutsideBandsFallsBack() throws Exception {
		Fx.run(() -> {
			Block elevator = new ElevatorBlock(0, 0);
			elevator.setSaturation(0.73);
			// 0.73 falls in no elevator band and gives 0.65, the elevator's starting saturation.
			assertEquals(0.65, elevator.getSaturation(), EPSILON);
			Block trap = new TrapBlock(0, 0);
			trap.setSaturation(0.30);
			assertEquals(0.90, trap.getSaturation(), EPSILON);
			Block checkpoint = new CheckpointBlock(0, 0);
			checkpoint.setSaturation(0.89);
			assertEquals(0.80, checkpoint.getSaturation(), EPSILON);
		});
	}

	@Test
	void offsetValueListLooksUpWithinOne() {
		// Entries are given out of order; offsets 4 and 2 each lie within one of 3 and give 20,
		// while 8 is two from 6 and gives null.
		OffsetValueList<Integer> list = new OffsetValueList<>(
				new OffsetValue<>(6, 30), new OffsetValue<>(0, 10), new OffsetValue<>(3, 20));
		assertEquals(20, list.getByOffset(4).getValue());
		assertEquals(20, list.getByOffset(2).getValue());
		assertNull(list.getByOffset(8));
		assertEquals(6, list.getByValue(30).getOffset());
		assertNull(list.getByValue(40));
		assertEquals(10, list.getMinValue());
		assertEquals(30, list.getMaxValue());
		// The value list comes out in ascending order whatever order the entries were given in.
		assertEquals(Arrays.asList(10, 20, 30), list.getObservableValueList());
	}
}
