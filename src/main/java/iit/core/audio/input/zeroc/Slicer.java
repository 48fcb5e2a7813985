package iit.core.audio.input.zeroc;

import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;

/** Ruler that records its zero-crossing runs as a history of repeating 'Slice's.
 */
public class Slicer extends Ruler {
    protected LinkedList<Slice> slices; // ordered by time
    protected long window; // history older than 'window' is dropped
    protected Slice current; // the slice currently accumulating
    private long lastCrossing; // time of the previous zero crossing

    public Slicer(long window){
        super();
        slices = new LinkedList<Slice>();
        this.window = window;
        current = new Slice(getTime());
    }
    
    /**
     * @return the length of history playable
     */
    public long getPlayLength(){
        // Spans from the start of the oldest slice to the end of the newest, 0 when empty;
        // 'current' is not counted. For example, first slice at time 100 and last at 400 with
        // length 30 and count 2 gives 400+60-100 = 360.
        return slices.size()==0? 0 : slices.peekLast().getPlayEnd()-slices.peekFirst().getTime(); 
    } 
    
	@Override
	public void digest(int thisSamplesValue) {
		// Read before super.digest: a change in getZV across that call is what counts as a zero
		// crossing here.
		long zcvBefore = getZV();
		super.digest(thisSamplesValue);
		// check zx
        if(zcvBefore!=getZV()) crossing();
	}
	
    private void crossing() {
        // The run that just ended spans the samples since the previous crossing.
        int runlength = (int)(getTime()-lastCrossing);
        lastCrossing = getTime();
        // A slice keeps run lengths non-increasing, so the first run longer than the slice's last
        // run closes it.
        if(current.tryAdd(runlength)) return; // slice is accumulating
        // At most one slice is dropped per closed slice: the oldest, once it started more than
        // 'window' before now.
        if(slices.peekFirst()!=null 
            && slices.peekFirst().getTime()<getTime()-window) slices.removeFirst();
        // ^ forget history here
        if(slices.peekLast()==null  // the case of empty
                || !slices.peekLast().tryAdd(current)) { // not a repeat of the last slice
            // Appended only when history is empty or 'current' differs from the last slice. An
            // equal slice only raises the last slice's count, and 'current' is then discarded.
            slices.addLast(current);
        }
        // Create and accumulate a new slice
        current=new Slice(getTime());
        // The run that closed the old slice seeds the new one, so no run is lost. The new slice is
        // stamped with the time of this crossing.
        current.tryAdd(runlength);
    }

    /**
     * show buffer contents for humans to see
     * @param maxContentLength the play length budget for the dump
     * @return slices, newest first
     */
    public String dump(int maxContentLength) {
        // Prints newest first: 'current', then history newest to oldest. Each slice's play length
        // is taken from the budget, which stops the dump at or below 0. For example, a budget of
        // 100 and a current play length of 30 leave 70 for history.
        final Formatter fmt = new Formatter(new StringBuilder());
        fmt.format("%s",current.dump(maxContentLength));
        maxContentLength -= current.getPlayLength();
        for(Iterator<Slice> i = slices.descendingIterator();i.hasNext()&& maxContentLength >0;) {
            Slice slice = i.next();
            fmt.format(" %s", slice.dump(maxContentLength));
            maxContentLength-=slice.getPlayLength();
        }
        return fmt.toString();
    }

    /** called to start over: forgets the recorded slices
     */
    public void restart(){
        // Only the history is replaced; 'current' and 'window' are kept. Players made earlier keep
        // iterating the old list.
        slices = new LinkedList<Slice>();
    }

    /** play the recorded history as run lengths, starting playContentLength into it
     */
    public Iterator<Integer> play(boolean forward, int playContentLength){
        return new HistoryPlayer(forward,playContentLength);
    }
    private class HistoryPlayer implements Iterator<Integer> {
        private boolean forward;
        private Iterator<Slice> sliceIterator;
        private Iterator<Integer> playing;

