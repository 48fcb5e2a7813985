/*
 * Runs a small chat-style window: Enter in the bottom input area passes the typed text to every
 * registered InputListener and then clears the input, and listeners reply through appendOutput,
 * which adds text to a read-only log above. A saved flag ties the log to the title bar and to the
 * save, clear and quit buttons: appending marks the log changed, a successful save or a clear
 * marks it clean, and clear and quit ask first only while changes are unsaved. Here the log type
 * is the nested ScrollingText text area, which shadows the package's panel of that name.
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
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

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

public class ToyIM extends JFrame {

    /**
     * Rows and columns for the input and log; static, so a system property read by one constructor
     * call stays in force for every later window.
     */
    private static int INHEIGHT = 4;
    private static int OUTHEIGHT = 20;
    private static int WIDTH = 40;

   /**
    * Set in the constructor before the input area is built, because that area's initializer reads
    * it.
    */
   Color OFFWHITE;

    private JTextArea input;
    private ScrollingText output;

    private JFileChooser chooser;
    /**
     * True while nothing in the log is unsaved; starts true for the empty log.
     */
    private boolean saved;
    private String title;
    private ImageIcon icon;

    private Vector<InputListener> listeners = new Vector<InputListener>();

    public interface InputListener {
        void input(String s);
    }
    public ToyIM(String title, String gif) {
        super(title);
        // sizes may be overridden by System properties
        String prefix = ToyIM.class.getName() + ".";
        String v;
        // Property names take the class name as prefix, so -Diit.utils.tools.ToyIM.width=60 gives
        // 60-column areas; a non-numeric value makes Integer.parseInt throw and construction
        // fails.
        if ((v = System.getProperty(prefix+"inheight")) != null) {
            INHEIGHT = Integer.parseInt(v);
        }
        if ((v = System.getProperty(prefix+"outheight")) != null) {
            OUTHEIGHT = Integer.parseInt(v);
        }
        if ((v = System.getProperty(prefix+"width")) != null) {
            WIDTH = Integer.parseInt(v);
        }
        OFFWHITE = Color.decode("0xF8F8F8");
        // The initializer block runs inside the new text area, so getText and setText in the
        // listener act on the input itself, while deliverInput resolves to the enclosing frame.
        input = new JTextArea(INHEIGHT, WIDTH){{
            setBackground(OFFWHITE);
            setLineWrap(true);
            setWrapStyleWord(true);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    // Fires on the typed Enter character wherever the caret is, so the whole
                    // area's text is sent, and it is cleared only after every listener has
                    // returned.
                    if( e.getKeyChar() == '\n') {
                        // a new line has been typed
                        deliverInput(getText());
                        setText("");
                    }
                }
            });
        }};
        output = new ScrollingText(OUTHEIGHT, WIDTH);
        chooser = null;
        saved = true;
        this.title = title;
        icon = new ImageIcon(ToyIM.class.getClassLoader().getResource(gif));
        // Closing the window exits at once, without the unsaved-log prompt the quit button shows.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        add(createDisplay());
        setLocation(150, 100);
        pack();
    }

    public ToyIM(String img) {
        this(img, "images/toy.jpg");
    }

    /**
     * Each button only calls the matching dialog method; the log fills the centre, the input and a
     * small logo run along the bottom, and the image sits above the buttons on the right.
     */
    public JComponent createDisplay() {
        return new JPanel(new BorderLayout()) {{

            add(new JScrollPane(output) {{ output.setScroll(this); }}, BorderLayout.CENTER);

            JPanel inputs = new JPanel(new BorderLayout()) {{
                add(new JScrollPane(input), BorderLayout.CENTER);
                add(new RealthingLogo(80), BorderLayout.EAST);

            }};
            add(inputs, BorderLayout.SOUTH);

            JPanel panel = new JPanel(new BorderLayout()) {{
                setBackground(Color.WHITE);
                add(new JLabel(icon), BorderLayout.CENTER);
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
                }}, BorderLayout.SOUTH);
            }};
            add(panel, BorderLayout.EAST);
        }};
    }

    /**
     * The chooser is built once and reused, so it reopens where the user last browsed. The dialog
     * repeats until the user cancels or a write succeeds; declining to overwrite an existing file
     * reopens it.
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
                // On a failed write saved keeps its value and the loop reopens the dialog.
                JOptionPane.showInternalMessageDialog(getContentPane(), ioe, "Save File", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Writes the log text exactly as it stands, replacing any existing contents; a file that
     * cannot be opened throws FileNotFoundException, which is an IOException.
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

    private void clearOutputDialog() {
        if (saved || JOptionPane.showInternalConfirmDialog(getContentPane(), "Discard current log?", "Unsaved log",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            output.setText("");
            saved = true;
            setTitle(title);
        }
    }

    private void quitDialog() {
        if (saved || JOptionPane.showInternalConfirmDialog(getContentPane(), "Quit without saving?", "Unsaved log",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }

    /**
     * Only the first append after a clean state marks the title, e.g. GurgleHop becomes GurgleHop*
     * (changed); saved then stays false, so later appends leave the title alone.
     */
    public void appendOutput(String s) {
        output.append(s);
        if (saved) {
            setTitle(title+"* (changed)");
        }
        saved = false;
    }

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
     * Called on the Swing event thread that delivered the key, in registration order; a listener
     * that throws stops the rest and leaves the input uncleared.
     */
    private void deliverInput(String s) {
        for(InputListener l : listeners) {
            l.input(s);
        }
    }

    /**
     * A text area has one font for all its text, so this restyles every line already in the log,
     * not just later ones.
     */
    @Override
    public void setFont(Font font) {
        input.setFont(font);
        output.setFont(font);
    }


    /**
     * Because setFont restyles the whole log, switching to 12-point regular and back leaves
     * everything in 14-point bold once each input has been answered.
     */
    public static void main(String[] args) {

        final ToyIM toy = new ToyIM("GurgleHop", "images/toy.jpg");
        toy.setFont(Font.decode("SanSerif-BOLD-14"));
        toy.addInputListener(new InputListener() {
            @Override
            public void input(String s) {
                toy.setFont(Font.decode("SanSerif-REGULAR-12"));
                toy.appendOutput("You wrote: " + s.trim() + "\n");
                toy.setFont(Font.decode("SanSerif-BOLD-14"));
                toy.appendOutput("GurgleHop writes: well done!\n");
            }
        });
        toy.setVisible(true);
    }


    public static class ScrollingText extends JTextArea {

        private JScrollPane scroll;

        public ScrollingText(int rows, int cols) {
            super(rows, cols);
            setLineWrap(true);
            setWrapStyleWord(true);
            setEditable(false);
        }

        public void setScroll(JScrollPane scroll) {
            this.scroll = scroll;
        }

        @Override
        public void append(String txt) {
            super.append(txt);
            // Moving the caret to the end makes the enclosing scroll pane follow the newest text.
            setCaretPosition(getText().length());
        }

    }
}
