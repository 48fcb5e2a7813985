/*
 * Shows the classpath image images/realthing.jpg scaled to a square of the given side, 90 pixels
 * unless given, centred on a white panel inside a 10-pixel empty border.
 */
package iit.utils.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RealthingLogo extends JPanel {

    private ImageIcon logo;

    public RealthingLogo(int size) {
        logo = new ImageIcon(RealthingLogo.class.getClassLoader().getResource("images/realthing.jpg"));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        // Both sides get the same size, so a non-square image is stretched to fit.
        add(new JLabel(new ImageIcon(logo.getImage().getScaledInstance(size, size, Image.SCALE_DEFAULT )) , JLabel.CENTER), BorderLayout.CENTER);
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    public RealthingLogo() {
        this(90);
    }

}
