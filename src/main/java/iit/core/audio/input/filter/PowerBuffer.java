/*
 * Keeps a running sum of squares over the samples held in a Buffer, updated as each sample enters
 * and the returned one leaves, and derives a root-mean-square level from it. main streams a raw
 * 16-bit file through it and writes the level after every sample to standard output.
 */
package iit.core.audio.input.filter;

import iit.utils.CyclicByteBuffer;

import java.io.FileInputStream;
import java.io.InputStream;

public class PowerBuffer extends Buffer {
    private long sqsum;

    public PowerBuffer(int size) {
        super(size);
    }

    @Override
    /**
     * returns outgoing.
     */
    public int putGet(int in) {
        int out = super.putGet(in);
        // The square of the value super.putGet returns is subtracted, so sqsum covers only samples
        // still held.
        sqsum += in * in - out * out;
        return out;
    }

    public double getPower() {
        // sqsum / getSize() is integer division before the root; e.g. sqsum 10 over size 4 gives
        // 2, so 1.41 rather than 1.58.
        return Math.sqrt(sqsum / getSize());
    }

    public long getSquareSum() {
        return sqsum;
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared with the buffer so the sum matches its emptied contents.
        sqsum = 0;

    }

    public static void main(String[] args) throws Exception {
        InputStream is = new FileInputStream(args[0]);
        int size = Integer.parseInt(args[1]);
        PowerBuffer pb = new PowerBuffer(size);

        byte[] buff = new byte[1600];
        byte[] outbuff = new byte[2 * buff.length];

        int obp = 0;

        while (true) {
            int nr = is.read(buff, 0, buff.length);
            if (nr <= 0)
                break;
            for (int c = 0; c < nr;) {
                pb.putGet(CyclicByteBuffer.bytesToSample(buff, c));
                c += 2;
                CyclicByteBuffer.sampleToBytes(outbuff, obp, (int) pb.getPower());
                obp += 2;
                if (obp >= outbuff.length) {
                    System.out.write(outbuff, 0, outbuff.length);
                    obp = 0;
                }
            }
        }
        if (obp > 0)
            System.out.write(outbuff, 0, obp);

    }

}
