/*
 * A standard block with fixed hue 270 whose saturation stores the button kind and, for push
 * buttons, a duration. getSaturation encodes both, and setSaturation decodes them. The saturation
 * menu edits them and redraws the block.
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

public class ButtonBlock extends StandardBlock
{
	public enum ButtonKind { Trigger, PushButton, Switch }
	private ButtonKind kind;
	/**
	 * Ten entries pairing a duration with a saturation offset, looked up by value when encoding
	 * and by offset when decoding.
	 */
	private static OffsetValueList<Integer> pushDurationOffsets = new OffsetValueList<Integer>(
			new OffsetValue<Integer>(0, 1), new OffsetValue<Integer>(3, 2), new OffsetValue<Integer>(6, 3), new OffsetValue<Integer>(9, 4), new OffsetValue<Integer>(12, 5),
			new OffsetValue<Integer>(15, 6), new OffsetValue<Integer>(18, 7), new OffsetValue<Integer>(21, 8), new OffsetValue<Integer>(24, 9), new OffsetValue<Integer>(27, 10));
	private SimpleIntegerProperty pushDuration;
	
	public ButtonBlock(int pX, int pY) {
		super(pX, pY);
	}
	
	@Override
	protected void init() {
		super.init();
		kind = ButtonKind.Trigger;
		pushDuration = new SimpleIntegerProperty(4);
		pushDuration.addListener(this);
	}
	
	@Override
	protected int getHue() { return 270; }

	@Override
	protected double getSaturation() { 
		switch(kind) {
			case PushButton:
				// Push buttons encode as 0.6 plus the duration's offset in hundredths; Switch is
				// 0.5 and Trigger is 1.
				return 0.6 + (double)pushDurationOffsets.getByValue(pushDuration.get()).getOffset() / 100;
			case Switch:
				return 0.5;
			case Trigger:
				return 1;
		}
		return 1;
	}
	
	// The saturation encodes the button kind; push buttons add their duration offset to 60.
	@Override
	public void setSaturation(double pSaturation) {
		// Rounds to a whole percent: 0.69 times 100 can come out just below 69, and adding 0.5
		// before truncating still gives 69.
		int saturation = (int)(100 * pSaturation + 0.5);
		// Reset first, so non-push kinds and unknown offsets end with a duration of 4.
		pushDuration.set(4);
		if(saturation >= 91)
			kind = ButtonKind.Trigger;
		else if(saturation >= 59) {
			// Example: 69 looks up offset 9. Values from 59 to 90 are push buttons, 49 to 58 are
			// switches, and the rest are triggers.
			kind = ButtonKind.PushButton;
			OffsetValue<Integer> i = pushDurationOffsets.getByOffset(saturation - 60);
			if(i != null) pushDuration.set(i.getValue());
		}
		else if(saturation >= 49)
			kind = ButtonKind.Switch;
		else
			kind = ButtonKind.Trigger;
		draw();
	}
	
	@Override
	protected boolean needsId() { return true; }
	
	@Override
	protected ButtonBlock subClone() {
		return new ButtonBlock(getX(), getY());
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Button Block [").append(kind).append("] at (").append(getX()).append("|").append(getY()).append(")").toString();
	}
	
	@Override
	public String getTypeString() { return "Button"; }
	
	@Override
	protected Node getSaturationMenu() {
		TitledPane saturationMenu = new TitledPane();
		saturationMenu.setCollapsible(false);
		saturationMenu.setText("Button type");
		GridPane controls = new GridPane();
		controls.getStyleClass().add("grid-pane");
		
			ComboBox<ButtonKind> kindCombo = new ComboBox<ButtonKind>(FXCollections.observableArrayList(ButtonKind.values()));
			kindCombo.getSelectionModel().select(kind);
			kindCombo.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent pEvent) {
					kind = kindCombo.getValue();
					// Redraws through the change listener so the new kind shows in the colour.
					changed(null, null, null);
				}
			});
			controls.add(kindCombo, 0, 0);
			
			Label pushDurationLabel = new Label("Duration:");
			// The duration controls are enabled only while the push button kind is chosen.
			pushDurationLabel.disableProperty().bind(kindCombo.valueProperty().isNotEqualTo(ButtonKind.PushButton));
			controls.add(pushDurationLabel, 0, 1);
			ComboBox<Integer> pushDurationCombo = new ComboBox<Integer>(
					FXCollections.observableArrayList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
			pushDurationCombo.getSelectionModel().select(Integer.valueOf(pushDuration.get()));
			pushDurationCombo.disableProperty().bind(kindCombo.valueProperty().isNotEqualTo(ButtonKind.PushButton));
			// Binding makes the duration follow the combo, and the listener added in init redraws
			// on each change.
			pushDuration.bind(pushDurationCombo.valueProperty());
			controls.add(pushDurationCombo, 1, 1);
		
		saturationMenu.setContent(controls);
		return saturationMenu;
	}
}
