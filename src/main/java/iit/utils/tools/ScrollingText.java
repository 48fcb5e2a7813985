package iit.utils.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * A scrolling text pane that appends texts and always scrolls to the end
 */
public class ScrollingText extends JPanel {

    private JPanel blurbs;
    private StringBuilder text;
    private String tip;
    private int columns;
    private Dimension size;

    /**
     * The minimum size comes from the font point size at construction; later font changes do not
     * update it. Example: 30 rows at 12 point give a 360-pixel minimum height.
     */
    public ScrollingText(int rows, int columns) {
        super();
        blurbs = new JPanel() {{ setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); }};
        text = new StringBuilder();
        tip = null;
        this.columns = columns;
        setLayout(new BorderLayout());
        add(blurbs, BorderLayout.NORTH);
        int size = getFont().getSize();
        this.size = new Dimension(columns * size, size * rows);
        setBackground(Color.WHITE);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // The width follows the layout, and the height never drops below the construction-time
        // minimum.
        return new Dimension(d.width, d.height > size.height ? d.height : size.height);
    }

    // Switched-off variant of scrollRectToVisible; does nothing
    public void scrollRectToVisibleOFF(Rectangle r) {}

    /**
     * Cuts at an earlier newline, otherwise at the last space at or before start+columns; a run
     * with no space is cut hard at columns chars. With columns 10, "hello world again" gives
     * "hello" and "world again", because a remainder of up to columns+1 chars is taken whole.
     * Empty text gives an empty list.
     */
    private Vector<String> wordWrapped(String text, int columns) {
        Vector<String> list = new Vector<String>();
        int start = 0;
        while(start < text.length()) {
            int end = start + columns + 1;
            int newline = text.indexOf('\n', start);
            if (newline >= start && newline < end) {
                end = newline;
            } else if (end < text.length()) {
                // end is within the text range
                end = text.lastIndexOf(' ', end - 1);
                if (end < start) {
                    // hmmm - no space here!
                    end = Math.min(text.length(), start + columns);
                }
            } else {
                end = text.length();
            }
            list.add(text.substring(start, end));
            // The whitespace after a cut, including a newline, is skipped, so no line starts with
            // a space.
            start = end;
            // skip spaces
            while(start < text.length() && Character.isWhitespace(text.charAt(start))) start++;
        }
        return list;
    }

    JPanel getMarker(boolean mark) {
        return new JPanel() {{
            setBackground(Color.WHITE);
            add(new JPanel(new BorderLayout()) {{
                setBackground(Color.WHITE);
                add(new JLabel(mark ? " \u263A " : " "), BorderLayout.NORTH);
            }});
        }};
    }

    /**
     * Each call adds one bordered blurb. The trimmed text is recorded with a trailing newline for
     * getText and wrapped into labels in the current font, so later font changes leave earlier
     * blurbs as they were.
     */
    public void append(String t, boolean mark) {
        text.append(t.trim()+"\n");
        JPanel combo = new JPanel() {{ setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); setBackground(Color.WHITE); }};
        Font font = getFont();
        for ( String s : wordWrapped(t.trim(), columns)) {
            JLabel label = new JLabel(s, JLabel.LEFT);
            label.setFont(font);
            label.setBackground(Color.WHITE);
            combo.add(label);
        }
        // combine the marker and the text
        JPanel panel = new JPanel(new FlowLayout() { { setVgap(4); } }) {{
            add(new JPanel(new BorderLayout()) {{
                add(getMarker(mark), BorderLayout.WEST);
                setBackground(Color.WHITE);
                add(combo);
                setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            }});
        }};
        blurbs.add(panel);
        // Layout must run first so the bounds of blurbs include the new panel before the bottom
        // strip is measured.
        doLayout();
        Rectangle bounds = new Rectangle(blurbs.getBounds());
        // A 2-pixel strip at the bottom of the blurbs is passed upward so an enclosing scroll pane
        // shows the newest entry.
        bounds.y += bounds.height - 2;
        bounds.width -= 10;
        bounds.height = 2;
        super.scrollRectToVisible(bounds);
    }

    public void setToolTip(String tip) {
        this.tip = tip;
        setToolTipText(tip);
    }

    public String getText() {
        return text.toString();
    }

    /**
     * Clears the shown blurbs and the recorded text together so getText matches the display.
     */
    public void reset() {
        blurbs.removeAll();
        text = new StringBuilder();
        revalidate();
        repaint();
    }
}
