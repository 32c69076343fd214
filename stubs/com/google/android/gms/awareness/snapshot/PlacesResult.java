// Stand-in for Google Awareness (its snapshots come from Play services on a device, which is not
// here): the result of Awareness.SnapshotApi.getPlaces.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.location.places.PlaceLikelihood;

import java.util.List;

public interface PlacesResult extends Result {

    List<PlaceLikelihood> getPlaceLikelihoods();
}
