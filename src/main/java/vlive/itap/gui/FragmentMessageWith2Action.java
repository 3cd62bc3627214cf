/*
 * Shows a full-screen dialog with a title, a message, and OK and Cancel buttons. newInstance puts
 * the title and content in the arguments. onViewCreated reads them back with a default
 * notification title and an empty message. Each button first dismisses the dialog, then calls its
 * own listener if the caller set one. The listeners are set through the setters before showing,
 * and a missing one leaves its button as a plain close.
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

public class FragmentMessageWith2Action extends DialogFragment {

    private TextView txtTitle;
    private TextView txtContent;
    /**
     * Runs after the dialog closes on OK; null means OK only closes.
     */
    private View.OnClickListener okOnClickListener;
    /**
     * Runs after the dialog closes on Cancel; null means Cancel only closes.
     */
    private View.OnClickListener cancelOnClickListener;

    public void setOkOnClickListener(View.OnClickListener listener) {
        this.okOnClickListener = listener;
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        this.cancelOnClickListener = listener;
    }

    public FragmentMessageWith2Action() {
    }

    /**
     * A null title or content is stored as a null value. onViewCreated then replaces it with the
     * default title or an empty string.
     */
    public static FragmentMessageWith2Action newInstance(String title, String content) {
        FragmentMessageWith2Action fragmentMessageWith2Action = new FragmentMessageWith2Action();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        fragmentMessageWith2Action.setArguments(bundle);
        return fragmentMessageWith2Action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_message_with_2action, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = view.findViewById(R.id.ui_fragment_message_title);
        txtContent = view.findViewById(R.id.ui_fragment_message_content);
        view.findViewById(R.id.ui_fragment_message_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okOnClickListener != null) {
                    okOnClickListener.onClick(v);
                }
            }
        });
        view.findViewById(R.id.ui_fragment_message_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also dismisses first, so both buttons always close the dialog whether or
                // not a listener is set.
                dismiss();
                if (cancelOnClickListener != null) {
                    cancelOnClickListener.onClick(v);
                }
            }
        });
        // getString with a default covers both a missing key and an explicit null value.
        String mTitle = getArguments().getString("title", getString(R.string.sdk_vgame_string_notification_title));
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
