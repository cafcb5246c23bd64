/*
 * Feeds bytes into a shared decoder, then passes the connection the factory created from that
 * decoder to the given handler, releasing the connection in finally even when decoding or handling
 * throws.
 */
package push.storage;

import com.xiaomi.push.hr;
import com.xiaomi.push.hv;
import com.xiaomi.push.hx;
import com.xiaomi.push.id;

/**
 * 将字节数据解码后交给 handler 通过 connection 读取
 */
public class PacketChannel
{
    public final PacketDecoder decoder = new PacketDecoder();
    public final PacketConnection connection;

    public PacketChannel(id factory)
    {
        connection = factory.a(decoder);
    }

    public PacketChannel()
    {
        this(new hx.a_2());
    }

    public void dispatch(hr handler, byte[] thisMsg) throws hv {
        try {
            decoder.decode(thisMsg);
            handler.a(connection);
        }
        finally {
            connection.release();
        }
    }
}
