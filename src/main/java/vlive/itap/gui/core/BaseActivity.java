/*
 * Base of the SDK's activities. The subclass supplies a layout, which is set before
 * FragmentNavigation is made, and its screens are fragments in R.id.hostContainer.
 */
package vlive.itap.gui.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import vlive.itap.R;
import vlive.itap.gui.FragmentMessage;
import vlive.itap.utils.FragmentNavigation;
import vlive.itap.utils.LocaleHelper;
import vlive.itap.utils.NavConstant;

/**
 * Activity whose screens are fragments in R.id.hostContainer, shown in the language saved by the SDK.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected FragmentNavigation fragmentNavigation;

    protected abstract int getLayoutView();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here applies the saved locale to every resource the activity loads.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutView());
        fragmentNavigation = new FragmentNavigation(this);
    }

    public Fragment getCurrentFragment() {
        // Null when no fragment sits in the container.
        return getSupportFragmentManager().findFragmentById(R.id.hostContainer);
    }

    public void showDialogWithMessage(String title, String message, View.OnClickListener okClickListener) {
        FragmentMessage fragmentMessage = FragmentMessage.newInstance(title, message);
        fragmentMessage.setOkClickListener(okClickListener);
        fragmentMessage.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
        // Shown under NavConstant.FRAGMENT_TAG_ALERT, so the alert can be looked up later by that
        // tag; callers such as FragmentRegister pass null for the listener.
        fragmentMessage.show(getSupportFragmentManager(), NavConstant.FRAGMENT_TAG_ALERT);
    }
}
