/*
 * Receives a result Bundle, tagged by a request key, from a fragment.
 */
package vlive.itap.domain.listener;

import android.os.Bundle;

public interface FragmentCallback {
    void onFragmentResult(String requestKey, Bundle result);
}
