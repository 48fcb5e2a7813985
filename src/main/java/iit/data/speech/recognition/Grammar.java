/*
 * Transportable grammar; its transporter's newCollection replaces keywords with a fresh Vector.
 */
package iit.data.speech.recognition;

import com.bellavia.lit.Transportable;

import java.util.Vector;

/** The words a recogniser listens for; "*" stands for any. */
public class Grammar implements Transportable
{
    public Vector keywords;
}
