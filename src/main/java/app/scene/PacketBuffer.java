/*
 * Serves two modes. The byte-array constructor sets up reading ints from a cursor, while the
 * no-argument constructor sets up collecting chunks for writing and totalling their length. Each
 * constructor fills only the fields of its own mode.
 */
package app.scene;

import java.util.Vector;

import app.util.MessageFactory;

public class PacketBuffer {

    public byte[] data;
    public int position;
    public int size;
    public Vector<byte[]> chunks;

    public PacketBuffer(){
        chunks = new Vector<byte[]>();
    }

    public PacketBuffer(byte[] data) {
        this.data = data;
        this.position = 0;
    }

    public int readInt() {
        int val = MessageFactory.readInt(data, position);
        position += 4;
        return val;
    }

    /**
     * Copies into the given buffer from position onward and leaves position just after the last
     * byte copied. The buffer needs room for data.length bytes past position.
     */
    public final void writeBytes(byte[] buffer, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            buffer[position++] = data[i];
        }
    }

    public void writeInt(int val) {
        chunks.add(MessageFactory.intToBytes(val));
        size += 4;
    }

    public void writeBytes(byte[] bytes) {
        chunks.add(bytes);
        size += bytes.length;
    }

    public int getLength() {
        return size;
    }

    public int getCount() {
        return chunks.size();
    }

    public byte[] getBytes(int index) {
        return chunks.get(index);
    }

}
