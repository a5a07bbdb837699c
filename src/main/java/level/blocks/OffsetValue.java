/*
 * Pairs an int offset with a comparable value. The offset matches any query within one of it, and
 * the value matches when compareTo returns 0.
 */
package level.blocks;

public class OffsetValue<T extends Comparable<T>>
{
    private final int offset;

    public int getOffset()
    {
        return offset;
    }

    private final T value;

    public T getValue()
    {
        return value;
    }

    public OffsetValue(int pOffset, T pValue)
    {
        offset = pOffset;
        value = pValue;
    }

    public boolean isOffset(int pOffset)
    {
        // For example, offset 3 accepts 2, 3 and 4.
        if (Math.abs(offset - pOffset) <= 1)
        {
            return true;
        }
        return false;
    }

    public boolean isValue(T pValue)
    {
        if (value.compareTo(pValue) == 0)
        {
            return true;
        }
        return false;
    }
}
