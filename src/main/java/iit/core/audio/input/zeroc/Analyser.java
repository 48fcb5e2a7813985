/*
 * Feeds each sample to three windows of 10, 20 and 200 ms, and every 1600 samples turns their
 * crossing counts into a short polyline (a trail) in the plane of first-difference crossing rate
 * against second-difference crossing rate. The last ten trails sit in a shared list guarded by its
 * own lock. isWide tests how far the last eight trails spread. An optional Swing window, enabled
 * by the iit.speech.display system property, draws them. A gain value creeps toward a target
 * whenever the longest window's level passes a floor.
 */
package iit.core.audio.input.zeroc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/** analyse a waveform */
public class Analyser {

    /* -- fields --*/

    // -- various "window" sizes to measure
    private static int[] ms = new int[]{10,20,200};
    /**
     * One slider per entry of ms, in the same order, so each trail's points run from the shortest
     * window to the longest.
     */
    private Vector<Slider> sliders = new Vector<Slider>();

    /**
     * Samples seen since the last trail was built; wraps to zero on reaching rate.
     */
    private int index = 0;
    
    /**
     * Holds the current gain, the level floor below which it is left alone, and the level it aims
     * for: with a level of 20000 the target is 10000 / 20000 = 0.5.
     */
    private double[] gain = new double[] {1., 1000., 10000. };

    /**
     * Slider whose level drives signalLevel, the gain and the display; with every ms entry
     * positive the constructor leaves it on the last one, the 200 ms window.
     */
    private Slider longest;

    /**
     * Samples between trails: 100 ms at 16000 Hz, so 1600.
     */
    private int rate;
    
    /* -- trail display -- */

    private class Display extends JFrame {

        double gain;
        double level;
        double max;

        private AffineTransform space = new AffineTransform();
        /**
         * Latest trail area, widened to at least spot_size either side of its centre.
         */
        Rectangle2D spot = new Rectangle2D.Double(0.,0.,1.,1.);
        /**
         * Union of the last 20 spots; addSpot replaces it as a whole, so paint reads it under the
         * spots lock.
         */
        Rectangle2D area = new Rectangle2D.Double(0.,0.,1.,1.);

        LinkedList<Rectangle2D> spots = new LinkedList<Rectangle2D>();

        private JPanel panel = new JPanel() {

                // Size the transform was last built for; starting at 1x1 forces a rebuild on the
                // first paint at any other size.
                private Dimension was = new Dimension(1,1);
                @Override
                public Dimension getPreferredSize() {
                    return new Dimension(300,300);
                }
        
                @Override
                public void paint(Graphics g) {
                    // Routes painting to the Graphics2D overload, relying on Swing passing a
                    // Graphics2D.
                    paint((Graphics2D)g);
                }

                public void paint(Graphics2D g) {
                    Color color = g.getColor();
                    g.setColor(g.getBackground());

                    Dimension size = getSize();
                    

                    if (!size.equals(was)) {
                        was.setSize(size);
                        // Scales unit coordinates to pixels after a shift of -0.1, so a point
                        // (0.5, 0.5) on a 300x300 panel lands at (120, 120).
                        space = new AffineTransform();
                        space.setToScale(size.width, size.height);
                        space.translate(-.1,-.1);
                    }
                    // Holds the trails lock while iterating, since digest may add and drop trails
                    // on another thread meanwhile.
                    synchronized (trails) {
                        g.fillRect(0,0, size.width,size.height);
                        g.setColor(Color.BLACK);
                        g.drawString("Gain: "+gain, 5, 20);
                        g.drawString("Level: "+level, 5, 35);
                        g.drawString("Max: "+max, 5, 50);
                    
                        for (Path2D path : trails) {
                            // Draws the current spot once per trail, then the trail itself.
                            g.draw(space.createTransformedShape(spot));
                            g.draw(path.createTransformedShape(space));
                        }
                    }
                    synchronized (spots) {
                        g.draw(space.createTransformedShape(area));
                    }
                
                    g.setColor(color);
                }
            };
    
        Display() {
            super("Analyser Display");
            add(panel);
            setLocation(310, 0);
            pack();
            setVisible(true);
        }

        void addSpot(Rectangle2D spot) {
            synchronized (spots) {
                spots.add(spot);
                while (spots.size() > 20) spots.removeFirst();
                // Rebuilds area as the union of the kept spots, starting from a clone so growing
                // area never alters a stored spot.
                area = null;
                for (Rectangle2D s : spots) {
                    if (area == null) {
                        area = (Rectangle2D)s.clone();
                    } else {
                        area.add(s);
                    }
                }
            }
        }

