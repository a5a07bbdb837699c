/*
 * Stores whether an elevator moves automatically and how far it moves in the saturation of a fixed
 * hue. Manual elevators use a base of 75 and automatic ones a base of 50, plus a table offset for
 * the movement. setSaturation reverses this. The editor panel binds both properties to its
 * controls.
 */
package level.blocks;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

public class ElevatorBlock extends StandardBlock
{
	private SimpleBooleanProperty autoMove;
	private SimpleIntegerProperty movement;

	/**
	 * Movements -4 to 4, skipping 0, sit at offsets 0 to 21 in steps of 3.
	 */
	private static OffsetValueList<Integer> movements =
		new OffsetValueList<Integer>(
			new OffsetValue<Integer>(0, -4),
			new OffsetValue<Integer>(3, -3),
			new OffsetValue<Integer>(6, -2),
			new OffsetValue<Integer>(9, -1),
			new OffsetValue<Integer>(12, 1),
			new OffsetValue<Integer>(15, 2),
			new OffsetValue<Integer>(18, 3),
			new OffsetValue<Integer>(21, 4));

	public ElevatorBlock(int pX, int pY)
	{
		super(pX, pY);
	}

	@Override
	protected void init()
	{
		super.init();

		movement = new SimpleIntegerProperty(2);
		movement.addListener(this);
		autoMove = new SimpleBooleanProperty(true);
		autoMove.addListener(this);
	}

	@Override
	protected int getHue()
	{
		return 180;
	}

	@Override
	protected double getSaturation()
	{
		int value = 75;
		if (autoMove.get())
			value = 50;

		// An automatic elevator with movement 2 gives 50 + 15 = 0.65, and a manual one with
		// movement 4 gives 0.96.
		return (value + movements.getByValue(movement.get()).getOffset()) / 100.0;
	}

	@Override
	public void setSaturation(double pSaturation)
	{
		int saturation = (int)((100.0 * pSaturation) + 0.5);

		OffsetValue<Integer> i = null;
		// 74 is one below the manual base so that a value rounded low still counts as manual. An
		// offset with no table entry falls back to automatic movement 2.
		if (saturation >= 74)
		{
			autoMove.set(false);
			i = movements.getByOffset(saturation - 75);
		}
		else
		{
			autoMove.set(true);
			i = movements.getByOffset(saturation - 50);
		}

		if (i == null)
		{
			autoMove.set(true);
			movement.set(2);
		}
		else
			movement.set(i.getValue());

		draw();
	}

	@Override
	protected boolean needsId()
	{
    	return true;
	}

	@Override
	protected ElevatorBlock subClone()
	{
		return new ElevatorBlock(getX(), getY());
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
			.append("Elevator Block [")
			.append(movement.get())
			.append("] at (")
			.append(getX())
			.append("|")
			.append(getY())
			.append(")")
			.toString();
	}

	@Override
	public String getTypeString()
	{
		return "Elevator";
	}

	@Override
	protected Node getSaturationMenu()
	{
		TitledPane saturationMenu = new TitledPane();
		saturationMenu.setCollapsible(false);
		saturationMenu.setText("Elevator properties");

		GridPane controls = new GridPane();
		controls.getStyleClass().add("grid-pane");

		CheckBox autoMoveCheckBox = new CheckBox("Move automatically");
		autoMoveCheckBox.setSelected(autoMove.get());
		autoMove.bind(autoMoveCheckBox.selectedProperty());
		controls.add(autoMoveCheckBox, 0, 1);
		GridPane.setColumnSpan(autoMoveCheckBox, 2);

		controls.add(new Label("Movement:"), 0, 2);
		// These items must match the table's values, because getSaturation looks the bound
		// movement up in that table.
		ComboBox<Integer> movementCombo =
			new ComboBox<>(FXCollections.observableArrayList(-4, -3, -2, -1, 1, 2, 3, 4));
		movementCombo.getSelectionModel().select(movement.getValue());
		movement.bind(movementCombo.valueProperty());
		controls.add(movementCombo, 1, 2);

		saturationMenu.setContent(controls);

		return saturationMenu;
	}
}
