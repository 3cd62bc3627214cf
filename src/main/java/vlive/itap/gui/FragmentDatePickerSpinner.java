/*
 * Shows a full-screen dialog in which the user picks a date on a DatePicker limited to 1 January
 * 1950 through 1 January 2014. The title and the starting year, month and day come from the
 * argument bundle passed to newInstance. The caller sets the listeners before showing the dialog.
 * OK dismisses the dialog, runs the OK click listener, then hands the picker's current date to the
 * date-set listener. Cancel dismisses the dialog and runs the cancel listener only.
 */
package vlive.itap.gui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vlive.itap.R;
import vlive.itap.utils.Utils;

public class FragmentDatePickerSpinner extends DialogFragment {

    private TextView txtContent;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private View.OnClickListener okOnClickListener;
    private View.OnClickListener cancelOnClickListener;
    /**
     * Bound in onViewCreated and read by the OK handler, which can only fire after the view
     * exists.
     */
    private DatePicker dp;

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        this.okOnClickListener = listener;
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        this.cancelOnClickListener = listener;
    }

    public FragmentDatePickerSpinner() {
    }

    /**
     * The bundle is read under the keys "title", "year", "month" and "day". A missing int key
     * reads as 0, and month must be zero-based as DatePicker expects.
     */
    public static FragmentDatePickerSpinner newInstance(Bundle bundle) {
        FragmentDatePickerSpinner fragmentDatePickerSpinner = new FragmentDatePickerSpinner();
        fragmentDatePickerSpinner.setArguments(bundle);
        return fragmentDatePickerSpinner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_date_picker_spinner, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txtTitle = view.findViewById(R.id.ui_fragment_date_picker_title);
        view.findViewById(R.id.ui_fragment_date_picker_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listeners run. dp still references the
                // picker, so its values stay readable below.
                dismiss();
                if (okOnClickListener != null) {
                    okOnClickListener.onClick(v);
                }

                int y = dp.getYear();
                // zero-based month, passed on as the DatePicker reports it
                int m = dp.getMonth();
                int d = dp.getDayOfMonth();
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(dp, y, m, d);
                }
            }
        });
        view.findViewById(R.id.ui_fragment_date_picker_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelOnClickListener != null) {
                    cancelOnClickListener.onClick(v);
                }

            }
        });
        // The birthday prompt is used when no "title" is given.
        String mTitle = getArguments().getString("title", getString(R.string.sdk_vgame_string_choose_birthday));
        txtTitle.setText(mTitle);
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");
        dp = view.findViewById(R.id.ui_fragment_date_picker);
        // The limits are applied before updateDate, so the starting date is placed against the
        // allowed range and not the picker's defaults.
        dp.setMaxDate(Utils.convertDateStringToLong("dd/MM/yyyy", "01/01/2014"));
        dp.setMinDate(Utils.convertDateStringToLong("dd/MM/yyyy", "01/01/1950"));
        dp.updateDate(year, month, day);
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
