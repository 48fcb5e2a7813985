package iit.core.speech.synthesis;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.audio.AudioCache;
import iit.interfaces.audio.AudioOutput;
import iit.interfaces.audio.RawFormat;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Renderer;
import iit.interfaces.speech.synthesis.Synthesis;
import iit.utils.ModuleBase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This provides an implementation of the Synthesis interface based on a Renderer
 */

public class SynthesisModule extends ModuleBase implements Renderer.Client, Synthesis {
    private static boolean debugging = "true".equals(System.getProperty("SpeechSynth.debug","false"));
    static int debug_mask = 0;  // debug values set from system property on first use

    /**
     * At the initial 16 kHz, 16-bit mono format, these 3200 bytes are 1600 frames, a tenth of a
     * second of silence.
     */
    static byte[] silence = new byte[3200];

    private static int AUDIO_LENGTH_SECONDS = 30;
    private static int AUDIO_MIN_SECONDS = 5;
    private static double MAX_SENT_SECONDS = 1;

    private AudioOutput                     out = null; // audio output module
    private AudioOutput.Stream         outStream;          // an audio stream to output on
    private Renderer renderer = null;   // Renderer to use to render utterances to speech
    long t0,t1,t2;
    private Object something_todo = new Object();
    private boolean systemIdle = true;

    AudioCache cache = null;            // optional audio cache
    boolean caching = false;            // true if last rendering of a sound was cached
    private DataSourceRenderer runner = new DataSourceRenderer(this);   // manages rendering of non text items

    long audio_rendered = 0;            // how many bytes of audio rendered
    long audio_sent = 0;                // how many bytes of audio sent or...
    long audio_put = 0;                 // how many bytes of audio consumed by the audio-system/buffer
    long audio_buffer_len = -1;
    boolean paused = false;
    boolean pausing = false;

    RawFormat format = new RawFormat(16000.0f, 16, 1, true, false);

    /**
     * These limits are computed once from the initial format and are not recomputed when
     * initialise replaces format. At 16000 frames/s with 2-byte frames, AUDIO_LENGTH is 30*32000 =
     * 960000 bytes, AUDIO_MIN_LENGTH is 160000 and MAX_SENT is 32000.
     */
    private int AUDIO_LENGTH = AUDIO_LENGTH_SECONDS*format.getFrameRate()*format.getFrameSize();
    private int AUDIO_MIN_LENGTH = AUDIO_MIN_SECONDS*format.getFrameRate()*format.getFrameSize();
    private int MAX_SENT = (int)(MAX_SENT_SECONDS*format.getFrameRate()*format.getFrameSize());

    LinkedList<Markedup> unrendered = new LinkedList<>();  // so far unrendered text
    LinkedList<Markedup> rendered = new LinkedList<>();  // queue of rendered text passages

    LinkedList<ManuscriptMarkup> notify_start =
            new LinkedList<>();                // queue of clients to be told audio has started
    LinkedList<ManuscriptMarkup> notify_end =
            new LinkedList<>();                  // queue of clients to be told audio has finished

    boolean nothing_to_render = false; // we need this separate from the unrendered list contents as we
                                       // may have received a removeSpeech since last checked
    ManuscriptMarkup being_rendered = null; // set to the ManuscriptMarkup being renderered between the calls
                                            // to renderNext and generated/finished
    boolean abort_rendering = false;   // set to true if removeSpeech was called on the Manuscript which was
                                       // being rendered (called whilst being_rendered was not null)
    long lastrendertm = System.currentTimeMillis();
    boolean first = true;              // gets set to false the first time a piece of audio is rendered

    boolean is_waiting = false;
    long lastloop = timestamp();

    /**
     * Returns 0 unless debugging is on with mask bit 4, so the created stamps cost nothing
     * otherwise.
     */
    private static long timestamp() {
        return (debugging && ((debug_mask&4) == 4))? System.currentTimeMillis() : 0;
    }

