/*
 * Stores a ghost block's initial state, whether it toggles automatically and its toggle duration
 * in the saturation of a fixed hue. Present uses a base of 80 and hidden a base of 50. An
 * automatic toggle adds the duration's table offset, and a manual one adds 20, the offset of the
 * infinite entry. setSaturation reverses this. The editor panel binds the toggle flag and the
 * duration to its controls.
 */
package level.blocks;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

public class GhostBlock extends StandardBlock
{
	private InitialState initialState;
	private SimpleDoubleProperty duration;
	private SimpleBooleanProperty autoToggle;


	/**
	 * Durations 0.5 to 3.0 sit at offsets 0 to 15; the infinite entry at 20 stands for no
	 * automatic toggling and is not offered in the menu.
	 */
	private static OffsetValueList<Double> durationOffsets =
		new OffsetValueList<Double>(
			new OffsetValue<Double>(0, 0.5),
			new OffsetValue<Double>(3, 1.0),
			new OffsetValue<Double>(6, 1.5),
			new OffsetValue<Double>(9, 2.0),
			new OffsetValue<Double>(12, 2.5),
			new OffsetValue<Double>(15, 3.0),
			new OffsetValue<Double>(20, Double.POSITIVE_INFINITY));

	public static enum InitialState
	{
		present,
		hidden
	};

	public GhostBlock(int pX, int pY)
	{
		super(pX, pY);
	}

	@Override
	protected void init()
	{
		super.init();
		initialState = InitialState.present;

		duration = new SimpleDoubleProperty(1.5);
		duration.addListener(this);
		autoToggle = new SimpleBooleanProperty(true);
		autoToggle.addListener(this);
	}

	@Override
	protected int getHue()
	{
		return 225;
	}

	@Override
	protected double getSaturation()
	{
		int value = 0;

		switch (initialState)
		{
			case present:
				value = 80;
				break;
			case hidden:
				value = 50;
				break;
		}

		// A manual ghost ignores its duration: a present one always gives 1.0 and a hidden one
		// 0.70.
		if (!autoToggle.get())
			return (value + 20) / 100.0;

		return (value + durationOffsets.getByValue(duration.get()).getOffset()) / 100.0;
	}

	@Override
	public void setSaturation(double pSaturation)
	{
		int saturation = (int)((100.0 * pSaturation) + 0.5);

		OffsetValue<Double> d = null;
		// 0.70 rounds to 70, which is below 79, so the ghost is hidden with offset 20. That offset
		// holds the infinite entry, which turns auto-toggling off.
		if (saturation >= 79)
		{
			initialState = InitialState.present;
			d = durationOffsets.getByOffset(saturation - 80);
		}
		else
		{
			initialState = InitialState.hidden;
			d = durationOffsets.getByOffset(saturation - 50);
		}

		if (d == null || Double.isInfinite(d.getValue()))
		{
			autoToggle.set(false);
			// A manual ghost keeps a finite duration so that later table lookups still find it.
			duration.set(1.5);
		}
		else
		{
			autoToggle.set(true);
			duration.set(d.getValue());
		}

		draw();
	}

	@Override
	protected boolean needsId()
	{
    	return true;
	}

	@Override
	protected GhostBlock subClone()
	{
		return new GhostBlock(getX(), getY());
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
			.append("Ghost Block [")
			.append(duration.get())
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
		return "Ghost";
	}

	@Override
	protected Node getSaturationMenu()
	{
		TitledPane saturationMenu = new TitledPane();
		saturationMenu.setCollapsible(false);
		saturationMenu.setText("Ghost properties");

		GridPane controls = new GridPane();
		controls.getStyleClass().add("grid-pane");
		controls.add(new Label("Initial State:"), 0, 0);

		final ComboBox<InitialState> initialCombo =
			new ComboBox<>(FXCollections.observableArrayList(InitialState.values()));
		initialCombo.getSelectionModel().select(initialState);
		initialCombo.setOnAction(new EventHandler<ActionEvent>()
		{
			public void handle(ActionEvent pEvent)
			{
				// initialState is a plain field, so changed is called by hand to notify listeners.
				initialState = initialCombo.getValue();
				changed(null, null, null);
			}
		});
		controls.add(initialCombo, 1, 0);

		CheckBox autoToggleCheckBox = new CheckBox("Toggle State automatically");
		autoToggleCheckBox.setSelected(autoToggle.get());
		autoToggle.bind(autoToggleCheckBox.selectedProperty());
		controls.add(autoToggleCheckBox, 0, 1);
		GridPane.setColumnSpan(autoToggleCheckBox, 2);

		Label durationLabel = new Label("Duration:");
		// Duration controls are disabled whenever auto-toggling is off.
		durationLabel.disableProperty().bind(autoToggle.not());
		controls.add(durationLabel, 0, 2);
		ComboBox<Double> durationCombo =
			new ComboBox<>(FXCollections.observableArrayList(0.5, 1.0, 1.5, 2.0, 2.5, 3.0));
		durationCombo.getSelectionModel().select(duration.get());
		durationCombo.disableProperty().bind(autoToggle.not());
		duration.bind(durationCombo.valueProperty());
		controls.add(durationCombo, 1, 2);

		saturationMenu.setContent(controls);

		return saturationMenu;
	}
}
