/*
 * Sends raw audio from the program to a separate playback server over a TCP socket, using a
 * line-based text protocol. Each Streamer opens its own connection and first sends an O header
 * describing the sample format. After that it sends S blocks of audio and P, R and F control
 * lines. Every message is flushed at once, so the small socket buffers pace the sender.
 */
package iit.core.audio.output;

import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;

import java.io.PrintStream;
import java.net.Socket;

/** 
 * The purpose of this class is to redirect Audio to a Java Socket
 * 
 * SERVER: java -cp build/core.jar iit.core.audio.output.SocketAudioOutputServer
 * 
 */
public class SocketAudioOutputModule extends BaseAudioOutputModule {
    private int port = 5577;
    private String host = "localhost";
    /**
     * Port and host default to 5577 and localhost unless the sound_port and sound_host attributes
     * set them; every Streamer created later connects with these values.
     */
    public SocketAudioOutputModule(Controller controller, 
                            Object options,
                            String[] args) {
        super(controller,options,args);
        this.port = getIntAttribute("sound_port",this.port);
        this.host = getStringAttribute("sound_host",this.host);
    }

    @Override
    public BaseAudioOutputModule.Streamer createStreamer(RawFormat raw) {
        return new Streamer(raw);
    }

    public class Streamer extends BaseAudioOutputModule.Streamer {

        private Socket socket;
        private PrintStream out;
        public Streamer(RawFormat format) {
            super(format);
            try {
                // If connecting or writing the header throws, the exception is printed and out
                // stays null, so valid() returns false.
                socket = new Socket(host,port);
                // available() can't see the server's backlog, so the socket must not hold one either:
                // a small buffer keeps writes paced by the server's line.
                socket.setSendBufferSize(3200);
                out = new PrintStream(socket.getOutputStream());
                // Fields are colon separated in the order the server parses them: 16000 Hz,
                // 16-bit, mono, signed, little-endian gives O:16000:16:1:true:false. The rate is
                // cast to int because the server reads it with Integer.parseInt.
                out.println("O:" + ((int)format.rate) + ":" + format.size + ":" + format.channels +
                            ":" + format.signed + ":" + format.bigEndian);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public long queuedSamples() {
            return 1;
        }

        @Override
        public long available() {
            return 32000; // lies
        }

        /**
         * Volume requests are dropped: the protocol has no volume command.
         */
        @Override
        public void setVolume(double volume) {
        }

        @Override
        public void setMasterVolume(double volume) {
        }

        @Override
        public void flush() {
            try {
                out.println("F");
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void resume() {
            try {
                out.println("R");
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        public void  pause() {
            try {
                out.println("P");
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean valid() {
            return out != null;
        }

        /**
         * Sends P so the server stops its line before the socket closes; the server closes the
         * line itself on end of stream.
         */
        public void close() {
            try {
                out.println("P");
                out.flush();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The S line carries the byte count, so the server knows exactly how many raw bytes follow
         * before the next text command.
         */
        public void output(byte[] soundData, int offset, int length) {
            try {
                out.println("S:" + length);
                out.write(soundData,offset,length);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
