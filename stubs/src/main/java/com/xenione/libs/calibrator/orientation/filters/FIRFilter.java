// Stand-in for the xenione calibrator library's FIRFilter (not served here): a finite impulse
// response low-pass with equal weights, the mean of the last TAPS samples.
package com.xenione.libs.calibrator.orientation.filters;

public class FIRFilter implements Filter {

    private static final int TAPS = 8;

    private final float[] samples = new float[TAPS];
    private int count;
    private int next;
    private float sum;

    public FIRFilter() {
    }

    @Override
    public float filter(float sample) {
        if (count == TAPS) {
            sum -= samples[next];
        } else {
            count++;
        }
        samples[next] = sample;
        sum += sample;
        next = (next + 1) % TAPS;
        return sum / count;
    }
}
