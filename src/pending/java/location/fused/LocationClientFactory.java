/*
 * Declares the com.google.android.gms.location.c_2 type and adds no members of its own.
 */
package location.fused;

public final class LocationClientFactory implements com.google.android.gms.location.c_2 {

}
