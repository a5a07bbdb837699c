/*
 * Keeps offset-value pairs in insertion order and looks one up by a tolerant offset or by an equal
 * value, returning the first match or null. It also yields the smallest and largest value and a
 * sorted observable copy of the values.
 */
package level.blocks;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class OffsetValueList<T extends Comparable<T>>
        extends ArrayList<OffsetValue<T>>
{
    @SafeVarargs
    public OffsetValueList(OffsetValue<T>... offsetValues)
    {
        for (OffsetValue<T> d : offsetValues)
        {
            add(d);
        }
    }

    /**
     * With entries at 0, 3 and 6, offset 2 returns the entry at 3 and 8 returns null. Where
     * tolerance windows overlap, the earlier entry wins.
     */
    public OffsetValue<T> getByOffset(int offset)
    {
        for (OffsetValue<T> d : this)
        {
            if (d.isOffset(offset))
            {
                return d;
            }
        }
        return null;
    }

    public OffsetValue<T> getByValue(T value)
    {
        for (OffsetValue<T> d : this)
        {
            if (d.isValue(value))
            {
                return d;
            }
        }
        return null;
    }

    public T getMinValue()
    {
        // An empty list leaves min null, and null is returned.
        T min = null;
        for (OffsetValue<T> d : this)
        {
            if (min == null || d.getValue().compareTo(min) < 0)
            {
                min = d.getValue();
            }
        }
        return min;
    }

    public T getMaxValue()
    {
        T max = null;
        for (OffsetValue<T> d : this)
        {
            if (max == null || d.getValue().compareTo(max) > 0)
            {
                max = d.getValue();
            }
        }
        return max;
    }

    public ObservableList<T> getObservableValueList()
    {
        ObservableList<T> list = FXCollections.observableArrayList();
        for (OffsetValue<T> d : this)
        {
            list.add(d.getValue());
        }
        FXCollections.sort(list);
        return list;
    }
}