        void trailUpdate(Slider slider) {
            // Gain comes from the analyser and level from the slider passed in; max is reset to
            // zero.
            gain = getGain();
            level = slider.getLevel();
            max = 0.;

            // Called right after addTrail, so the trail list is not empty and getArea returns a
            // rectangle.
            spot = getArea();

            double mx = spot.getX() + spot.getWidth()/2.;
            double my = spot.getY() + spot.getHeight()/2.;

            // Grows the area to cover a square of half-side spot_size around its centre: a point
            // at (0.4, 0.3) becomes 0.34..0.46 by 0.24..0.36.
            spot.add(mx-spot_size, my-spot_size);
            spot.add(mx+spot_size, my+spot_size);
            addSpot(spot);
            panel.repaint();
        }
    }



    /* -- accessing -- */

    private LinkedList<Path2D> trails = new LinkedList<Path2D>();
    private void addTrail(Path2D trail) {
        synchronized (trails) {
            trails.add(trail);
            // Keeps at most the ten newest trails, dropping from the head.
            while (trails.size() > 10)
                trails.removeFirst();
        }
    }

    private Display display;

    /**
     * Half-side of the smallest spot drawn; isWide scales its threshold from it.
     */
    private double spot_size = .06;

    /*-- construction --*/
    public Analyser() {
        for (int v : ms) {
            // Converts milliseconds to samples at the ruler's rate: 10, 20 and 200 ms become 160,
            // 320 and 3200.
            Slider slider =
                new Slider(v * Ruler.SAMPLE_RATE / 1000, 0);
                            
            if (v > 0 || longest == null)
                longest = slider;
            sliders.add(slider);
        }
        rate = 100 * Ruler.SAMPLE_RATE / 1000;
        if (
            Boolean.getBoolean("iit.speech.display")
            ) {
            display = new Display();
        }
    }

    /* -- accessing -- */

    /** @return the rectangular selection area in R^2 of the last 8 trails  */
    private Rectangle2D getArea() {
        // Skips all but the last eight trails: with ten stored, keep starts at 2 and the first two
        // are passed over; with fewer than eight none are. Returns null when there are no trails.
        int keep = trails.size() - 8;
        Rectangle2D area = null;
        for (Path2D trail : trails) {
            if (keep-- > 0) continue;
            if (area == null) {
                area = trail.getBounds2D();
            } else {
                area.add(trail.getBounds2D());
            }
        }
        return area;
    }
    
    /* -- building -- */
    
    /** digest an int[] waveform */
    public void digest(int[] v) {
        for (int index = 0; index < v.length; index++)
            digest(v[index]);
    }

    /** digest an int waveform signal */
    public void digest(int v) {

        for (Slider slider : sliders) {
            slider.digest(v);
        }

        adjustGain();

        // Every rate-th sample each slider adds one point, x = ZdV/N and y = ZddV/N; 400
        // first-difference crossings over 1600 samples gives x = 0.25.
        if (++index >= rate) {
            index = 0;
            Path2D trail = new Path2D.Double();
            boolean first = true;
            for (Slider slider : sliders) {
                Ruler counts = slider.getCounts();
                Point2D data = new Point2D.Double(
                                                  (double)counts.getZdV() / (double)counts.getN(),
                                                  (double)counts.getZddV() / (double)counts.getN()
                                                  );
                if (first) {
                    trail.moveTo(data.getX(),
                                 data.getY()
                                 );
                    first = false;
                } else {
                    trail.lineTo(data.getX(),
                                 data.getY()
                                 );
                } 
            }
            addTrail(trail);
            if (display != null) display.trailUpdate(longest);
        }
    }

        /* -- status -- */

    public double signalLevel() {
        // Square root of half the longest slider's energy value.
        return Math.sqrt(longest.getEnergySq()/2.);
    }

    public double getGain() {
        return gain[0];
    }
    
    private void adjustGain() {
        double level = signalLevel();
        // Below the floor of 1000 the gain is frozen; above it, gain moves 0.001 per sample toward
        // gain[2]/level and stops within 0.001 of it, so going from 1.0 to a target of 0.5 takes
        // about 500 samples.
        if (level > gain[1]) {
            double target = gain[2]/level;
            if (target > gain[0]+0.001) {
                gain[0] += 0.001;
            } else if (target < gain[0] - 0.001) {
                gain[0] -= 0.001;
            }
        }
    }

    /**
     * @return true if recent results indicate detection should be under way 
     */
    public boolean isWide() {
        Rectangle2D area = getArea();
        if (area == null)
            return false;

        // 3 x 0.06 = 0.18, in crossing-rate units.
        double wide_threshold = 3 * spot_size;

        return area.getWidth() > wide_threshold
            ||
            area.getHeight() > wide_threshold
            ;
    }
}
