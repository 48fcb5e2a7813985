/*
 * Runs a chat-style window: Enter in the bottom input area passes the typed text to every
 * registered InputListener and clears the input, and listeners reply through appendOutput, which
 * adds a bordered blurb, optionally flagged with a marker, to the package's ScrollingText panel. A
 * saved flag links the log to the title bar and to the save, clear and quit controls, including
 * the window's close button, which routes to the same quit prompt. The right-hand column holds a
 * logo, a replaceable image and the buttons; setToolTip and setFont pass through to the log.
 */
package iit.utils.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ToyIM2 extends JFrame {

    /**
     * Rows and columns for the input and log; static, so a value read from a system property by
     * one constructor call holds for every later window.
     */
    private static int INHEIGHT = 4;
    private static int OUTHEIGHT = 30;
    private static int WIDTH = 40;
    /**
     * Static, so the input area's initializer can read it during construction.
     */
    private static Color OFFWHITE = Color.decode("0xF8F8F8");

    private JTextArea input;
    /**
     * Assigned inside createDisplay, which the constructor runs, so replaceIcon can rely on it
     * once a frame exists.
     */
    private JLabel icon_label;
    private ScrollingText output;

    private JFileChooser chooser;
    private boolean saved;
    private String title;
    private ImageIcon icon;

    private Vector<InputListener> listeners = new Vector<InputListener>();

    public interface InputListener {
        void input(String s);
    }
    public ToyIM2(String title, String gif) {
        super(title);
        // sizes may be overridden by System properties
        String prefix = ToyIM2.class.getName() + ".";
        String v;
        // With -Diit.utils.tools.ToyIM2.outheight=40 the log is sized for 40 rows; a non-numeric
        // value makes Integer.parseInt throw and construction fails.
        if ((v = System.getProperty(prefix+"inheight")) != null) {
            INHEIGHT = Integer.parseInt(v);
        }
        if ((v = System.getProperty(prefix+"outheight")) != null) {
            OUTHEIGHT = Integer.parseInt(v);
        }
        if ((v = System.getProperty(prefix+"width")) != null) {
            WIDTH = Integer.parseInt(v);
        }

        // Create the user input component
        input = new JTextArea(INHEIGHT, WIDTH){{
            setBackground(OFFWHITE);
            setLineWrap(true);
            setWrapStyleWord(true);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    // Sent on the typed Enter character wherever the caret is, so the whole area's
                    // text goes to the listeners, and the input is cleared only after they return.
                    if( e.getKeyChar() == '\n') {
                        // a new line has been typed
                        deliverInput(getText());
                        setText("");
                    }
                }
            });
        }};

        // Create the ScrollingText display component
        output = new ScrollingText(OUTHEIGHT, WIDTH);
        chooser = null;
        saved = true;
        this.title = title;
        icon = new ImageIcon(ToyIM2.class.getClassLoader().getResource(gif));
        // Closing is left to the listener below so the close button cannot skip the unsaved-log
        // prompt; a No there keeps the window open.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // closing the window goes through the quit dialog
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                quitDialog();
            }
        });

        add(createDisplay());
        setLocation(150, 100);
        pack();
    }

    public ToyIM2(String img) {
        this(img, "images/toy.jpg");
    }

    /**
     * The grid gives the three buttons equal size, and the enclosing FlowLayout panel keeps the
     * grid at its preferred size instead of stretching it.
     */
    private JPanel buttons() {
        // function for right hand button panel
        return new JPanel() {{
            setBackground(Color.WHITE);
            add(new JPanel(new GridLayout(3, 1)) {{
                add(new JButton("save log") {
                    {
                        addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                saveOutputDialog();
                            }
                        });
                    }
                });
                add(new JButton("clear log") {
                    {
                        addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                clearOutputDialog();
                            }
                        });
                    }
                });
                add(new JButton("quit") {
                    {
                        addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                quitDialog();
                            }
                        });
                    }
                });
            }});
        }};
    }

    /**
     * Output and input share the centre; the output stretches while the input keeps its preferred
     * height of INHEIGHT rows.
     */
    public JComponent createDisplay() {
        return new JPanel(new BorderLayout()) {{


            // the main output, with the input below it
            add(new JPanel(new BorderLayout()) {{
                // ScrollingText is the viewport's own view, so the scrollRectToVisible call it
                // makes after each append scrolls this pane to the newest blurb; with the vertical
                // bar always present, the viewport width stays the same when the log first
                // overflows.
                add(new JScrollPane(output, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
                add(new JScrollPane(input), BorderLayout.SOUTH);
            }}, BorderLayout.CENTER);


            JPanel panel = new JPanel(new BorderLayout()) {{

                setBackground(Color.WHITE);
                // The RMIT logo
                add(new RMITLogo(), BorderLayout.NORTH);

                // the icon in the middle
                add(icon_label = new JLabel(icon), BorderLayout.CENTER);

                // BoxLayout ignores the BorderLayout constraints passed below, so the logo and
                // buttons simply sit side by side in the order added.
                add(new JPanel() {{
                    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                    setBackground(Color.WHITE);

                    // The Realthing logo
                    add(new RealthingLogo(80), BorderLayout.CENTER);
                    // the buttons
                    add(buttons(), BorderLayout.EAST);
                }}, BorderLayout.SOUTH);
            }};
            add(panel, BorderLayout.EAST);
        }};
    }

    public void replaceIcon(String gif) {
        replaceIcon(new ImageIcon(ToyIM2.class.getClassLoader().getResource(gif)));
    }

    public void replaceIcon(ImageIcon icon) {
        icon_label.setIcon(icon);
        icon_label.validate();
    }

    /**
     * The chooser is built once and reused, so it reopens where the user last browsed. The dialog
     * repeats until the user cancels or a write succeeds; declining to overwrite, or a write
     * error, reopens it with saved unchanged.
     */
    public void saveOutputDialog() {
        if (chooser == null) {
            chooser = new JFileChooser(".") {{
                addChoosableFileFilter(new FileNameExtensionFilter("Text files", "txt"));
            }};
        }
        if (saved) {
            chooser.setDialogTitle("Save the log - not changed");
        } else {
            chooser.setDialogTitle("Save the log");
        }
        while(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                File file = chooser.getSelectedFile();
                if (file.exists()
                        && JOptionPane.showInternalConfirmDialog(getContentPane(), "Overwrite file "+file+"?", "File already exists",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    continue;
                }
                saveOutput(file);
                if (!saved) {
                    setTitle(title);
                }
                saved = true;
                break;
            } catch (IOException ioe) {
                JOptionPane.showInternalMessageDialog(getContentPane(), ioe, "Save File", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * ScrollingText keeps each appended text trimmed plus one newline, not the wrapped lines, so
     * appending "  hi " saves the line "hi"; an unopenable file throws FileNotFoundException, an
     * IOException.
     */
    public void saveOutput(File file) throws IOException {
        PrintWriter writer = new PrintWriter(file);
        writer.print(output.getText());
        writer.close();
        // PrintWriter keeps its write errors to itself; a failed write must not count as saved.
        if (writer.checkError()) {
            throw new IOException("Could not write " + file);
        }
    }

    /**
     * reset empties both the shown blurbs and the text that a save writes, so clearing counts as
     * clean.
     */
    private void clearOutputDialog() {
        if (saved || JOptionPane.showInternalConfirmDialog(getContentPane(), "Discard current log?", "Unsaved log",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            output.reset();
            saved = true;
            setTitle(title);
        }
    }

    /**
     * Also reached from the window's close button; with unsaved changes, any answer but Yes,
     * including closing the prompt, returns and leaves the window open.
     */
    private void quitDialog() {
        if (saved || JOptionPane.showConfirmDialog(getContentPane(), "Quit without saving?", "Unsaved log",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }

    public void setToolTip(String tip) {
        output.setToolTip(tip);
    }

    /**
     * With mark true a marker symbol is shown left of the blurb. Only the first append after a
     * clean state adds the changed marker to the title.
     */
    public void appendOutput(String s, boolean mark) {
        output.append(s, mark);
        if (saved) {
            setTitle(title+"* (changed)");
        }
        saved = false;
    }

    /* Detection of user input and listeners */

    public void addInputListener(InputListener ii) {
        synchronized(listeners) {
            listeners.add(ii);
        }
    }

    public void removeInputListener(InputListener ii) {
        synchronized(listeners) {
            listeners.remove(ii);
        }
    }

    /**
     * Runs on the Swing event thread in registration order; a listener that throws stops the rest
     * and leaves the input uncleared.
     */
    private void deliverInput(String s) {
        for(InputListener l : listeners) {
            l.input(s);
        }
    }

    /**
     * ScrollingText reads its font when each blurb is built, so a new font applies only to blurbs
     * appended afterwards, while the input area changes at once.
     */
    @Override
    public void setFont(Font font) {
        input.setFont(font);
        output.setFont(font);
    }

    ///////////// TEST HARNESS ///////////

    public static void main(String[] args) {

        // Each input gets a marked echo and an unmarked reply, then a random tooltip, image and
        // font; the new font shows from the next echo on.
        final ToyIM2 toy = new ToyIM2("GurgleHop", "images/toy.jpg");

        // random tips, icons and fonts for the demo
        Random random = new Random();
        String[] tips = {"That's deep", "A bit off-hand, don't you think?", "Seriously grieveous",
                "who? What? When?", "Everyone is a winner", "Take that to the bank!!!", "Au contraire"
        };
        String[] gifs = {"images/realthing.jpg", "images/rmit.gif", "images/toy.jpg"};
        String[] fonts = {"Serif-ITALIC-20", "SanSerif-BOLD-12", "SanSerif-REGULAR-18"};

        toy.setFont(Font.decode("SanSerif-BOLD-14"));
        toy.addInputListener(new InputListener() {
            @Override
            public void input(String s) {
                toy.appendOutput("You wrote: " + s.trim() + "\n", true);
                int index = random.nextInt(tips.length);
                toy.setToolTip(tips[index]);
                toy.appendOutput("GurgleHop writes: well done!\n" +
                        "more text!\n" +
                        "and some more!\n", false);
                index = random.nextInt(gifs.length);
                toy.replaceIcon(gifs[index]);
                toy.setFont(Font.decode(fonts[random.nextInt(fonts.length)]));
            }
        });
        toy.setVisible(true);
    }
}