    /**
     * This is a handy combination of a Manuscript and an iterator over
     * all its {@link ManuscriptMarkup ManuscriptMarkup} yet to be rendered
     */
    static class Markedup {  //TODO maybe this shouldn't be static as it then can't refer to standard non static modules/ModuleProperties ?
        long created = SynthesisModule.timestamp();
        boolean rendered = false;                // set to true when all its markup has been rendered
        Vector<ManuscriptMarkup> markup = null;  // markups rendered from man
        Iterator<ManuscriptMarkup> rendering_it
                = null;                          // iterator accessing markup

        Manuscript man;                          // manuscript basis

        Markedup(Manuscript man) { this.man = man; }

        @Override
        public String toString() {
            return "Markedup: "+man;
        }
    }

    /**
     * One chunk from the renderer. Only the first len bytes of bytes are audio, and pos counts how
     * many of those have been handed to the output stream.
     */
    static class RenderedAudio {
        long created = SynthesisModule.timestamp();
        byte[] bytes;
        int len,pos;
        RenderedAudio(byte[] bytes,int len) { this.bytes = bytes; this.len = len; pos = 0; }
    }

    /**
     * Walks rendered from its head: Markedup, then fragment, then audio chunk. The indices point
     * one past the item last taken.
     */
    class AudioCursor {
        Markedup current = null;
        ManuscriptMarkup fragment = null;
        int frag_index = 0;
        int audio_index = 0;
        RenderedAudio audio = null;

        public synchronized void reset() {
            current = null;
            audio = null;
            fragment = null;
            frag_index = audio_index = 0;
        }

        @Override
        public String toString() {
            String tag = (current != null && current.man != null)? current.man.tag : "null";
            // The indices are printed minus one so they show the item currently held, not the next
            // one.
            return (audio == null)? String.format("AC:%s:%d:%d:null:null",tag,frag_index-1,audio_index-1)
                    : String.format("AC:%s:%d:%d:%d:%d",tag,frag_index-1,audio_index-1,audio.pos,audio.len)
                    ;
        }

        private RenderedAudio nextAudio() {
            return (fragment != null && fragment.audio != null && audio_index < fragment.audio.size())
                    ? fragment.audio.get(audio_index++)
                    : null;
        }

        private ManuscriptMarkup nextFragment() {
            ManuscriptMarkup mm;
            if (current != null && current.markup != null && frag_index < current.markup.size()) {
                audio_index = 0;
                mm = current.markup.get(frag_index++);
            } else {
                mm = null;
            }
            return mm;
        }

        /**
         * Returns a chunk with bytes left to send, or null. A fragment still being rendered, or not
         * yet rendered (no audio list yet), stops the walk, so output never runs ahead of the
         * renderer. When a fragment's audio is used up, its end is stamped with audio_put and the
         * next fragment's start is stamped too, both as byte positions in the output stream.
         */
        public synchronized RenderedAudio  getAudio() {
            if (audio == null || audio.pos >= audio.len) {
                while ((audio = nextAudio()) == null) {
                    if (fragment != null) {
                        if (being_rendered == fragment || fragment.audio == null) {
                            if (fragment.audio != null) audio_index--;  // step back to same as audio!=null  ??
                            return null;
                        }
                        fragment.end = audio_put;
                    }
                    for (;;) {
                        if ((fragment = nextFragment()) != null) {
                            fragment.start = audio_put;
                            notify_start.addLast(fragment);
                            notify_end.addLast(fragment);
                            break;
                        } else if (current != null) {
                            // The current Markedup has no more fragments and is always the head of
                            // rendered, so it is dropped here.
                            rendered.removeFirst();
                        }
                        frag_index = 0;
                        if ((current = rendered.peek()) == null) return null;
                    }
                }
            }
            return audio;
        }
    }

    AudioCursor audio_cursor = new AudioCursor();
    long starttm = System.currentTimeMillis();
    int to_wait = 0;


