// Stand-in for the RTMP/encoder library's pass-through filter (outside code, not served).
package kd;

import filter.Filter;

public class NoFilterRender extends Filter {
}
