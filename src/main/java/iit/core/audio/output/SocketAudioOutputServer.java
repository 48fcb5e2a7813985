/*
 * Plays audio received from SocketAudioOutputModule clients on a local sound device. main picks
 * the mixer offering the most source lines and checks that it can open a 16 kHz 16-bit mono line.
 * It then accepts connections without end, giving each its own Client thread. A Client reads
 * newline-ended commands: O opens a SourceDataLine in the format sent, S is followed by that many
 * raw bytes written to the line, and P, R and F stop, start and flush it. The static mixer is set
 * once, before any Client starts, and is shared by all of them.
 */
package iit.core.audio.output;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/** 
 * Companion server for SocketAudioOutputModule
 * 
 * SERVER: java -cp build/core.jar iit.core.audio.output.SocketAudioOutputServer
 * 
 */
public class SocketAudioOutputServer {

    private static Mixer mixer = null;
    private static AudioFormat AUDIO_FORMAT = new AudioFormat(16000f,16,1,true,false);

    /**
     * listen on the given port and perform sound output as requested
     */
    public static void main(String[] args) throws Exception {
        int port = 5577;
        mixer = bestMixer();
        if (mixer == null) {
            System.err.println("Unable to get a Mixer");
            System.exit(1);
        }
        // An optional first argument replaces the default port 5577.
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        ServerSocket server = new ServerSocket(port);
        server.setReceiveBufferSize(3200); // a small backlog, so clients are paced by their line
        System.err.println("Waiting for connections on " + port);
        AudioFormat aformat = new AudioFormat(16000f,16,1,true,false);
        // If the chosen mixer cannot supply or open a line in this format, the exception leaves
        // main before any connection is accepted.
        SourceDataLine line = (SourceDataLine)mixer.getLine(new DataLine.Info(SourceDataLine.class,aformat));
        line.open(aformat);
        System.err.println("AudioOutputModule open: " + aformat + " got " + line);
        line.close(); // only a check of the format: each client opens a line of its own
        while (true) {
            // Each accepted connection is served on its own thread, so several clients can each
            // hold a line from the shared mixer.
            Socket connection = server.accept();
            if (connection == null) {
                break;
            }
            new Client(connection).start();
        }
    }

