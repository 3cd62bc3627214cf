/*
 * IOException subtype whose getMessage always returns the same fixed text.
 */
package vlive.itap.exceptions;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No Internet Connection";
    }
}