    public SynthesisModule(Controller controller,Object owner,String[] args) {
        super(controller,owner,args);
    }

    @Override
    public void setVolume(double volume) {
        if (outStream != null) outStream.setVolume(volume);
    }

    public void setIdle( boolean is_idle ) {
        debug(4,"setIdle:%s\n",""+is_idle);
        synchronized(something_todo) {
            systemIdle = is_idle;
            something_todo.notifyAll();
        }
    }

    /**
     * The mask is read on first use only. A missing or unparsable property leaves it at 1. Bit 1
     * is general, 2 is output positions, 4 is timing, 8 is waits.
     */
    private void debug(int mask,String fmt,Object... args) {
        if (debugging) {
            if (debug_mask == 0) {
                debug_mask = 1;
                try {
                    debug_mask = Integer.parseInt(System.getProperty("SpeechSynth.debug_mask","1"));
                } catch(Exception e) {System.err.println("INVALID SpeechSynth.debug_mask:"+System.getProperty("SpeechSynth.debug_mask","1"));}
            }
            if ((debug_mask&mask) != 0) System.err.printf("SYNTH:"+fmt,args);
        }
    }

    public void register() {
        controller.getNameServer().register(Synthesis.class.getName(),this);
    }

    public void remove() {
        controller.getNameServer().remove(Synthesis.class.getName(),this);
    }

    public void initialise() {
        out = findModule(AudioOutput.class);
        cache = findModule(AudioCache.class,false);
        renderer = findModule(Renderer.class);
        format = renderer.getFormat();
        outStream = out.open(format);
        if (outStream == null)  System.err.println(getClass().getName()+": Cant open audio output");
        else {
            audio_buffer_len = outStream.available();
            debug(1,"audio_buffer_len=%d\n",audio_buffer_len);
        }
    }

    public void start() {
        runner.start();
        super.start();
    }

    /**
     * True while the rendered-but-unplayed backlog is below the limit. The limit is larger when
     * the system is idle, so rendering runs further ahead then.
     */
    private synchronized boolean needAudio() {
        return audio_rendered - audio_sent < (systemIdle? AUDIO_LENGTH : AUDIO_MIN_LENGTH);
    }

    /**
     * Both queues are in output order, and each loop stops at the first entry not yet reached.
     * That way every start and end is reported once, in order, and only after audio_sent has
     * passed its stamped byte position. A client throwing does not stop the others. It holds the
     * module's lock, as removeSpeech and resetSynthesis do when they change the queues.
     */
    private synchronized void processNotifications() {
        ManuscriptMarkup markup;
        while (notify_start.size() > 0) {                          // notify clients that an utterance's audio has started to output
            markup = notify_start.peek();
            if (markup.start >= 0 && markup.start <= audio_sent) {
                if (markup.notifyStart != null) {
                    for (Manuscript man : markup.notifyStart ) {
                        if (man.tag != null && man.tag.length() != 0) {
                            for (Client client : clients) {
                                try {
                                    client.startedOutput(man.tag,man);
                                } catch(Throwable thr) { thr.printStackTrace(); }
                            }
                        }
                    }
                }
                notify_start.poll();
            } else break;
        }
        while (notify_end.size() > 0) {                            // notify clients that an utterance's audio has finished outputing
            markup = notify_end.peek();
            debug(4,"SYNTH:NOTIFY END %d %d %s\n",markup.end,audio_sent,markup.manuscript);
            if (markup.end >= 0 && markup.end <= audio_sent) {
                debug(4,"SYNTH:NOTIFY END %s\n",""+markup.manuscript);
                if (markup.notifyEnd != null) {
                    for (Manuscript man : markup.notifyEnd ) {     // let other clients know what's happening
                        if (man.tag != null && man.tag.length() != 0) {
                            for (Client client : clients) {
                                try {
                                    debug(4,"SYNTH:NOTE END %s\n",man.tag);
                                    client.finishedOutput(man.tag,man);
                                } catch(Throwable thr) { thr.printStackTrace(); }
                            }
                        }
                    }
                }
                notify_end.poll();
            } else break;
        }
    }

