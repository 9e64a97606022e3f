/* Stand-in for the interstitial and banner ad SDK, which no registry serves: an ad service with no fill. */
package e.c.c.v1;

/** An ad error: a code and a message. */
public class c_2 {
    private final int code;
    private final String message;

    public c_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
