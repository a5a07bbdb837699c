/*
 * Stores a block's kind (start, checkpoint or end), its mandatory flag and its point score in the
 * saturation of a fixed hue, and builds an editor panel for them. getSaturation adds a table
 * offset for the score to a base for each kind, and setSaturation reverses this by rounding to a
 * whole percent, choosing the band and looking the offset up again. After getSaturationMenu runs,
 * points and mandatory are bound to its controls. kind is a plain field, so its changes reach
 * listeners only through an explicit changed call.
 */
package level.blocks;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

import jfxtras.labs.internal.scene.control.skin.ListSpinnerCaspianSkin;
import jfxtras.labs.scene.control.ListSpinner;

public class CheckpointBlock extends StandardBlock
{
	private CheckpointKind kind;
	private SimpleBooleanProperty mandatory;
	private SimpleIntegerProperty points;

	/**
	 * Scores of 10, 20 and 30 sit at offsets 0, 3 and 6, added to a base of 70, or 80 when
	 * mandatory.
	 */
	private static OffsetValueList<Integer> checkpointPointOffsets =
		new OffsetValueList<Integer>(
			new OffsetValue<Integer>(0, 10),
			new OffsetValue<Integer>(3, 20),
			new OffsetValue<Integer>(6, 30));

	/**
	 * Scores from 50 to 350 sit at offsets 0 to 18, added to a base of 50, so the top end score
	 * gives 0.68, which stays below the 69 checkpoint threshold.
	 */
	private static OffsetValueList<Integer> endPointOffsets =
		new OffsetValueList<Integer>(
			new OffsetValue<Integer>(0, 50),
			new OffsetValue<Integer>(3, 100),
			new OffsetValue<Integer>(6, 150),
			new OffsetValue<Integer>(9, 200),
			new OffsetValue<Integer>(12, 250),
			new OffsetValue<Integer>(15, 300),
			new OffsetValue<Integer>(18, 350));

	public static enum CheckpointKind
	{
		Start,
		Checkpoint,
		End
	};

	public CheckpointBlock(int pX, int pY)
	{
		super(pX, pY);
	}

	@Override
	protected void init()
	{
		super.init();
		// Defaults to a non-mandatory checkpoint worth 10 points, and registers this block as
		// listener on both properties.
		kind = CheckpointKind.Checkpoint;
		mandatory = new SimpleBooleanProperty(false);
		mandatory.addListener(this);
		points = new SimpleIntegerProperty(10);
		points.addListener(this);
	}

	@Override
	protected int getHue()
	{
		return 135;
	}

	@Override
	protected double getSaturation()
	{
		// Looks points up in the current kind's table, so points must hold one of that table's
		// values; an end worth 150 gives offset 6 and 0.56.
		switch (kind)
		{
			case Start:
				return 1.0;
			case End:
				return 0.50 + endPointOffsets.getByValue(points.get()).getOffset() / 100.0;
			default:
				if (mandatory.get())
					return 0.80 + checkpointPointOffsets.getByValue(points.get()).getOffset() / 100.0;
				else
					return 0.70 + checkpointPointOffsets.getByValue(points.get()).getOffset() / 100.0;
		}
	}

	@Override
	public void setSaturation(double pSaturation)
	{
		// Rounds to a whole percent: 0.834 gives 83.4 + 0.5 = 83.9, which truncates to 83.
		int saturation = (int)(pSaturation * 100.0 + 0.5);

		// The defaults are set first, so the start and fallback branches leave 10 points and no
		// flag.
		mandatory.set(false);
		points.set(10);

		if (saturation >= 91)  // start checkpoint
		{
			kind = CheckpointKind.Start;
		}
		else if (saturation >= 79)   // mandatory checkpoint
		{
			kind = CheckpointKind.Checkpoint;
			mandatory.set(true);
			OffsetValue<Integer> i = checkpointPointOffsets.getByOffset(saturation - 80);
			if (i != null)
				points.set(i.getValue());
			else
				points.set(checkpointPointOffsets.getMinValue());
		}
		else if (saturation >= 69)   // checkpoint
		{
			kind = CheckpointKind.Checkpoint;
			mandatory.set(false);
			OffsetValue<Integer> i = checkpointPointOffsets.getByOffset(saturation - 70);
			if (i != null)
				points.set(i.getValue());
			else
				points.set(checkpointPointOffsets.getMinValue());
		}
		else if (saturation >= 49)   // end checkpoint
		{
			kind = CheckpointKind.End;
			OffsetValue<Integer> i = endPointOffsets.getByOffset(saturation - 50);
			if (i != null)
				points.set(i.getValue());
			else
				points.set(endPointOffsets.getMinValue());
		}
		else   // unknown saturation, fall back to a plain checkpoint
		{
			kind = CheckpointKind.Checkpoint;
		}

		draw();
	}

