package TorteVo;

/// Common interface for HTTP/3 frame types.
public interface Http3Frame extends BaseFrame
{
}
