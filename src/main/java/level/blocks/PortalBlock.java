/*
 * Holds a portal block, marked by a hue of 315. The saturation packs its facing orientation and a
 * three-step attraction strength, and the transparency carries a group id because needsId returns
 * true. getSaturation and setSaturation convert between these fields and a whole-percent code
 * through the shared offset table. The editor panel changes the same fields through a combo box
 * and a bound spinner.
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

public class PortalBlock
        extends StandardBlock
{
    /**
     * The declaration order fixes the ordinals, and each ordinal sets the tens step of the
     * saturation code, from 90 for Right down to 50 for Top.
     */
    public enum PortalOrientation
    {
        Right,
        Left,
        Back,
        Front,
        Top;
    }

    private PortalOrientation orientation;

    private SimpleIntegerProperty parameter;

    /**
     * Offsets within one of 0, 3 or 6 decode to that attraction step.
     */
    private static OffsetValueList<Integer> parameters =
            new OffsetValueList<Integer>(
                    new OffsetValue<Integer>(0, 0),
                    new OffsetValue<Integer>(3, 3),
                    new OffsetValue<Integer>(6, 6));

    public PortalBlock(int pX, int pY)
    {
        super(pX, pY);
    }

    @Override
    protected void init()
    {
        super.init();

        orientation = PortalOrientation.Right;
        parameter = new SimpleIntegerProperty(0);
        parameter.addListener(this);
    }

    @Override
    protected int getHue()
    {
        return 315;
    }

    @Override
    protected double getSaturation()
    {
        // Example: Back has ordinal 2, and high attraction is 6, giving (70 + 6) / 100.0 = 0.76.
        int value = 90 - orientation.ordinal() * 10;
        return (value + parameter.get()) / 100.0;
    }

    @Override
    public void setSaturation(double pSaturation)
    {
        int saturation = (int) (pSaturation * 100 + .5);
        int offset = saturation;

        // The thresholds one below each tens value absorb a rounding loss of one. For example,
        // 0.76 rounds to 76, lands in the 69 band as Back, and offset 6 resolves to parameter 6.
        if (saturation >= 89)
        {
            orientation = PortalOrientation.Right;
            offset -= 90;
        } else if (saturation >= 79)
        {
            orientation = PortalOrientation.Left;
            offset -= 80;
        } else if (saturation >= 69)
        {
            orientation = PortalOrientation.Back;
            offset -= 70;
        } else if (saturation >= 59)
        {
            orientation = PortalOrientation.Front;
            offset -= 60;
        } else if (saturation >= 49)
        {
            orientation = PortalOrientation.Top;
            offset -= 50;
        } else
        {
            orientation = PortalOrientation.Right;
            offset = 0;
        }

        // Offsets outside every tolerance window, such as 8 to 10, find no entry, so the parameter
        // becomes 0.
        OffsetValue<Integer> i = parameters.getByOffset(offset);
        if (i != null)
        {
            parameter.set(i.getValue());
        } else
        {
            parameter.set(0);
        }
        draw();
    }

    @Override
    protected boolean needsId()
    {
        // Returning true gives portals the group id stored in transparency, plus its editor panel
        // from StandardBlock.
        return true;
    }

    @Override
    protected PortalBlock subClone()
    {
        // Only the coordinates are handed on; orientation and attraction are not copied here.
        return new PortalBlock(getX(), getY());
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("Portal Block [").append(orientation).append("] at (").append(getX()).append("|").append(getY()).append(")").toString();
    }

    @Override
    public String getTypeString()
    {
        return "Portal";
    }

    @Override
    protected Node getSaturationMenu()
    {
        // titled pane:
        TitledPane saturationMenu = new TitledPane();
        saturationMenu.setCollapsible(false);
        saturationMenu.setText("Portal type");

        // content:
        GridPane controls = new GridPane();
        controls.getStyleClass().add("grid-pane");

        // orientation:
        controls.add(new Label("Orientation:"), 0, 0);
        final ComboBox<PortalOrientation> orientationCombo = new ComboBox<PortalOrientation>(FXCollections.observableArrayList(PortalOrientation.values()));
        orientationCombo.getSelectionModel().select(orientation);
        orientationCombo.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent pEvent)
            {
                // Orientation is a plain field, so changed is called by hand. The spinner's labels
                // do not depend on it, so no spinner refresh is needed, unlike in the item block.
                orientation = orientationCombo.getValue();
                changed(null, null, null);
            }
        });
        controls.add(orientationCombo, 1, 0);

        // parameter:
        controls.add(new Label("Attraction:"), 0, 1);
        // The range 0 to 6 with step 3 matches the converter's three labels.
        final ListSpinner<Integer> parameterSpinner = new ListSpinner<Integer>(0, 6, 3);
        ListSpinnerCaspianSkin<Integer> parameterSpinnerSkin = new ListSpinnerCaspianSkin<Integer>(parameterSpinner);
        parameterSpinnerSkin.setArrowDirection(ListSpinnerCaspianSkin.ArrowDirection.HORIZONTAL);
        parameterSpinnerSkin.setArrowPosition(ListSpinnerCaspianSkin.ArrowPosition.SPLIT);
        parameterSpinnerSkin.setMaxWidth(100d);
        parameterSpinner.setSkin(parameterSpinnerSkin);
        parameterSpinner.setEditable(false);
        parameterSpinner.setStringConverter(new StringConverter<Integer>()
        {
            @Override
            public String toString(Integer value)
            {
                switch (value)
                {
                    case 0:
                        return "deactivated";
                    case 3:
                        return "low";
                    case 6:
                        return "high";
                }
                // Any other number shows no label, and unrecognised text maps back to 0.
                return "";
            }

            @Override
            public Integer fromString(String label)
            {
                if (label.equals("deactivated"))
                {
                    return 0;
                } else if (label.equals("low"))
                {
                    return 3;
                } else if (label.equals("high"))
                {
                    return 6;
                }
                return 0;
            }
        });
        parameterSpinner.increment();
        // The saved attraction is written into the spinner before binding, since after bind the
        // property only follows the spinner.
        parameterSpinner.setValue(parameter.get());
        parameter.bind(parameterSpinner.valueProperty());
        controls.add(parameterSpinner, 1, 1);

        saturationMenu.setContent(controls);
        return saturationMenu;
    }
}
