// Stand-in for the ad SDK's splash listener interface.
package cds.sdg.sdf.nm.b;

public interface b {
    /** The splash was shown. */
    void a();

    /** The splash failed; 0 network error, 1 no splash ad, 2 not ready, 3 interval limit, 4 container hidden. */
    void a(int errorCode);

    /** The splash was closed. */
    void b();

    /** The splash was clicked; true if it is a web-page ad. */
    void a(boolean isWebView);
}
