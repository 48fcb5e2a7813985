package iit.core.audio.input.filter;

import com.bellavia.lit.Transportable;

/**
 * @verbatim
 *
 *   long long    target  = 3000;   // Target signal magnitude
 *   long long    limit   = 50;     // Max gain
 *   long long    window  = 16000;  
 *   double       squelch = 0.5;
 *   int          fade    = 8000;   // Length of drop out after signal finishes
 *   int          avg     = 60;
 *   int          floor   = 100;
 *
 * @endverbatim
 */

public class AGCInit implements Transportable 
{
    /**
     * Names and defaults must match the verbatim block and AGCInit__Transporter; window and fade
     * count samples.
     */
    public int target  = 3000;
    public int limit   = 50;
    public int window  = 16000;  
    public double squelch = 0.5;
    public int fade    = 8000;
    public int avg     = 60;
    public int floor   = 100;
}
