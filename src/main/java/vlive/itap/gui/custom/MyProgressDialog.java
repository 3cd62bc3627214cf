package vlive.itap.gui.custom;

import android.app.Dialog;
import android.content.Context;

import vlive.itap.R;

/**
 * Loading dialog: a stepped spinning ProgressImageView that the user cannot dismiss.
 */
public class MyProgressDialog extends Dialog {
    public MyProgressDialog(Context context) {
        super(context, R.style.AppDialogTheme);
        setContentView(R.layout.dialog_progress);
        // Back and outside taps do not close it. Code must dismiss it.
        setCancelable(false);
    }
}
