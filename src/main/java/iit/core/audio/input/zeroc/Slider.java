package iit.core.audio.input.zeroc;

public class Slider {
    private Delay history;
    private Ruler head, tail;
    private double gain;
    private int level ; // target level for normalize, or no normalize
    private double max; // largest sample magnitude in the current frame

    public Slider(int frameLength, int targetLevel){
        this.gain=1;
        this.level=0;
        this.max=0;
        this.history=new Delay(frameLength);
        this.head=new Ruler();
        this.tail=new Ruler();
        this.level=targetLevel;
    }
    public boolean isFilled(){
        return this.history.isFilled();
    }
    public void restart(){
        this.head=new Ruler();
        this.tail=new Ruler();
        this.history.restart();
        this.gain=1;
        this.max=0;
    }
    /**
     * add sample into the frame and discard the oldest sample if the frame is full
     */
    public void digest(int i) {
        // 'aged' is the sample leaving the frame, and 'tail' sees it only once the frame is full.
        int aged = this.history.get(i);
        if(this.history.isFilled()) this.tail.digest(aged);
        // The compound assignment truncates i*gain to int. Gain applies only when normalizing.
        if(level>0) i*=gain;
        this.head.digest(i);
        int abs = Math.abs(i);
        this.max=Math.max(max,abs);
        if(this.history.again()){
            // adjust gain once per frame, restart the maximum
            if(max>0 && level >0) this.gain*= (double) level/max;
            max=abs;
        }

    } // end of digest

    public void normalize(){
        this.head.subtract(this.tail);
        this.tail.subtract(this.tail);
    }
    /**
     * @return CLONE of head
     */
    public Ruler getCounts(){
        normalize();
        return this.head.copy();
    }

    /**
     * @return sum of the energy of the Frame
     */
    public double getEnergySq(){
        return this.head.getEnergySq()-this.tail.getEnergySq(); }
    public int getLevel(){ return level; }
    /** difference of normalized heads
     */
    public double difference(Slider that){
        // Normalizes both sliders in place before comparing.
        normalize();
        that.normalize();
        return this.head.difference(that.head);
    }
}