    /**
     * Starts rendering the next fragment and returns true, or returns false when this Markedup has
     * nothing left. Sound files and data sources skip the cache. The cache is never used for the
     * very first render.
     */
    private boolean processMarkedupNext(Markedup markedup) {
        boolean processing = false;
        if (markedup.rendered) ;
        else if (!markedup.rendering_it.hasNext()) {  // if there wasnt anything to render
            markedup.rendered = true;                 // signal that this text can be removed from the queue
            markedup.rendering_it = null;             // allow any resources to be freed
        } else {
            being_rendered = markedup.rendering_it.next();
            abort_rendering = false;
            if (being_rendered.notifyStart != null) {
                for (Manuscript man : being_rendered.notifyStart ) { // let clients know what's happening
                    if (man.tag != null && man.tag.length() != 0) {
                        for (Client client : clients) {
                            try {
                                client.startedRendering(man.tag,man);
                            } catch(Throwable thr) { thr.printStackTrace(); }
                        }
                    }
                }
            }
            if (being_rendered.manuscript != null) {
                if (being_rendered.manuscript.soundFile != null) {
                    renderFile(being_rendered.manuscript.soundFile);       // start the render
                    return true;
                } else if (being_rendered.manuscript.data_source != null) {
                    runner.add(being_rendered.manuscript.data_source);     // start the render
                    return true;
                }
            }
            if (cache != null && first == false) {
                String fnm = cache.getCached(being_rendered.markedText);
                if (fnm != null) {                              // we have already rendered this and it's stored somewhere
                    renderFile(fnm);                            // start the render
                    return true;
                }
                // From here until finished or abort, every generated sample is also written to
                // this cache entry.
                cache.addToCache(being_rendered.markedText);    // ask the cache to start a new stored audio entry for this text
                caching = true;                                 // remember to tell the cache when finished
            }
            first = false;
            being_rendered.markedText = being_rendered.markedText.trim();
            if (being_rendered.markedText.length() > 0) {
                lastrendertm = timestamp();
                renderer.render(being_rendered.markedText, this);   // render the next utterance
            } else {                                        // just some markup without any text - eg break
                renderFile(null);
            }
            processing = true;
        }
        return processing;
    }

    /**
     * Only one render may be in progress. being_rendered is cleared by finished. Only the last
     * entry of rendered can still have fragments, because earlier ones were exhausted before a new
     * entry was moved across. nothing_to_render stays set until addSpeech clears it.
     */
    synchronized void renderNext() {
        Markedup markedup;
        if (being_rendered != null) return;
        while (!nothing_to_render) {
            if (rendered.size() > 0) {
                markedup = rendered.getLast();              // get current piece of text to render
                if (processMarkedupNext(markedup)) return;
            }
            // addSpeech clears the flag under this lock after adding, so its speech is not missed.
            synchronized(something_todo) {
                if (unrenderedSize() == 0) nothing_to_render = true;
            }
            if (nothing_to_render) {
                break;
            } else {
                synchronized(unrendered) {
                    markedup = unrendered.removeFirst();
                }
                // The Markedup joins rendered before its markup exists, so getPending and
                // removeSpeech can still find it.
                rendered.addLast(markedup);
                markedup.markup = ManuscriptMarkup.process(renderer,markedup.man);
                if (markedup.markup == null) {                        // if there wasnt anything to render
                    markedup.rendered = true;                         // signal that this text can be removed from the queue
                } else {
                  markedup.rendering_it = markedup.markup.iterator();
                }
            }
        }
    }

    private boolean isIdle() {
        // While a pause has taken effect this counts as idle, so run feeds silence instead of
        // audio. Between renders, while rendered still holds an entry, it is not idle, so the next
        // fragment is rendered and the cursor walks on to the end.
        return (paused && pausing)? true : audio_sent >= audio_rendered && unrenderedSize() == 0
                && (being_rendered != null || rendered.isEmpty());
    }

