/*
 * Shows the classpath image images/rmit.gif scaled to the requested pixel size, 130 by 50 unless
 * given, centred on a white panel inside a 10-pixel empty border.
 */
package iit.utils.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RMITLogo extends JPanel {

    private ImageIcon logo;

    public RMITLogo(int width, int height) {
        logo = new ImageIcon(RMITLogo.class.getClassLoader().getResource("images/rmit.gif"));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        // Width and height are scaled independently, so the image's aspect ratio is not kept.
        add(new JLabel(new ImageIcon(logo.getImage().getScaledInstance(width, height, Image.SCALE_DEFAULT )) , JLabel.CENTER), BorderLayout.CENTER);
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    public RMITLogo() {
        this(130, 50);
    }

}
