/*
 * Describes one command to send and serialises it to bytes as prefix, operation glue, command,
 * payload glue and payload, ended by CR LF. It also picks the ResponseTransformer that Endpoint
 * uses to parse the reply.
 */
package bluetooth.driver.beatpro;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

public class Request
{
    public enum Type
    {
        Simple,
        MultiPartRequest,
        MultiPartResponse,
    }

    public final Operation operation;
    public final String payload;
    public final String payloadGlue;

    public final Type type;

    private final static int kPartSize = 20;

    public Request(Operation operation, String payload, String payloadGlue, Type type)
    {
        this.operation = operation;
        this.payloadGlue = payloadGlue;
        this.payload = payload;
        this.type = type;
    }

    /**
     * Always returns a single part. The buffer is sized by counting characters, while the bytes
     * come from the default charset, so every character must encode to one byte or put overflows.
     * Example: kOperationSetName with glue '=' and payload Bob gives AT+NAME=Bob plus CR LF, 13
     * bytes.
     */
    public List<byte[]> build()
    {
        // With an empty payload glue the payload is left out entirely, for example AT04 plus CR LF
        // for kStyleOperationGetData.
        if (this.payloadGlue.length() == 0)
        {
            ByteBuffer b = ByteBuffer.allocate(
                    this.operation.prefix.length() +
                            this.operation.glue.length() +
                            this.operation.command.length() + 2 /* CRLF */);

            b.put(this.operation.prefix.getBytes(Charset.defaultCharset())).put(this.operation.glue.getBytes(Charset.defaultCharset())).put(this.operation.command.getBytes(Charset.defaultCharset())).put((byte)13).put((byte)10);

            return Collections.singletonList(b.array());
        }
        else
        {
            ByteBuffer b = ByteBuffer.allocate(
                    this.operation.prefix.length() +
                            this.operation.glue.length() +
                            this.operation.command.length() +
                            this.payloadGlue.length() +
                            this.payload.length() + 2 /* CRLF */ );

            b.put(this.operation.prefix.getBytes(Charset.defaultCharset())).put(this.operation.glue.getBytes(Charset.defaultCharset())).put(this.operation.command.getBytes(Charset.defaultCharset())).put(this.payloadGlue.getBytes(Charset.defaultCharset())).put(this.payload.getBytes(Charset.defaultCharset())).put((byte)13).put((byte)10);

            return Collections.singletonList(b.array());
        }
    }

    public ResponseTransformer createTransformer()
    {
        // Both data-download operations get the transformer for data replies; all other operations
        // get the simple one.
        if (operation.equals(Operation.kOperationGetData) || operation.equals(Operation.kStyleOperationGetData))
        {
            return new ResponseTransformer.DataResponseTransformer();
        }
        else
        {
            return new ResponseTransformer.SimpleResponseTransformer();
        }
    }
}
