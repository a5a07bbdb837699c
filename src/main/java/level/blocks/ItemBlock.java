/*
 * Holds an item block whose kind and a three-step strength are packed into the saturation of the
 * block's color, with a fixed hue of 45 marking it as an item. getSaturation encodes the kind and
 * the parameter as a whole-percent code, and setSaturation decodes such a code back through the
 * shared offset table. The editor panel changes the same two fields: it binds the parameter
 * property, which the block listens to, to a spinner whose labels come from the current kind.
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

public class ItemBlock
        extends StandardBlock
{
    /**
     * The ordinal of the chosen kind selects the tens step of the saturation code.
     */
    private ItemKind kind;

    private SimpleIntegerProperty parameter;

    /**
     * Each constant carries the parameter's caption and the labels for the values 0, 3 and 6. The
     * declaration order fixes the ordinals, so reordering changes which code each kind decodes
     * from.
     */
    public enum ItemKind
    {
        GoldBonus("Amount", "Little", "Moderate", "A whole lot"),

        GoldPenalty("Amount", "Little", "Moderate", "A whole lot"),

        LifeBonus("Amount", "One", "Two", "Three"),

        LifePenalty("Amount", "One", "Two", "Three"),

        AntiGravity("Duration", "Short", "Medium", "Long");

        public final String parameter, low, mid, high;

        private ItemKind(String pParameter, String pLow, String pMid, String pHigh)
        {
            parameter = pParameter;
            low = pLow;
            mid = pMid;
            high = pHigh;
        }
    }

    /**
     * Parameter steps matched with a tolerance of one: offsets -1 to 1 give 0, 2 to 4 give 3, and
     * 5 to 7 give 6.
     */
    private static OffsetValueList<Integer> parameters =
            new OffsetValueList<Integer>(
                    new OffsetValue<Integer>(0, 0),
                    new OffsetValue<Integer>(3, 3),
                    new OffsetValue<Integer>(6, 6));

    public ItemBlock(int pX, int pY)
    {
        super(pX, pY);
    }

    @Override
    protected void init()
    {
        super.init();

        kind = ItemKind.GoldBonus;
        parameter = new SimpleIntegerProperty(0);
        parameter.addListener(this);
    }

    @Override
    protected int getHue()
    {
        return 45;
    }

    @Override
    protected double getSaturation()
    {
        // Example: LifeBonus has ordinal 2, so value is 70, and with parameter 3 the result is 73
        // / 100.0 = 0.73.
        int value = 90 - kind.ordinal() * 10;
        return (value + parameter.get()) / 100.0;
    }

    @Override
    public void setSaturation(double pSaturation)
    {
        // Adding .5 before the cast rounds to the nearest whole percent, so 0.7299 still yields
        // 73.
        int saturation = (int) (pSaturation * 100 + .5);
        int offset = saturation;

        // Each threshold sits one below its tens value so that a code that lost one in rounding
        // keeps its kind; e.g. 89 gives GoldBonus with offset -1, which the table resolves to
        // parameter 0.
        if (saturation >= 89)
        {
            kind = ItemKind.GoldBonus;
            offset -= 90;
        } else if (saturation >= 79)
        {
            kind = ItemKind.GoldPenalty;
            offset -= 80;
        } else if (saturation >= 69)
        {
            kind = ItemKind.LifeBonus;
            offset -= 70;
        } else if (saturation >= 59)
        {
            kind = ItemKind.LifePenalty;
            offset -= 60;
        } else if (saturation >= 49)
        {
            kind = ItemKind.AntiGravity;
            offset -= 50;
        } else
        {
            kind = ItemKind.GoldBonus;
            offset = 0;
        }

        // An offset that matches no entry, such as 10 from a saturation of 100, yields null and
        // resets the parameter to 0.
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
        return false;
    }

    @Override
    protected ItemBlock subClone()
    {
        // Only the coordinates are passed on; kind and parameter are not copied here.
        return new ItemBlock(getX(), getY());
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("Item Block [").append(kind).append("] at (").append(getX()).append("|").append(getY()).append(")").toString();
    }

    @Override
    public String getTypeString()
    {
        return "Item";
    }

    @Override
    protected Node getSaturationMenu()
    {
        // titled pane:
        TitledPane saturationMenu = new TitledPane();
        saturationMenu.setCollapsible(false);
        saturationMenu.setText("Item type");

        // parameter:
        final Label parameterLabel = new Label(kind.parameter + ":");
        // The range 0 to 6 with step 3 gives the same three values the converter below names.
        final ListSpinner<Integer> parameterSpinner = new ListSpinner<Integer>(0, 6, 3);

        // content:
        GridPane controls = new GridPane();
        controls.getStyleClass().add("grid-pane");

        // kind:
        final ComboBox<ItemKind> kindCombo = new ComboBox<ItemKind>(FXCollections.observableArrayList(ItemKind.values()));
        kindCombo.getSelectionModel().select(kind);
        kindCombo.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent pEvent)
            {
                kind = kindCombo.getValue();
                parameterLabel.setText(kind.parameter + ":");
                // The value is saved first because the parameter is bound to the spinner, so the
                // step forward and back moves it. That round trip makes the spinner format again
                // with the new kind's labels, and setValue(p) restores the step.
                int p = parameter.get();
                parameterSpinner.increment();
                parameterSpinner.decrement();
                parameterSpinner.setValue(p);
                // Kind is a plain field with no listener, so changed is called directly to report
                // the edit.
                changed(null, null, null);
            }
        });
        controls.add(kindCombo, 0, 0);
        controls.add(parameterLabel, 0, 1);

        // parameter:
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
                        return kind.low;
                    case 3:
                        return kind.mid;
                    case 6:
                        return kind.high;
                }
                return "";
            }

            @Override
            public Integer fromString(String label)
            {
                if (label.equals(kind.low))
                {
                    return 0;
                } else if (label.equals(kind.mid))
                {
                    return 3;
                } else if (label.equals(kind.high))
                {
                    return 6;
                }
                return 0;
            }
        });
        parameterSpinner.increment();
        // The stored value goes into the spinner before binding, because once bound the parameter
        // only follows the spinner's value.
        parameterSpinner.setValue(parameter.get());
        parameter.bind(parameterSpinner.valueProperty());
        controls.add(parameterSpinner, 1, 1);

        saturationMenu.setContent(controls);
        return saturationMenu;
    }
}
