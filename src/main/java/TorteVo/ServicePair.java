package TorteVo;

/**
 * Immutable pair; getFirst and getSecond return its two fields unchanged.
 */
public final class ServicePair
{
    private final WindowFrameBound first;
    private final FormatSpec second;

    public ServicePair(WindowFrameBound first, FormatSpec second)
    {
        this.first = first;
        this.second = second;
    }

    public WindowFrameBound getFirst()
    {
        return first;
    }

    public FormatSpec getSecond()
    {
        return second;
    }

}
