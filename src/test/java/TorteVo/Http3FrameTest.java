/*
 * Checks the HTTP/3 frame reader and writer over a ByteQueue. A settings frame is written and read
 * back, and unknown settings and unknown frame types are skipped. An incomplete frame is left
 * unread, and a data frame with a null payload is printed.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Http3FrameTest {
    static ByteQueue queue(String hex) {
        return new ByteQueue(HexFormat.of().parseHex(hex.replace(" ", "")));
    }

    @Test
    void settingsFrameIsWrittenAndReadBack() {
        Http3Settings s = new Http3Settings();
        s.setQpackMaxTableCapacity(4096);
        s.setQpackMaxBlockedStreams(100);
        ByteQueue q = new ByteQueue();
        s.writeTo(q);
        assertEquals("0406015000074064", Hex.encode(q.toBytes()));
        // readRecord picks the frame class from the type it reads, so the cast holds for a
        // settings frame.
        Http3Settings back = (Http3Settings) TypedRecord.readRecord(q);
        assertEquals(4096, back.getQpackMaxTableCapacity());
        assertEquals(100, back.getQpackMaxBlockedStreams());
        // The queue is empty afterwards, so the read consumed the whole frame and nothing more.
        assertEquals(0, q.size());
    }

    @Test
    void unknownSettingsAndFramesAreSkipped() {
        // The unknown setting among the pairs is passed over, while the known ones after it are
        // still read.
        Http3Settings s = (Http3Settings) TypedRecord.readRecord(queue("04 07 2101 074064 060a"));
        assertEquals(100, s.getQpackMaxBlockedStreams());
        assertEquals(10, s.getMaxFieldSectionSize());
        // a type of 2^32 is unknown, not DATA; then DATA "abc" and CANCEL_PUSH 9 follow
        ByteQueue q = queue("c000000100000000 02 aabb 00 03 616263 03 01 09");
        // The unknown frame before DATA is skipped whole, so the first record returned is DATA.
        assertEquals("[Http3.Data] Length(3), Payload(616263)", TypedRecord.readRecord(q).toString());
        assertEquals("[Http3.CancelPush] Length(1), PushId(9)", TypedRecord.readRecord(q).toString());
        // Once the queue is drained, readRecord returns null.
        assertNull(TypedRecord.readRecord(q));
    }

    @Test
    void incompleteFrameLeavesTheQueueAndNullDataIsEmpty() {
        ByteQueue q = queue("00 05 6162");
        // The frame declares more payload than the queue holds, so null is returned.
        assertNull(TypedRecord.readRecord(q));
        // All four bytes stay and the position is back at 0, so a later read can start the frame
        // again.
        assertEquals(4, q.size());
        assertEquals(0, q.position());
        Http3DataFrame d = new Http3DataFrame();
        // A null payload is shown as length 0 with an empty payload.
        d.setData(null);
        assertEquals("[Http3.Data] Length(0), Payload()", d.toString());
    }
}