    public void run() {
        debug(4,"%s RUNNING\n",getClass().getName());
        if (outStream == null) return;              // the audio output failed to open: nothing to play on
        for (;;) {                                      // TODO add closing flag
            if (isIdle()) {                             // nothing rendered and everything sent so send silence to the stream
                is_waiting = true;
                debug(8,"PAUSED: "+paused+":"+pausing+":"+isIdle()+"\n");
                // Keeps the output stream supplied while there is nothing to play.
                outStream.putSamples(silence,0,silence.length);
                is_waiting = false;
                continue;
            }
            debug(4,"being_rendered=%s needAudio=%s\n",""+being_rendered,""+needAudio());
            if (needAudio()) renderNext();             // if the tts engine isn't currently working and audio needs to be rendered
            outputAudio();
            if (isIdle()) outputAudio();   // output the next chunk of rendered audio
        }
    }

    private void outputAudio() {
        if (outStream == null) return;
        if (pausing) {
            if (!paused) {
                paused = true;
                outStream.pause();
            }
            return;
        }
        if (paused == true && pausing == false) {
            paused = false;
            outStream.resume();
        }
        long avail = outStream.available();
        // Bytes handed over minus bytes still queued in the stream buffer. For example, put=64000,
        // buffer 32000 and avail 12000 gives 20000 queued, so sent=44000.
        long sent = audio_put - (audio_buffer_len - avail);
        debug(2,"Put:"+audio_put+" Sent:"+sent+" Avail:"+avail+" len:"+audio_buffer_len+" audio_sent:"+audio_sent+"\n");
        if (audio_sent != sent) {
            debug(2,"Put:"+audio_put+" Sent:"+sent+" Avail:"+avail+" len:"+audio_buffer_len+" audio_sent:"+audio_sent+"\n");
            audio_sent = sent;
            processNotifications();
        }
        RenderedAudio audio=null;
        int pos = 0, len=0;
        String timing = null;
        synchronized(this) {
            audio = audio_cursor.getAudio();
            debug(2,"%s\n",audio_cursor);
            if (audio != null) {
                pos = audio.pos;
                len = audio.len-audio.pos;
                // Capping each put at MAX_SENT means the pause state, sent position and
                // notifications are rechecked at least once per chunk of that size.
                if (len > MAX_SENT) len = MAX_SENT;
                audio.pos += len;
                if (debugging && ((debug_mask&4) == 4)) {
                    long now = System.currentTimeMillis();
                    t1 = now - audio_cursor.current.created;     // time since audio_cursor.current was created
                    t2 = now - audio.created;                    // time since the current audio fragment was created
                    timing = audio_cursor.current.toString();
                }
            }
            audio_put += len;
        }
        if (audio == null) {
            // With nothing left to hand over, everything put is treated as played, so the pending
            // end notifications can fire.
            audio_sent = audio_put;
            processNotifications();
            synchronized(something_todo) {
                // The wait grows by 100 ms on each empty pass, up to 1000 ms, and falls back to 0
                // as soon as audio is found.
                if (to_wait < 1000) to_wait += 100;
                try {
                    debug(8,"WAITING %d\n",to_wait);
                    something_todo.wait(to_wait);  // no audio yet - so wait for some
                } catch (InterruptedException icpt) {}
            }
        } else {
            to_wait = 0;
            if (debugging && ((debug_mask&4) == 4)) {
                long now = System.currentTimeMillis();
                debug(4,"TIMING %d %d %d %s\n",t1,t2,audio.len,timing);

                debug(4,"Audio\n");
                debug(4,"SEND %d %d %d\n",now-starttm,len,audio_rendered - audio_sent);
            }
            outStream.putSamples(audio.bytes,pos,len);
            if (debugging && ((debug_mask&4) == 4)) {
                long now = System.currentTimeMillis();
                debug(4,"SENT %d %d %d\n",now-starttm,len,audio_rendered - audio_sent);
            }
        }
    }

