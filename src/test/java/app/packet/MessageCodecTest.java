/*
 * Checks that a Message written by MessageWriter and read back by MessageReader keeps its
 * parameters and blocks. Each test builds a message of type 6 and round-trips it through an
 * in-memory byte array. It then compares the parameters, the block count and the block text. The
 * three cases are a frame with two records, a parameter value containing colons, and a message
 * with no blocks.
 */
package app.packet;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import push.client.compress.CompressConfig;

import static org.junit.Assert.assertEquals;

public class MessageCodecTest {

    /**
     * Writes the message to memory and parses the bytes straight back.
     */
    private static Message roundTrip(Message message) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new MessageWriter(bytes).writeMessage(message);
        CompressConfig config = CompressConfig.getInstance();
        // The reader gets the compression for the first type CompressConfig lists, looked up by
        // that type's name.
        return new MessageReader(new ByteArrayInputStream(bytes.toByteArray()))
                .readMessage(config.select(CompressConfig.CompressType.fromName(config.getTypes().get(0).getName())));
    }

    @Test
    public void dataFrameWithRecordsRoundTrips() throws Exception {
        Message message = new Message((short) 6);
        message.putParam("op", "3");
        message.putParam("ack", "0");
        message.addBlock(new Record(7, 1, "{\"type\":\"1\"}".getBytes(StandardCharsets.UTF_8)));
        message.addBlock(new Record(8, 0, "second".getBytes(StandardCharsets.UTF_8)));

        Message read = roundTrip(message);

        assertEquals("3", read.getParam("op"));
        assertEquals("0", read.getParam("ack"));
        assertEquals(2, read.getBlocks().size());
        assertEquals("{\"type\":\"1\"}", read.getBlocks().get(0).getText());
        assertEquals("second", read.getBlocks().get(1).getText());
    }

    @Test
    public void paramValueWithColonsIsKept() throws Exception {
        Message bound = new Message((short) 6);
        bound.putParam("op", "6");
        bound.putParam("r", "0");
        // A value with several colons must come back whole and not be cut at a colon.
        bound.putParam("ts", "12:30:00");

        assertEquals("12:30:00", roundTrip(bound).getParam("ts"));
    }

    @Test
    public void keepaliveIsHeaderOnly() throws Exception {
        Message ping = new Message((short) 6);
        ping.putParam("op", "0");

        Message read = roundTrip(ping);

        assertEquals("0", read.getParam("op"));
        // A message carrying only op must read back with an empty block list.
        assertEquals(0, read.getBlocks().size());
    }
}