    /**
     * which one has the best getMaxLines(SourceDataLine) result?
     */
    private static Mixer bestMixer() {
        Mixer.Info best = null;
        DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class,AUDIO_FORMAT);
        Mixer.Info[] infos = AudioSystem.getMixerInfo();
        Mixer res = null;
        int max = -1;
        for (Mixer.Info info : infos) {
            Mixer mixer = AudioSystem.getMixer(info);
            System.err.println("Considering: " + mixer + " : " + info);
            // A mixer reporting AudioSystem.NOT_SPECIFIED (-1) has no limit, so it counts as the most.
            int lines = mixer.getMaxLines(lineInfo);
            if (lines == AudioSystem.NOT_SPECIFIED) lines = Integer.MAX_VALUE;
            // Strict greater-than keeps the first of mixers tied for the most lines. A mixer
            // counts only if getLine succeeds, and one whose line fails to close is still chosen.
            // For example, reports of 1, 32 and NOT_SPECIFIED pick the third, ranked as
            // Integer.MAX_VALUE.
            if (lines > max) {
                try {
                    Line line = mixer.getLine(lineInfo);
                    try {
                        line.close();
                        best = info;
                        res = mixer;
                        max = lines;
                    } catch (Throwable t) {
                        best = info;
                        res = mixer;
                        max = lines;
                        System.err.println("line not available");
                    }
                } catch (Throwable t) {
                    System.err.println("line not available");
                }
            }
        }
        System.err.printf("AudioOutputModule: %d line supported by %s, %s\n",
                           max, best == null ? null : best.getName(),res);
        return res;
    }

    /**
     * line stays null until a well formed O command opens it; run closes both the socket and the
     * line when the stream ends.
     */
    public static class Client extends Thread {
        DataInputStream in;
        AudioFormat jsformat;
        SourceDataLine line = null;
        Socket socket;
        public Client(Socket socket) {
            this.socket = socket;
            System.err.println("Created Client:" + socket);
        }
        private void open(String optionsStr) {
            // The O: prefix is already removed, so a valid header splits into five fields; any
            // other count closes the socket, which makes the next read in run throw and end this
            // client.
            String[] parts = optionsStr.split(":");
            if (parts.length != 5) {
                System.err.println("Expected O:rate:size:channels:signed:bE got " + optionsStr);
                line = null;
                try {
                    socket.close();
                } catch (Exception ee) {
                    // no matter what
                }
                return;
            }
            try {
                jsformat = new AudioFormat(Integer.parseInt(parts[0]),// sample rate
                                           Integer.parseInt(parts[1]),// bits per sample
                                           Integer.parseInt(parts[2]),// number of channels
                                           parts[3].equals("true"),   // signed
                                           parts[4].equals("true"));  // bigEndian

                // Each client gets a fresh line in its own format and starts it at once, so data
                // plays without waiting for an R command; on any failure line is left null and the
                // socket closed.
                line = (SourceDataLine)mixer.getLine(new DataLine.Info(SourceDataLine.class,jsformat));
                line.open(jsformat);
                line.start();
                System.err.println("AudioOutputModule open: " + jsformat + " got " + line);
            } catch (Exception e) {
                System.err.println("AudioOutputModule open: " + jsformat + e);
                line = null;
                try {
                    socket.close();
                } catch (Exception ee) {
                    // no matter what
                }
            }
        }

        public void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                // Commands and the raw bytes after an S line come from this one stream, so the
                // bytes are read from just past the command line. P, R and F are refused until a
                // line is open, which is why pause, resumeOut and flush can use line directly.
                while (true) {
                    String command = in.readLine();
                    if (command == null) {
                        break; // EOF
                    }
                    if (command.startsWith("O:")) {
                        open(command.substring(2));
                    } else if (command.startsWith("S:")) {
                        receive(command.substring(2));
                    } else if (line == null) {
                        System.err.println("Cant process " + command + " line not opened");
                    } else if (command.startsWith("P")) {
                        pause();
                    } else if (command.startsWith("R")) {
                        resumeOut();
                    } else if (command.startsWith("F")) {
                        flush();
                    } else {
                        System.err.println("UNEXPECTED INPUT:" + command);
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                socket.close();
                if (line != null) {
                    line.close();
                }
            } catch (Exception e) {
                // on no account throw
            }
                
            System.err.println("Client: " + socket + "FINISHED");
        }
        /**
         * With no line open, the bytes are still read and dropped, so the stream stays aligned on
         * the next command.
         */
        void receive(String soundArg) {
            if (line == null) {
                System.err.println("Line not opened");
            }
            try {
                int len = Integer.parseInt(soundArg);
                if (len < 0) {
                    throw new NumberFormatException("negative length " + len);
                }
                // Reads at most 4096 frames per chunk: for 16-bit mono (frame size 2) and S:20000
                // the buffer is 8192 bytes and the reads are 8192, 8192, then 3616. Before any O
                // header the frame size is taken as 1.
                int frame = (jsformat == null || jsformat.getFrameSize() <= 0) ? 1 : jsformat.getFrameSize();
                byte[] data = new byte[Math.min(len, frame * 4096)];
                int remaining = len;
                while (remaining > 0) {
                    int want = Math.min(data.length, remaining);
                    int filled = 0;
                    while (filled < want) {
                        // read may return fewer bytes than asked, so this loop repeats until the
                        // chunk is full; at end of stream the partial chunk is still written and
                        // the outer loop then stops.
                        int got = in.read(data,filled,want-filled);
                        if (got < 0) {
                            break;
                        }
                        filled += got;
                    }
                    if (line != null && filled > 0) {
                        line.write(data,0,filled);
                    }
                    remaining -= filled;
                    if (filled < want) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public void flush() {
            line.flush();
        }
        public void resumeOut() {
            line.start();

        }
        public void  pause() {
            line.stop();

        }
        public boolean valid() {
            return line != null;
        }
    }
}
