/*
 * Hour picker listing 00 to 23 in a sliding panel. showTimeSelector stores the caller's callback
 * in a static field before building the dialog, and each instance captures that value. Item clicks
 * read the static field at click time, and onDismiss clears it only if no later selector has
 * replaced it. Backdrop taps, back and picks all close the dialog through hideWithAnimation.
 */
package com.sydalio.daijia.alliance.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.AnimationUtils;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.callback.Callback;

@InjectView(value = R.layout.dialog_time_selector)
public class TimeSelectorDialog extends BaseDialog {
    @InjectView(value = R.id.view_container)
    View containerView;
    @InjectView(value = R.id.view_content_container)
    View contentContainer;
    @InjectView(value = R.id.lv_number)
    ListView numberList;
    private int initialHour;

    private static Callback<Integer> selectCallback;

    /**
     * The callback this selector was shown with; set by showTimeSelector before construction.
     */
    private Callback<Integer> shownCallback = selectCallback;

    TimeSelectorDialog(Context context, int initialHour) {
        super(context);
        // The injected views already exist here because ViewInjector ran in BaseDialog's
        // constructor; initialHour is read later, in onCreate.
        this.initialHour = initialHour;
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
        numberList.setAdapter(new HourAdapter(getContext(), R.layout.item_time_selector));
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no callback set, the click does nothing and the dialog stays open;
                // otherwise the position, which equals the hour, is reported before the slide-out
                // starts.
                Callback<Integer> callback = selectCallback;
                if (callback != null) {
                    callback.onResult(position);
                    hideWithAnimation();
                }
            }
        });
    }

    public static void showTimeSelector(int initialHour, Callback<Integer> result) {
        // Stored before construction so that the new instance's shownCallback captures it.
        selectCallback = result;
        Activity activity = ActivityStack.getTopActivity();
        // With no top activity, nothing is shown.
        if (activity != null) {
            new TimeSelectorDialog(activity, initialHour).show();
        }
    }

    private void hideWithAnimation() {
        // Dismisses only after the panel has slid out.
        AnimationUtils.slideOut(contentContainer, 3, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    protected View createContentView() {
        return ViewInjector.inflate(this);
    }

    @Override
    public void onBackPressed() {
        hideWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted so the list has been laid out and has a height. With a 300 px list and 45dp
        // converted to 90 px, padding is 105 px top and bottom, which centres a 45dp-tall band.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                int padding = (numberList.getHeight() - CommonUtil.dpToPx(45.0F)) / 2;
                numberList.setPadding(0, padding, 0, padding);
            }
        });
        // The scroll to initialHour waits for the slide-in to end; since row positions equal
        // hours, hour 8 scrolls to row 8.
        AnimationUtils.slideIn(contentContainer, 3, new Runnable() {
            @Override
            public void run() {
                numberList.smoothScrollToPosition(initialHour);
            }
        });
    }

    /**
     * Raw adapter with no backing list: getCount and getItem are overridden to give exactly 24
     * rows, each valued at its position.
     */
    class HourAdapter extends ArrayAdapter {
        public HourAdapter(Context context, int resource) {
            super(context, resource);
        }

        public Integer getValue(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return 24;
        }

        @Override
        public Object getItem(int position) {
            return getValue(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A given convertView is reused; the text is always reset below, so a reused row
                // shows the right hour.
                convertView = getLayoutInflater().inflate(R.layout.item_time_selector, null);
            }
            TextView numberText = convertView.findViewById(R.id.tv_number);
            int value = getValue(position);
            // Zero-pads single digits: 7 shows as "07", 15 as "15".
            numberText.setText(value < 10 ? "0" + value : String.valueOf(value));
            return convertView;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // super first runs any registered dismiss listeners.
        super.onDismiss(dialogInterface);
        // Clears the shared callback so a dismissed selector's listener is neither kept nor
        // called, unless a later selector has set its own.
        if (selectCallback == shownCallback) {
            selectCallback = null;
        }
    }
}
