// Stand-in for TwoWayView's TwoWayLayoutManager (not served by any registry; the served 0.1.4 is
// ListView-based and lacks it): here only the layout orientation it names.
package org.lucasr.twowayview;

public interface TwoWayLayoutManager {
    enum Orientation {
        HORIZONTAL,
        VERTICAL
    }
}
