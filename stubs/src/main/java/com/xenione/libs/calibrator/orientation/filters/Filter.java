// Stand-in for the xenione calibrator library's orientation filter type (not served here): turns
// each new sample into a filtered value.
package com.xenione.libs.calibrator.orientation.filters;

public interface Filter {

    float filter(float sample);
}
