// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): GeoJsonSource,
// keeping the features it was given.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {
    private final List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(Feature feature) {
        features.clear();
        features.add(feature);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        features.clear();
        if (featureCollection.features() != null) features.addAll(featureCollection.features());
    }

    /** The features last set (the filter is not applied by this stand-in). */
    public List<Feature> querySourceFeatures(Expression filter) {
        return new ArrayList<>(features);
    }
}
