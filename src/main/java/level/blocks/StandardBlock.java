/*
 * Defines the plain block and the shared behavior of its subclasses. The brightness encodes the
 * start height, the end height and the gradient direction of the block's shape, and the
 * transparency carries a group id for types whose needsId returns true. Getters turn the fields
 * into fractions and setters decode fractions back. Editor panels bind the properties to controls,
 * and changed keeps the start height no higher than the end height.
 */
package level.blocks;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.util.converter.IntegerStringConverter;

import jfxtras.labs.internal.scene.control.skin.ListSpinnerCaspianSkin;
import jfxtras.labs.scene.control.ListSpinner;

public class StandardBlock
        extends Block
{
    /**
     * Heights range from 0 to 4, the choices the shape menu offers, and the block listens to both
     * height properties.
     */
    private SimpleIntegerProperty startHeight;

    private SimpleIntegerProperty endHeight;

    private GradientDirection gradientDirection;

    /**
     * The group id ranges from 0 to 255 and is used only when needsId is true. Its default of 255
     * reads back as transparency 1.0.
     */
    private SimpleIntegerProperty groupId;

    /**
     * These stay null until getBrightnessMenu builds them, which is why changed checks them first.
     */
    private ComboBox<Integer> startHeightCombo;

    private ComboBox<Integer> endHeightCombo;

    public StandardBlock(int pX, int pY)
    {
        super(pX, pY);
    }

    @Override
    protected void init()
    {
        super.init();

        startHeight = new SimpleIntegerProperty(2);
        startHeight.addListener(this);
        endHeight = new SimpleIntegerProperty(2);
        endHeight.addListener(this);
        groupId = new SimpleIntegerProperty(255);
        gradientDirection = GradientDirection.top;
    }

    @Override
    public final boolean isHue(int pHue)
    {
        // True when pHue lies within 10 of the hue, or when pHue minus 360 does; for a hue of 45,
        // both 50 and 400 match.
        if (pHue >= getHue() - 10 && pHue <= getHue() + 10 ||
                pHue - 360 >= getHue() - 10 && pHue - 360 <= getHue() + 10)
        {
            return true;
        }
        return false;

    }

    @Override
    protected int getHue()
    {
        return 90;
    }

    @Override
    protected double getSaturation()
    {
        // Plain blocks store nothing in saturation, so the value is fixed and setSaturation
        // ignores its input.
        return 1.0;
    }

    @Override
    public void setSaturation(double pSaturation)
    {
    }

    @Override
    protected final double getBrightness()
    {
        // A flat block at height 0 maps to 0, so the base of 56 below is only reached by gradients
        // that start at 0.
        if (startHeight.get() == 0 && endHeight.get() == 0)
        {
            return 0;
        }
        int brightness = 0;
        switch (startHeight.get())
        {
            case 0:
                brightness = 56;
                break;
            case 1:
                brightness = 73;
                break;
            case 2:
                brightness = 86;
                break;
            case 3:
                brightness = 95;
                break;
            case 4:
                brightness = 100;
                break;
        }
        // A gradient adds one, then one block of direction codes for each step of end height
        // beyond start + 1, then the direction ordinal. With n directions, start 1, end 3 and
        // ordinal d give 73 + 1 + n + d.
        if (startHeight.get() != endHeight.get())
        {
            brightness++;
            brightness += (endHeight.get() - startHeight.get() - 1) * GradientDirection.values().length;
            brightness += gradientDirection.ordinal();
        }
        return brightness / 100.0;
    }

    @Override
    public final void setBrightness(double pBrightness)
    {
        // Resetting to a flat zero block first means a code that matches no branch, such as one
        // above 100, leaves the block flat at height 0.
        startHeight.set(0);
        endHeight.set(0);
        gradientDirection = GradientDirection.top;
        int brightness = (int) (pBrightness * 100 + .5);
        int b = -1;
        // Codes between the flat base values are gradients, with b counting from the first
        // gradient code of the band: 57 to 72 start at 0, 74 to 85 start at 1, 87 to 94 start at
        // 2, and 96 to 99 start at 3.
        if (brightness < 57)
        {
            startHeight.set(0);
            endHeight.set(0);
        } else if (brightness < 73)
        {
            startHeight.set(0);
            b = brightness - 57;
        } else if (brightness == 73)
        {
            startHeight.set(1);
            endHeight.set(1);
        } else if (brightness < 86)
        {
            startHeight.set(1);
            b = brightness - 74;
        } else if (brightness == 86)
        {
            startHeight.set(2);
            endHeight.set(2);
        } else if (brightness < 95)
        {
            startHeight.set(2);
            b = brightness - 87;
        } else if (brightness == 95)
        {
            startHeight.set(3);
            endHeight.set(3);
        } else if (brightness < 100)
        {
            startHeight.set(3);
            b = brightness - 96;
        } else if (brightness == 100)
        {
            startHeight.set(4);
            endHeight.set(4);
        }
        if (b != -1)
        {
            // Reverses the encoding: b divided by the direction count gives the extra end height,
            // and the remainder gives the direction. For example, b = 0 yields end = start + 1
            // with the first direction.
            endHeight.set(b / GradientDirection.values().length + startHeight.get() + 1);
            gradientDirection = GradientDirection.values()[b % GradientDirection.values().length];
        }
        draw();
    }

    @Override
    protected final double getTransparency()
    {
        if (needsId())
        {
            return groupId.doubleValue() / 255.0;
        }
        return 1.0;
    }

    @Override
    public final void setTransparency(double pTransparency)
    {
        if (needsId())
        {
            // Rounds to the nearest id, so 0.5 gives (int) (127.5 + .5) = 128.
            groupId.set((int) (pTransparency * 255 + .5));
        }
        draw();
    }

    @Override
    protected StandardBlock subClone()
    {
        return new StandardBlock(getX(), getY());
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("Standard Block at (").append(getX()).append("|").append(getY()).append(")").toString();
    }

    @Override
    public String getTypeString()
    {
        return "Standard";
    }

    @Override
    protected final Node getBrightnessMenu()
    {
        // titled pane:
        TitledPane brightnessMenu = new TitledPane();
        brightnessMenu.setCollapsible(false);
        brightnessMenu.setText("Block shape");

        // content:
        GridPane controls = new GridPane();
        controls.getStyleClass().add("grid-pane");

        controls.add(new Label("Start Height:"), 0, 0);
        startHeightCombo = new ComboBox<Integer>(FXCollections.observableArrayList(0, 1, 2, 3, 4));
        // Items 0 to 4 sit at the index equal to their value, so selecting by height selects that
        // height. Binding afterwards keeps the stored height.
        startHeightCombo.getSelectionModel().select(startHeight.get());
        startHeight.bind(startHeightCombo.valueProperty());
        controls.add(startHeightCombo, 1, 0);
        controls.add(new Label("End Height:"), 0, 1);
        endHeightCombo = new ComboBox<Integer>(FXCollections.observableArrayList(0, 1, 2, 3, 4));
        endHeightCombo.getSelectionModel().select(endHeight.get());
        endHeight.bind(endHeightCombo.valueProperty());
        controls.add(endHeightCombo, 1, 1);

        // direction:
        controls.add(new Label("Direction:"), 0, 2);
        final ComboBox<GradientDirection> directionCombo = new ComboBox<GradientDirection>(FXCollections.observableArrayList(GradientDirection.values()));
        directionCombo.getSelectionModel().select(gradientDirection);
        // Direction only matters for gradients, so the combo is disabled while both heights are
        // equal.
        directionCombo.disableProperty().bind(startHeightCombo.valueProperty().isEqualTo(endHeightCombo.valueProperty()));
        directionCombo.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent pEvent)
            {
                gradientDirection = directionCombo.getValue();
                changed(null, null, null);
            }
        });
        controls.add(directionCombo, 1, 2);

        brightnessMenu.setContent(controls);
        return brightnessMenu;
    }

    protected boolean needsId()
    {
        return false;
    }

    @Override
    protected Node getTransparencyMenu()
    {
        // no menu for standard block without group id:
        if (!needsId())
        {
            return null;
        }

        // titled pane:
        TitledPane transparencyMenu = new TitledPane();
        transparencyMenu.setCollapsible(false);
        transparencyMenu.setText("Group id");

        // content:
        GridPane controls = new GridPane();
        controls.getStyleClass().add("grid-pane");

        controls.add(new Label("Group Id:"), 0, 0);
        ListSpinner<Integer> idSelector = new ListSpinner<Integer>(0, 255);
        ListSpinnerCaspianSkin<Integer> skin = new ListSpinnerCaspianSkin<Integer>(idSelector);
        skin.setArrowDirection(ListSpinnerCaspianSkin.ArrowDirection.VERTICAL);
        idSelector.setSkin(skin);
        idSelector.setEditable(true);
        idSelector.setStringConverter(new IntegerStringConverter());
        // The stored id is set before binding so that it survives the bind.
        idSelector.setValue(groupId.get());
        groupId.bind(idSelector.valueProperty());
        // groupId has no listener of its own, so the spinner's value property is what reports id
        // edits to changed.
        idSelector.valueProperty().addListener(this);
        controls.add(idSelector, 1, 0);

        transparencyMenu.setContent(controls);
        return transparencyMenu;
    }

    @Override
    public void changed(ObservableValue<? extends Object> pObservable, Object pOldValue, Object pNewValue)
    {
        if (startHeightCombo != null & endHeightCombo != null)
        {
            // When the start height is above the end height, the two selections swap, again
            // selecting by index equal to value. The bound heights then re-enter changed through
            // their listeners, where the start no longer exceeds the end.
            if (startHeightCombo.getValue() > endHeightCombo.getValue())
            {
                int start = Math.min(startHeightCombo.getValue(), endHeightCombo.getValue());
                int end = Math.max(startHeightCombo.getValue(), endHeightCombo.getValue());
                startHeightCombo.getSelectionModel().select(start);
                endHeightCombo.getSelectionModel().select(end);
            }
        }
        super.changed(pObservable, pOldValue, pNewValue);
    }
}
