/*
 * Stores a trap's kind and strength in the saturation of its colour, with the hue fixed at zero:
 * the tens of the saturation percentage pick the kind and the remainder holds the parameter.
 * getSaturation encodes the kind and parameter into that value, and setSaturation decodes a value
 * back into them and redraws. getSaturationMenu builds an editor in which a combo box sets the
 * kind and a spinner drives the parameter property through a binding.
 */
package level.blocks;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

import jfxtras.labs.internal.scene.control.skin.ListSpinnerCaspianSkin;
import jfxtras.labs.scene.control.ListSpinner;

public class TrapBlock extends StandardBlock {

	/**
	 * Each kind carries the label for its parameter and the display names for its low, mid and
	 * high settings.
	 */
	public enum TrapKind {
		Mine("Delay", "None", "Short", "Long"),
		Spring("Strength", "Weak", "Medium", "Strong"),
		Trapdoor("Delay", "None", "Short", "Long"),
		Swamp("Swampiness", "Swampy", "Swampier", "Swampiest"),
		BlackHole("Attraction", "Weak", "Medium", "Strong");

		public final String parameter, low, mid, high;
		
		TrapKind(String parameter, String low, String mid, String high) {
			this.parameter = parameter;
			this.low = low;
			this.mid = mid;
			this.high = high;
		}
	}

	private TrapKind kind;
	private SimpleIntegerProperty parameter;

	/**
	 * Lookup table that setSaturation uses to turn a decoded remainder into a parameter value;
	 * when no entry is found, the parameter falls back to 0.
	 */
	private static OffsetValueList<Integer> parameters = new OffsetValueList<Integer>(new OffsetValue<Integer>(0, 0), new OffsetValue<Integer>(3, 3), new OffsetValue<Integer>(6, 6));

	public TrapBlock(int x, int y) {
		super(x, y);
	}

	@Override
	protected void init() {
		super.init();
		this.kind = TrapKind.Mine;
		// The parameter starts at 0, the low setting, and the block registers itself to hear each
		// change to it.
		this.parameter = new SimpleIntegerProperty(0);
		this.parameter.addListener(this);
	}

	@Override
	protected int getHue() {
		return 0;
	}

	@Override
	protected double getSaturation() {
		// Example: Spring (ordinal 1) with parameter 3 gives 90 - 10 + 3 = 83, so the saturation
		// is 0.83.
		int value = 90 - kind.ordinal() * 10;
		return (value + parameter.get()) / 100.0;
	}

	@Override
	public void setSaturation(double saturation) {
		// The tens select the trap kind, the remainder is the parameter offset
		int i = (int) (saturation * 100 + .5);
		// Each threshold sits one below its tens step, so a value rounded just under the step
		// still selects that kind. For example, 0.83 rounds to 83, which gives Spring with
		// remainder 3, while 89 gives Mine with remainder -1. Anything below 49 becomes Mine with
		// parameter 0.
		if (i >= 89) {
			kind = TrapKind.Mine;
			i -= 90;
		} else if (i >= 79) {
			kind = TrapKind.Spring;
			i -= 80;
		} else if (i >= 69) {
			kind = TrapKind.Trapdoor;
			i -= 70;
		} else if (i >= 59) {
			kind = TrapKind.Swamp;
			i -= 60;
		} else if (i >= 49) {
			kind = TrapKind.BlackHole;
			i -= 50;
		} else {
			kind = TrapKind.Mine;
			i = 0;
		}
		OffsetValue<Integer> ov = parameters.getByOffset(i);
		if (ov != null) parameter.set(ov.getValue());
		else parameter.set(0);
		draw();
	}

	@Override
	protected boolean needsId() {
		return false;
	}

	@Override
	protected TrapBlock subClone() {
		return new TrapBlock(getX(), getY());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Trap Block [");
		sb.append(kind);
		sb.append("] at (");
		sb.append(getX());
		sb.append("|");
		sb.append(getY());
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String getTypeString() {
		return "Trap";
	}

	@Override
	protected Node getSaturationMenu() {
		final TitledPane saturationMenu = new TitledPane();
		saturationMenu.setCollapsible(false);
		saturationMenu.setText("Trap type");
		final Label parameterLabel = new Label(kind.parameter + ":");
		// The spinner runs from 0 to 6 in steps of 3, which matches the three values the converter
		// names.
		final ListSpinner<Integer> parameterSpinner = new ListSpinner<Integer>(0, 6, 3);
		GridPane controls = new GridPane();
		controls.getStyleClass().add("grid-pane");
		
		final ComboBox<TrapKind> kindCombo = new ComboBox<>(FXCollections.observableArrayList(TrapKind.values()));
		kindCombo.getSelectionModel().select(kind);
		kindCombo.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent ev) {
				kind = kindCombo.getValue();
				parameterLabel.setText(kind.parameter + ":");
				// The parameter is read before the spinner is stepped, because the property is
				// bound to the spinner value and stepping changes it. The setValue call then
				// restores the saved value.
				int p = parameter.get();
				parameterSpinner.increment(); parameterSpinner.decrement();
				parameterSpinner.setValue(p);
				// The kind change is reported through the same handler that receives parameter
				// changes.
				changed(null, null, null);
			}
		});
		controls.add(kindCombo, 0, 0);		
		controls.add(parameterLabel, 0, 1);

		ListSpinnerCaspianSkin<Integer> parameterSpinnerSkin = new ListSpinnerCaspianSkin<Integer>(parameterSpinner);
		parameterSpinnerSkin.setArrowDirection(ListSpinnerCaspianSkin.ArrowDirection.HORIZONTAL);
		parameterSpinnerSkin.setArrowPosition(ListSpinnerCaspianSkin.ArrowPosition.SPLIT);
		parameterSpinnerSkin.setMaxWidth(100);
		parameterSpinner.setSkin(parameterSpinnerSkin);
		parameterSpinner.setEditable(false);
		parameterSpinner.setStringConverter(new StringConverter<Integer>() {
			@Override
			public String toString(Integer i) {
				// Any value other than 0, 3 or 6 is shown as empty text.
				switch (i) {
				case 0: return kind.low;
				case 3: return kind.mid;
				case 6: return kind.high;
				}
				return "";
			}
			@Override
			public Integer fromString(String s) {
				if (s.equals(kind.low)) return 0;
				if (s.equals(kind.mid)) return 3;
				if (s.equals(kind.high)) return 6;
				// Text that matches none of the kind's names maps to the low setting.
				return 0;
			}
		});
		parameterSpinner.increment();
		parameterSpinner.setValue(parameter.get());
		// The binding comes after the value is set so that the spinner starts on the block's
		// current parameter. From then on the spinner alone drives the property.
		parameter.bind(parameterSpinner.valueProperty());
		controls.add(parameterSpinner, 1, 1);
		saturationMenu.setContent(controls);

		return saturationMenu;
	}
}
