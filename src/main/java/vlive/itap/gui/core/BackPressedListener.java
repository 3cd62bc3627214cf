/*
 * Declares a single callback for handling a back press.
 */
package vlive.itap.gui.core;

public interface BackPressedListener {
    void onBackPressed();
}
