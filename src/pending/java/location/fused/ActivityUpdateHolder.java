/*
 * An empty subclass of c0 that FusedLocationClient keeps in its activity listener map.
 */
package location.fused;

final class ActivityUpdateHolder extends com.google.android.gms.location.c0 {
}
