/*
 * Shows a full-screen dialog with a title, a message and one OK button. newInstance stores the
 * title and content in the arguments. onViewCreated reads them back, falling back to the
 * notification title and an empty message. OK dismisses the dialog, then runs the OK listener if
 * one was set.
 */
package vlive.itap.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vlive.itap.R;

public class FragmentMessage extends DialogFragment {

    private TextView txtTitle;
    private TextView txtContent;
    /**
     * Set before showing; when null, OK only dismisses.
     */
    private View.OnClickListener okClickListener;

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public FragmentMessage() {
    }

    /**
     * A null title is stored as a null value. getString(key, default) treats that like a missing
     * key, so the default notification title is shown.
     */
    public static FragmentMessage newInstance(String title, String content) {
        FragmentMessage fragmentMessage = new FragmentMessage();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        fragmentMessage.setArguments(bundle);
        return fragmentMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_message, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = view.findViewById(R.id.ui_fragment_message_title);
        txtContent = view.findViewById(R.id.ui_fragment_message_content);
        view.findViewById(R.id.ui_fragment_message_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so a listener that opens another
                // dialog does so after this one is gone.
                dismiss();
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
            }
        });
        String mTitle = getArguments().getString("title", getString(R.string.sdk_vgame_string_notification_title));
        // A missing or null content shows an empty message.
        String mContent = getArguments().getString("content", "");
        txtTitle.setText(mTitle);
        txtContent.setText(mContent);
    }

    @Override
    public void onResume() {
        // Let the dialog fill the whole screen
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);

        super.onResume();
    }
}
