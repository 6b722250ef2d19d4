/*
 * Holds one message and converts it to and from bytes. toBytes writes a 4-byte size, then code,
 * senderId and type, followed by a type-specific body: text and tag for type 1, one stroke map for
 * type 2, and for type 3 a flag, grouped stroke maps and an optional byte block. parseHeader
 * decodes a whole datagram including the size, while parse expects only the bytes after the size,
 * as TcpServer.readPacket delivers them. writeLines and readLines share one stroke layout, so
 * changing either means changing both.
 */
package app.net;

import android.util.Log;
import android.util.SparseArray;

import app.scene.PacketBuffer;
import app.util.MessageFactory;
import app.whiteboard.Point;
import app.whiteboard.Stroke;

public class NetPacket {
    public int tag;
    public int code;
    public byte[] data;
    public int senderId;
    public String text;
    public boolean hasData;
    public SparseArray<Stroke> lines;
    public SparseArray<SparseArray<Stroke>> groups;
    public int type;

    public NetPacket() {
    }

    public NetPacket(int code, int type) {
        this.code = code;
        this.type = type;
    }

    public byte[] toBytes() {
        PacketBuffer buffer = new PacketBuffer();

        {
            buffer.writeInt(code);
            buffer.writeInt(senderId);
            buffer.writeInt(type);
        }

        if (type == 1) {
            // text and tag
            byte[] b = text.getBytes();
            buffer.writeInt(b.length);
            buffer.writeBytes(b);
            buffer.writeInt(tag);
        } else if (type == 2) {
            // single set of lines
            writeLines(buffer, lines.clone());
        } else if (type == 3) {
            // flag, grouped lines and optional data
            byte[] b = new byte[1];
            if (hasData) b[0] = 1;
            else b[0] = 0;
            buffer.writeBytes(b);

            SparseArray<SparseArray<Stroke>> groups1 = groups.clone();
            {
                int size = groups1.size();
                buffer.writeInt(size);
                for (int i = 0; i < size; i++) {
                    buffer.writeInt(groups1.keyAt(i));
                    writeLines(buffer, groups1.valueAt(i));
                }
            }

            if (hasData) {
                buffer.writeInt(data.length);
                buffer.writeBytes(data);
            }
        }

        // The array is 4 bytes longer than the body so the body length can lead it, followed by
        // each buffered chunk in order.
        int length = buffer.getLength();
        byte[] result = new byte[length + 4];
        buffer.writeBytes(result, MessageFactory.intToBytes(length));
        for (int i = 0; i < buffer.getCount(); i++) {
            buffer.writeBytes(result, buffer.getBytes(i));
        }
        return result;
    }

    /**
     * Reads what writeLines wrote: a stroke count, then for each stroke its key, a point count,
     * each point's key, x and y, and finally mode, color and width, all as ints.
     */
    public final SparseArray<Stroke> readLines(PacketBuffer buffer) {
        SparseArray<Stroke> array1 = new SparseArray<>();
        {
            int k = buffer.readInt();
            for (int j = 0; j < k; j++) {
                int keyAt = buffer.readInt();
                Stroke stroke = new Stroke();

                {
                    int size2 = buffer.readInt();
                    SparseArray<Point> points = new SparseArray<>();
                    {
                        for (int j1 = 0; j1 < size2; j1++) {
                            int keyAt1 = buffer.readInt();
                            Point point = new Point();
                            point.x = buffer.readInt();
                            point.y = buffer.readInt();
                            points.put(keyAt1, point);
                        }
                    }
                    stroke.points = points;
                    int mode = buffer.readInt();
                    int color = buffer.readInt();
                    int width = buffer.readInt();
                    stroke.setStyle(mode, color, width);
                }
                array1.put(keyAt, stroke);
            }

        }
        return array1;
    }

    public final void writeLines(PacketBuffer buffer, SparseArray<Stroke> array) {
        int size = array.size();
        buffer.writeInt(size);
        for (int j = 0; j < size; j++) {
            buffer.writeInt(array.keyAt(j));
            Stroke stroke;
            try {
                stroke = array.valueAt(j);
            } catch (ClassCastException e) {
                stroke = new Stroke();
                Log.v("TEST", "putLines e:" + e.toString());
            }
            // A null entry is written as a new Stroke so the stroke count written above still
            // matches the entries that follow.
            if (stroke == null) {
                stroke = new Stroke();
            }
            {
                SparseArray<Point> array2 = stroke.points;
                int size2 = array2.size();
                buffer.writeInt(size2);
                for (int i = 0; i < size2; i++) {
                    buffer.writeInt(array2.keyAt(i));
                    Point point = array2.valueAt(i);
                    buffer.writeInt(point.x);
                    buffer.writeInt(point.y);
                }
            }

            buffer.writeInt(stroke.mode);
            buffer.writeInt(stroke.color);
            buffer.writeInt(stroke.width);
        }
    }

    public void parse(byte[] bytes) {
        PacketBuffer buffer = new PacketBuffer(bytes);
        code = buffer.readInt();
        senderId = buffer.readInt();
        type = buffer.readInt();
        if (type == 2) {
            lines = readLines(buffer);
        } else if (type == 3) {
            // The flag is one raw byte, not an int, so position advances by one.
            hasData = buffer.data[buffer.position] == 1;
            buffer.position++;

            SparseArray<SparseArray<Stroke>> array2 = new SparseArray<>();
            {
                int size = buffer.readInt();
                for (int j = 0; j < size; j++) {
                    array2.put(buffer.readInt(), readLines(buffer));
                }
            }
            groups = array2;

            if (hasData) {
                int l2 = buffer.readInt();
                // A data length beyond the remaining bytes throws, and TcpServer.readPacket
                // rethrows that as an IOException.
                if (l2 < 0 || l2 > buffer.data.length - buffer.position) {
                    throw new IllegalArgumentException("data length out of range: " + l2);
                }
                byte[] b = new byte[l2];
                System.arraycopy(buffer.data, buffer.position, b, 0, l2);
                buffer.position += l2;
                data = b;
            }

        }
    }

    //pack 大小/4  code/4 senderId/4  type/4
    public void parseHeader(byte[] bytes) {
        // Worked example for text "ab": size at offset 0, code at 4, senderId at 8, type 1 at 12,
        // length 2 at 16, the text at 20 and 21, and the tag at 22.
        int position = 0;
        MessageFactory.readInt(bytes, position);
        position += 4;

        code = MessageFactory.readInt(bytes, position);
        position += 4;
        senderId = MessageFactory.readInt(bytes, position);
        position += 4;
        type = MessageFactory.readInt(bytes, position);
        position += 4;

        if (type == 1) {

            int l1 = MessageFactory.readInt(bytes, position);
            position += 4;
            // The text plus a 4-byte tag must fit: with a 10000-byte buffer and position 20, l1
            // may be at most 9976. The exception is caught in MulticastClient.run.
            if (l1 < 0 || l1 > bytes.length - position - 4) {
                throw new IllegalArgumentException("text length out of range: " + l1);
            }
            text = new String(bytes, position, l1);
            position += l1;
            tag = MessageFactory.readInt(bytes, position);
        }
    }
}
