// Stand-in for the ad SDK's interstitial request listener interface.
package cds.sdg.sdf.nm.b;

public interface d {
    /** The interstitial request succeeded. */
    void a();

    /** The interstitial request failed with this error code. */
    void a(int errorCode);
}