        /**
         * Whole slices shorter than the remaining offset are skipped, and the slice that holds the
         * offset starts at the remainder. For example, offset 50 over play lengths 30 and 40 skips
         * the first and starts the second at 20. An offset equal to a slice's play length lands in
         * that slice. With offset 0, 'playing' stays null and play begins at the first slice.
         */
        HistoryPlayer(boolean forward, int playContentLength){
            this.forward=forward;
            // Forward plays oldest first, backward plays newest first; 'current' is never played.
            this.sliceIterator = forward? Slicer.this.slices.iterator() : Slicer.this.slices.descendingIterator();
            while(playContentLength>0 && sliceIterator.hasNext()) {
                Slice slice=sliceIterator.next();
                int slice_playLength = slice.getPlayLength();
                if(playContentLength > slice_playLength) {
                    playContentLength -= slice_playLength;
                }
                else {
                    this.playing=slice.play(forward, playContentLength);
                    break;
                }
            }
        }
        public boolean hasNext() { return sliceIterator.hasNext() || (playing!=null && playing.hasNext()); }
        public Integer next() {
            if(playing==null || !playing.hasNext()) {
                // Every slice after the first starts from its beginning.
                playing = sliceIterator.next().play(forward, 0);
            }
            return playing.next();
        }
        /**
         * Removal is not supported and throws Error.
         */
        public void remove() { throw new Error("** QUE? **"); }
    }

    /** a pattern of zero-crossing runs, recurring 'count' times
     */
    public class Slice {
        /**
         * Sum of the run lengths of one repetition.
         */
        private int length;
        private LinkedList<Run> runs;
        private long time;
        private int count; // times this pattern recurred

        public Slice(long time){
            runs = new LinkedList<Slice.Run>();
            this.time=time;
            this.count=1;
        }
        /**
         * A run equal to the last run's length raises that run's count, and a shorter one starts a
         * new Run. Either way 'length' grows. For example, 5,5,3 gives Run 2*5 and Run 3 with
         * length 13, and a following 6 is refused.
         */
        public boolean tryAdd(int runlength){
            boolean authorizedWrite;
            if(runs.size()>0 && runs.peekLast().getLength()<runlength) authorizedWrite=false;
            else {
                if(runs.size()==0 || !runs.peekLast().tryAdd(runlength)) 
                    // start new Run
                    runs.addLast(new Run(runlength)); 
                // else last Run will accumulate me
                this.length+=runlength; 
                authorizedWrite=true;
            }
            return authorizedWrite;
        }
        /** @param slice candidate repeat of this slice
         * @return false if there is difference between me and that slice
         */
        public boolean tryAdd(Slice slice){
            boolean authorizedWrite;
            // Equality ignores 'count' and 'time', so the same pattern seen later merges into an
            // earlier slice.
            if(this.equals(slice)) {
                this.count++;
                authorizedWrite=true;
            }
            else authorizedWrite=false;
            return authorizedWrite;
        }
        @Override
        public boolean equals(Object thatObject){
            return thatObject instanceof Slice 
                    && equals((Slice) thatObject);
        }
        @Override
        public int hashCode(){
            return getPlayLength();
        }
        public boolean equals(Slice that){
            return this.length==that.length
                    && this.runs.equals(that.runs);
        }
        /** @return how long I could be played
         */
        public int getPlayLength(){
            // For example, length 13 recurring 3 times gives 39.
            return this.count * this.length;
        }
        public long getPlayEnd(){
            return this.time + this.getPlayLength();
        }
        public long getTime(){ return this.time; }
        /**
         * A slice with no runs prints "[0]". When the budget covers fewer repeats than 'count',
         * the shown repeats come first. For example, length 10, count 5 and budget 30 give
         * "(3)5*". Runs print last first, and each takes one length, not its play length, from the
         * budget.
         */
        public String dump(int maxContentLength){
            String dump;
            if(length==0) dump="[0]";
            else {
                final Formatter fmt = new Formatter(new StringBuilder());
                final int repeat = maxContentLength/length;
                if(count>1) {
                    int expected_repeat = Math.min(count, maxContentLength/length);
                    if(expected_repeat<count) fmt.format("(%d)%d*",expected_repeat,count);
                    else fmt.format("%d*",count);
                }
                fmt.format("=");
                for(Iterator<Run> i = runs.descendingIterator(); i.hasNext() && maxContentLength>0;) {
                    Run run=i.next();
                    fmt.format(" %s",run.dump(maxContentLength));
                    maxContentLength -= run.getLength();
                }
                dump=fmt.toString();
            }
            return dump;
        }
        public Iterator<Integer> play(boolean forward, int playContentLength){
            return new SlicePlayer(forward,playContentLength);
        }
        private class SlicePlayer implements Iterator<Integer> {
            private boolean forward;
            private int repeat;
            private Iterator<Run> runIterator;
            private Iterator<Integer> playing;

