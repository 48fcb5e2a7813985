/*
 * Holds a list of run lengths with their total and plays them as samples through a Player, either
 * pulled one at a time by getSample or pushed in bulk to an audio stream by play. getSample keeps
 * one lazily built Player between calls; play builds its own and leaves that position alone.
 */
package iit.core.audio.input.filter;

import iit.core.audio.input.zeroc.Player;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.PullFilter;
import iit.utils.CyclicByteBuffer;

import java.util.LinkedList;

public class RunList implements PullFilter {
    private int length;
    Player player;

    private LinkedList<Integer> runs = new LinkedList<Integer>();

    public RunList() {

    }

    public RunList(int a[]) {
        add(a);
    }

    public void add(int v) {
        runs.add(v);
        length += v;
    }

    public void add(int times, int value) {
        while (times-- > 0)
            add(value);
    }

    public void add(int a[]) {
        for (int i : a)
            add(i);
    }

    public void add(int times, int[] a) {
        while (times-- > 0)
            add(a);
    }

    public int getLength() {
        return length;
    }

    @Override
    public int getSample() {
        // Built on first pull with amplitude 3000 and ramp 100, by the argument order play uses;
        // rewind discards it so the next pull restarts at the first run.
        if (player == null)
            player = new Player(runs.iterator(), -1, 3000, 100);
        if (player.hasNext()) {
            return player.next();
        } else {
            // Returns 0 once the runs are exhausted.
            return 0;
        }
    }

    public void rewind() {
        player = null;
    }

    public void play(AudioOutput.Stream stream, int amplitude, int ramp) {
        byte[] buff = new byte[16000];
        int bp = 0;
        Player player = new Player(runs.iterator(), -1, amplitude, ramp);
        while (player.hasNext()) {
            // Sends the full 16000-byte buffer before writing the next sample, and the remainder
            // after the loop.
            if (bp >= buff.length) {
                stream.putSamples(buff, 0, bp);
                bp = 0;
            }
            CyclicByteBuffer.sampleToBytes(buff, bp, player.next());
            bp += 2;
        }
        if (bp > 0)
            stream.putSamples(buff, 0, bp);

    }
}
