/*
 * Drives a FragmentActivity's support FragmentManager: it adds fragments onto the back stack, pops
 * them, and clears them all. The activity is finished once the stack is emptied. Each operation
 * does nothing if the activity passed to the constructor was null.
 */
package vlive.itap.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class FragmentNavigation {


    final public String TAG = getClass().getSimpleName();
    FragmentActivity mainActivity;

    public FragmentNavigation(FragmentActivity activity) {
        configFragmentActivity(activity);
    }

    private void configFragmentActivity(FragmentActivity mainActivity) {
        this.mainActivity = mainActivity;
        if (mainActivity == null) {
            Logger.d(TAG, "HostActivity can't null value!");
        }
    }

    /**
     * Adds rather than replaces, so the fragment underneath stays attached. Each call creates one
     * back-stack entry named addtoBackStackName. commitAllowingStateLoss lets this run after the
     * activity has saved its state, but the transaction may then be lost on restore.
     */
    public void addFragment(int layoutId, Fragment fragment, String fragmentTag, String addtoBackStackName) {
        if (mainActivity == null) {
            return;
        }
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        if (fragmentManager.isDestroyed()) {
            return;
        }
        fragmentManager
                .beginTransaction()
                .add(layoutId, fragment, fragmentTag)
                .setReorderingAllowed(true)
                .addToBackStack(addtoBackStackName)
                .commitAllowingStateLoss();
    }

    public void popFragment() {
        if (mainActivity == null) {
            return;
        }

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.isDestroyed()) {
            return;
        }


        // The count is read before popping because popBackStack is queued rather than immediate. A
        // count of 1 means this pop empties the stack, so the activity is finished as well.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        fragmentManager.popBackStack();
        if (backStackEntryCount == 1) {
            mainActivity.finish();
        }

    }

    public void clearAllFragment(){
        if (mainActivity == null) {
            return;
        }

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        // Because the pops are queued, the count read on each iteration does not change, and one
        // pop is queued per entry. The activity is then finished regardless.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        mainActivity.finish();
    }

}