    /**
     * Clearing nothing_to_render and waking waiters lets renderNext pick the new entry up on its
     * next pass.
     */
    public void addSpeech(Manuscript m) {
        debug(1,  "addSpeech: %s\n", m);
        synchronized(unrendered) {
            unrendered.addLast(new Markedup(m));
        }
        synchronized(something_todo) {
            nothing_to_render = false;
            something_todo.notifyAll();
        }
    }

    public void addSpeech(String txt) { Manuscript man = new Manuscript(); man.text = txt; addSpeech(man); }

    /**
     * Matches by identity, not equals, and removes at most one entry. Returns the removed entry or
     * null.
     */
    private Markedup remove(Manuscript man,LinkedList<Markedup> list) {
        Markedup markedup = null;
        synchronized(list) {
            ListIterator<Markedup> it = list.listIterator();
            while (it.hasNext()) {
                markedup = it.next();
                if (markedup.man == man) {
                    it.remove();
                    break;
                }
                markedup = null;
            }
        }
        return markedup;
    }

    private int unrenderedSize() {
        int unrendc = 0;
        synchronized(unrendered) { unrendc = unrendered.size(); }
        return unrendc;
    }

    /**
     * Bytes rendered for this Markedup but not yet handed to the output stream.
     */
    private int computeUnsent(Markedup markedup) {
        int len = 0;
        if (markedup.markup != null) {
            for (ManuscriptMarkup nextmarkup : markedup.markup) {
                if (nextmarkup.audio != null) {
                    for (RenderedAudio audio : nextmarkup.audio) {
                        len += (audio.len-audio.pos);
                    }
                }
            }
        }
        return len;
    }

    /**
     * Subtracting the unsent bytes keeps the backlog used by needAudio accurate. Its pending
     * notifications are dropped, and the cursor is reset only when it is the one being played. If
     * one of its fragments is still rendering, wherever the entry stands, abort_rendering makes
     * generated refuse further audio. An entry found in neither list is ignored.
     */
    public synchronized void removeSpeech(Manuscript man) {
            debug(1,  "removeSpeech: %d %s\n", audio_rendered,man);
            Markedup markedup = remove(man,rendered);
            if (markedup != null) {
                audio_rendered -= computeUnsent(markedup);
                if (markedup.markup == null) ;
                else {
                    for (ManuscriptMarkup markup : markedup.markup) {
                        notify_start.remove(markup);
                        notify_end.remove(markup);
                        if (being_rendered == markup) abort_rendering = true;
                    }
                    if (audio_cursor.current == markedup) audio_cursor.reset();
                }
            } else {
                remove(man,unrendered);
            }
            debug(1, "removeSpeech done: %d %s\n", audio_rendered,audio_cursor.toString());
    }

    public synchronized void pauseSynthesis() {
        pausing = true;
    }

    /**
     * A resume counts only once the pause has taken effect. If the output thread has not yet set
     * paused, pausing stays true.
     */
    public void resumeSynthesis() {
        synchronized(something_todo) {
            if (paused == true) {
                pausing = false;
                something_todo.notifyAll();
            }
        }
    }

    /**
     * Setting abort_rendering makes any render in flight refuse its remaining audio. Its later
     * finished call then clears being_rendered.
     */
    public synchronized void resetSynthesis() {
        debug(2, "SYNTH:RESET %d %d %s\n",audio_rendered,audio_sent,""+being_rendered);
        audio_rendered = audio_sent = audio_put = 0;
        if (outStream != null) {
            outStream.flush();
            audio_cursor.reset();
        }
        notify_start = new LinkedList<>();
        notify_end = new LinkedList<>();
        synchronized(unrendered) { unrendered.clear(); }
        rendered = new LinkedList<>();
        abort_rendering = true;
    }

