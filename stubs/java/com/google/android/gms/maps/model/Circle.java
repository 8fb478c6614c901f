// Stand-in for Google Maps' Circle (the map library needs Google Play services, which does not run here):
// a circle the stand-in GoogleMap records; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> onMap;

    public Circle(CircleOptions options, List<Circle> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        onMap.remove(this);
    }
}