	@Override
	protected CheckpointBlock subClone()
	{
		return new CheckpointBlock(getX(), getY());
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
			.append("Checkpoint Block [")
			.append(kind)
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
		return "Checkpoint";
	}

	/**
	 * Binds points to the spinner and mandatory to the check box, so from then on those properties
	 * follow the controls.
	 */
	@Override
	protected Node getSaturationMenu()
	{
		final TitledPane saturationMenu = new TitledPane();
		saturationMenu.setCollapsible(false);
		saturationMenu.setText("Checkpoint type");

		final ListSpinner<Integer> pointsSpinner = new ListSpinner<>();
		GridPane controls = new GridPane();
		controls.getStyleClass().add("grid-pane");

		final ComboBox<CheckpointKind> kindCombo =
			new ComboBox<>(FXCollections.observableArrayList(CheckpointKind.values()));
		kindCombo.getSelectionModel().select(kind);
		kindCombo.setOnAction(new EventHandler<ActionEvent>()
		{
			public void handle(ActionEvent pEvent)
			{
				// Sets kind, refills the spinner for the new kind, then calls changed by hand
				// because kind is not observable.
				kind = kindCombo.getValue();
				setupPointSpinner(pointsSpinner);
				changed(null, null, null);
			}
		});
		controls.add(kindCombo, 0, 0);

		Label pointsLabel = new Label("Points:");
		pointsLabel.disableProperty().bind(kindCombo.valueProperty().isEqualTo(CheckpointKind.Start));
		pointsLabel.visibleProperty().bind(kindCombo.valueProperty().isNotEqualTo(CheckpointKind.Start));
		controls.add(pointsLabel, 0, 1);

		ListSpinnerCaspianSkin<Integer> pointsSpinnerSkin = new ListSpinnerCaspianSkin<>(pointsSpinner);
		pointsSpinnerSkin.setArrowDirection(ListSpinnerCaspianSkin.ArrowDirection.HORIZONTAL);
		pointsSpinnerSkin.setArrowPosition(ListSpinnerCaspianSkin.ArrowPosition.SPLIT);
		pointsSpinnerSkin.setMaxWidth(100.0);
		pointsSpinner.setSkin(pointsSpinnerSkin);
		pointsSpinner.setEditable(false);
		pointsSpinner.disableProperty().bind(kindCombo.valueProperty().isEqualTo(CheckpointKind.Start));
		pointsSpinner.visibleProperty().bind(kindCombo.valueProperty().isNotEqualTo(CheckpointKind.Start));
		setupPointSpinner(pointsSpinner);
		controls.add(pointsSpinner, 1, 1);

		CheckBox mandatoryCheckBox = new CheckBox("Mandatory Checkpoint");
		mandatoryCheckBox.setSelected(mandatory.get());
		mandatoryCheckBox.disableProperty().bind(kindCombo.valueProperty().isNotEqualTo(CheckpointKind.Checkpoint));
		mandatoryCheckBox.visibleProperty().bind(kindCombo.valueProperty().isEqualTo(CheckpointKind.Checkpoint));
		mandatory.bind(mandatoryCheckBox.selectedProperty());
		controls.add(mandatoryCheckBox, 0, 2);
		GridPane.setColumnSpan(mandatoryCheckBox, 2);

		saturationMenu.setContent(controls);

		return saturationMenu;
	}

	/**
	 * Fills the spinner from the current kind's table, keeps the score if that table has it and
	 * otherwise picks the table's lowest. A 20-point checkpoint switched to End picks 50. Start
	 * returns with nothing changed.
	 */
	private void setupPointSpinner(ListSpinner<Integer> pointsSpinner)
	{
		if (kind == CheckpointKind.Start)
			return;

		// Detached while items and value are replaced; the bind at the end makes points follow the
		// spinner again.
		points.unbind();

		if (kind == CheckpointKind.Checkpoint)
		{
			pointsSpinner.setItems(checkpointPointOffsets.getObservableValueList());
			if (checkpointPointOffsets.getByValue(points.get()) != null)
				pointsSpinner.setValue(points.get());
			else
				pointsSpinner.setValue(checkpointPointOffsets.getMinValue());
		}
		else
		{
			pointsSpinner.setItems(endPointOffsets.getObservableValueList());
			if (endPointOffsets.getByValue(points.get()) != null)
				pointsSpinner.setValue(points.get());
			else
				pointsSpinner.setValue(endPointOffsets.getMinValue());
		}

		points.bind(pointsSpinner.valueProperty());
	}
}