    //--------- Client interface management ----------
    Vector<Client> clients = new Vector<>();

    public synchronized void registerClient(Client client) {
        clients.add(client);
    }

    public synchronized void removeClient(Client client) {
        clients.remove(client);
    }

    /**
     * Rendered entries come before unrendered ones, which matches playback order.
     */
    public synchronized Vector<Manuscript> getPending() {
        Vector<Manuscript> pending = new Vector<>();
        for (Markedup markedup : rendered) {
            pending.addElement(markedup.man);
        }
        synchronized(unrendered) {
            for (Markedup markedup : unrendered) {
                pending.addElement(markedup.man);
            }
        }
        return pending;
    }

    public void renderFile(String filename) { runner.add(new FileRender(filename)); }

    /**
     * Called with each chunk from the renderer. Returns false when the render was aborted or
     * nothing is being rendered, and the chunk is then dropped. Otherwise the renderer's thread is
     * held here while the backlog is full. It wakes at least once a second and gives up the wait
     * on abort.
     */
    public boolean generated(byte[] data,int length) {
        long block = -1;
        synchronized(this) {
            if (abort_rendering) {
                if (caching) {
                    cache.abort();
                    caching = false;
                }
                return false;
            }
            if (being_rendered == null) {
                return false;
            }
            if (caching) cache.addSample(data,length);

            Vector<RenderedAudio> audvec = being_rendered.audio; // TODO synchronise this being_rendered
            if (audvec == null) {
                audvec = new Vector<RenderedAudio>();
                being_rendered.audio = audvec;
            }
            audvec.addElement(new RenderedAudio(data,length));
            audio_rendered += length;
            if (debugging && ((debug_mask&4) == 4)) {
                long now = System.currentTimeMillis();
                debug(4,"GENERATED:@%d, %d, %d\n",now-starttm,length,audio_rendered - audio_sent);
            }
        }
        while (!needAudio()) {
            if (debugging && ((debug_mask&4) == 4)) {
                if (block == -1) block = System.currentTimeMillis();
                debug(4,"GENERATE WAIT %d %d\n",audio_rendered,audio_sent);
            }
            synchronized(something_todo) {
                try {
                    something_todo.wait(1000);
                } catch (InterruptedException icpt) {}      // we've got enough so wait until we need some more
            }
            if (abort_rendering) break;
        }
        if (debugging && ((debug_mask&4) == 4)) if (block > 0) debug(4,"GEN Blocked for %dms Audio not needed\n",System.currentTimeMillis()-block);
        // Wakes the output thread if it is idling, so the new audio is not left waiting out the
        // idle delay.
        if (is_waiting) {
            synchronized(something_todo) {
                something_todo.notifyAll();
            }
        }
        return true;
    }

    /**
     * Ends the current render. Clients hear finishedRendering only if it was not aborted. Clearing
     * being_rendered lets renderNext start the next fragment and lets getAudio move past this one,
     * which has an audio list from here on even if it made no audio.
     */
    public synchronized void finished() {
        debug(1,  "Client.Finished\n");
        if (caching) {
            caching = false;
            cache.endCaching();
        }
        if (abort_rendering == false) {
            debug(1, "Client.Finished %s\n", being_rendered.manuscript);
            if (being_rendered.audio == null) being_rendered.audio = new Vector<RenderedAudio>();
            if (being_rendered.notifyEnd != null) {
                for (Manuscript man : being_rendered.notifyEnd ) {      // let clients know what's happening
                    if (man.tag != null && man.tag.length() != 0) {
                        for (Client client : clients) {
                            try {
                                client.finishedRendering(man.tag,man);
                            } catch(Throwable thr) { thr.printStackTrace(); }
                        }
                    }
                }
            }
        }
        being_rendered = null;
        abort_rendering = false;
        if (is_waiting) {
            synchronized(something_todo) {
                something_todo.notifyAll();
            }
        }
    }
}
