package iit.core.audio.input;

import com.bellavia.lit.Transportable;

import iit.core.audio.input.filter.LoopAGCInit;

/**
 * @verbatim
 *  transportable VoiceInputControlInit
 *  {
 *     int    capture_size   = 160;
 *     int    buffer_size    = 16000;
 *     bool   drain          = false;
 *     obj    LoopAGCInit    agc;
 *  };
 * @endverbatim
 */

public class VoiceInputControlInit implements Transportable
{
    /**
     * Field names and defaults must match the verbatim description and the transporter's field
     * names.
     */
    public int capture_size =  160;
    public int buffer_size  = 16000;
    public boolean drain = false;
    public LoopAGCInit agc;

}
