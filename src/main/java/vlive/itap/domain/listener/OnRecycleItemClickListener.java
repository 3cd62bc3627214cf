/*
 * Click callback for list items, giving the clicked view and its position.
 */
package vlive.itap.domain.listener;

import android.view.View;

public interface OnRecycleItemClickListener {
     void onItemClick(View view, int position);
}
