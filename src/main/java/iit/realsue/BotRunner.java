/*
 * Runs the chat loop on its own thread. After the base run, it finds a ChatBot and a Synthesis
 * service, then repeatedly waits for text handed over by addInput, asks the bot for a reply,
 * passes the reply to the activity and speaks it. setActivity must be called before the first
 * reply arrives.
 */
package iit.realsue;

import android.app.Application;

import iit.core.controller.android.AndroidMain;
import iit.interfaces.IC.ChatBot;
import iit.interfaces.speech.synthesis.Synthesis;

public class BotRunner extends AndroidMain {

    private String input;
    private String out;
    private Synthesis speaker = null;
    private RealSue activity;

    BotRunner(Application application) {
        super(new String[]{"RealSue.iit"}, application);
    }

    @Override
    public void run() {
        super.run();

        ChatBot bot = getNameServer().find(null, ChatBot.class, true);
        speaker = getNameServer().find(null, Synthesis.class, true);

        // The loop never ends; the thread lasts until the process exits.
        while (true) {
            String in = getNext();
            String resp = bot.chat(in);
            // Holding the monitor keeps the replay button's replay() from interleaving with
            // setting out.
            synchronized (this) {
                out = resp;
                activity.chatResponse(out);

                // Speak an output if exists.
                replay();
            }
        }
    }

    public void setActivity(RealSue activity) {
        this.activity = activity;
    }

    public synchronized void replay() {
        if (out != null) {
            System.gc();
            speaker.addSpeech(out);
        }
    }

    public synchronized void addInput(String t) {
        // Only one input is held; a second call before getNext overwrites the first.
        input = t;
        notifyAll();
    }

    
    private synchronized String getNext() {
        // Interruptions are ignored and waiting resumes.
        while (input == null) try {
            wait();
        } catch (InterruptedException e) {
        }
        String t = input;
        // Clearing consumes the input so the next call waits again.
        input = null;
        return t;
    }

}