            /**
             * 'repeat' counts the repeats started, the one the offset lands in included, and the
             * tail, the offset into that one, skips whole runs. For example, runs 2*5 and 3 (length
             * 13) at offset 31 give repeat 3 and tail 5. That starts inside the first run, at its
             * second 5. An offset at the end of a repeat lands at the end of its last run.
             */
            SlicePlayer(boolean forward, int playContentLength){
                this.forward=forward;
                if(playContentLength>0){                
                    this.repeat= (playContentLength-1)/Slice.this.length+1;
                    final int tail = playContentLength-(this.repeat-1)*Slice.this.length;
                    this.runIterator = forward? Slice.this.runs.iterator() : Slice.this.runs.descendingIterator() ;
                    for(int remaining = tail;remaining >0 && runIterator.hasNext();) {
                        Run run=runIterator.next();
                        int run_playLength = run.getPlayLength();
                        if(remaining > run_playLength) {
                            remaining -= run_playLength;
                        }
                        else {
                            this.playing=run.play(forward, remaining);
                            break;
                        }
                    }
                }
            }
        public boolean hasNext() { return repeat < Slice.this.count || runIterator.hasNext() || playing.hasNext();  }
        /**
         * 'repeat' counts repetitions started. At offset 0 it begins at 0 and the first call
         * raises it to 1.
         */
        public Integer next() {
            if(playing==null || !playing.hasNext()) {
                if(runIterator==null || !runIterator.hasNext()) {
                    this.repeat++; // play another Slice
                    runIterator=forward
                            ? Slice.this.runs.iterator() : Slice.this.runs.descendingIterator();
                }
                playing = runIterator.next().play(forward, 0);
            }
            return playing.next();
        }
            public void remove() { throw new Error("** QUE? **"); }
        }
    
        /** a run length repeated 'count' times
         */
        public class Run {
            private int length;
            private int count;
            public Run(int length){
                super();
                this.length=length;
                this.count=1;
            }
            /**
             * Accepts only a value equal to this run's length and counts it once more.
             */
            public boolean tryAdd(int that_count){
                boolean authorizedWrite;
                if(that_count!=this.length) authorizedWrite=false;
                else {
                    this.count++;
                    authorizedWrite=true;
                }
                return authorizedWrite;
            }
            public int getLength(){ return this.length; }
            /**
             * For example, count 2 of length 5 gives 10.
             */
            public int getPlayLength(){
                return this.count * this.length;
            }
            /** show to users
             */
            public String dump(int maxContentLength){
                String dump;
                if(this.count==1) dump=Integer.toString(this.length);
                else dump=this.count+"*"+this.length;
                return dump;
            }

            @Override
            public boolean equals(Object thatObject) {
                return thatObject instanceof Run 
                        && equals((Run) thatObject);
            }
            @Override
            public int hashCode(){
                return this.length;
            }
            public boolean equals(final Run that){
                // Count is part of equality, so equal slices must repeat each run the same number
                // of times.
                return this.length==that.length 
                        && this.count==that.count;
            }

            public Iterator<Integer> play(boolean forward, int playContentLength) {
                return new RunPlayer(forward,playContentLength);
            }

            private class RunPlayer implements Iterator<Integer> {
                int repeat;

                /**
                 * Starts after offset/length whole repeats. For example, length 5 and offset 7
                 * start at the second repeat. Each next() returns the run length.
                 */
                RunPlayer(boolean forward, int playContentLength){
                    this.repeat= playContentLength/Run.this.length;
                    final int tail = playContentLength-this.repeat*Run.this.length; // ditched
                }
                public boolean hasNext() { return this.repeat < Run.this.count; }
                public Integer next() { this.repeat++; return Run.this.length; }
                public void remove() { throw new Error("** QUE? **"); }
            }
        }
    }
}
