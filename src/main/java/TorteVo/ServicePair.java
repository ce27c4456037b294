package TorteVo;

/**
 * Immutable pair; the fields keep their odd names, and getFirst and getSecond return them
 * unchanged.
 */
public final class ServicePair
{
    private final WindowFrameBound getIntFormat;
    private final FormatSpec getStrFormat;

    public ServicePair(WindowFrameBound intFormat, FormatSpec strFormat)
    {
        getIntFormat = intFormat;
        getStrFormat = strFormat;
    }

    public WindowFrameBound getFirst()
    {
        return getIntFormat;
    }

    public FormatSpec getSecond()
    {
        return getStrFormat;
    }

}
