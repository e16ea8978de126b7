/*
 * Slide-in list picker opened through the static showSelector, which keeps one live instance and
 * wraps the caller's callback. ViewInjector fills the views during BaseDialog's constructor, and
 * events are bound in onCreate on first show. Tapping an item, tapping the root view and pressing
 * back each run dismissThen. It animates the panel out, dismisses, clears currentInstance and only
 * then reports the index and item, or INVALID_POSITION and null when nothing was picked.
 */
package com.sydalio.daijia.alliance.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.ui.control.AutoSizeListView;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.AnimationUtils;
import com.sydalio.daijia.alliance.util.callback.Callback3;

import java.util.List;

@InjectView(value = R.layout.view_item_selector)
public class ItemSelectorDialog<T> extends BaseDialog {
    @InjectView(value = R.id.view_top_line)
    View topLine;
    @InjectView(value = R.id.tv_title)
    TextView titleView;
    @InjectView(value = R.id.lv_numbers)
    AutoSizeListView listView;
    @InjectView(value = R.id.view_container)
    LinearLayout containerView;

    /**
     * Only one selector is tracked; showing a new one dismisses the previous one, and a dismissed
     * one is let go.
     */
    private static ItemSelectorDialog currentInstance = null;

    public interface ItemListener<T> {
        void onItemSelected(ItemSelectorDialog dialog, int index, T item);
    }

    private View rootView;

    private ItemListener listener;

    private List<T> items;

    /**
     * Private, so dialogs are created only by showSelector.
     */
    private ItemSelectorDialog(Context context) {
        super(context);
    }

    /**
     * The follow-up runnable runs after the slide-out ends and after dismiss, so listeners see a
     * closed dialog; currentInstance is cleared only if no newer selector has replaced this one.
     */
    private void dismissThen(final Runnable runnable) {
        AnimationUtils.slideOut(containerView, 3,
                new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (currentInstance == ItemSelectorDialog.this) {
                            currentInstance = null;
                        }
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
    }


    public static <ItemType> void showSelector(final String title, final List<ItemType> items, final Callback3<ItemSelectorDialog, Integer, ItemType> callback) {
        // A null or empty list shows nothing and leaves any current selector open.
        if (items == null || items.size() == 0) {
            return;
        }
        if (currentInstance != null) {
            // The previous selector closes at once, without its slide-out, and its item listener
            // is not called.
            currentInstance.dismiss();
            currentInstance = null;
        }
        currentInstance = new ItemSelectorDialog(ActivityStack.getTopActivity());
        currentInstance.setListener(new ItemListener<ItemType>() {
            @Override
            public void onItemSelected(ItemSelectorDialog dialog, int index, ItemType item) {
                if (callback != null) {
                    callback.onResult(dialog, index, item);
                }
            }
        });
        // Title and items must be set before show, because show reads items and does not open when
        // the list is empty.
        currentInstance.setTitle(title);
        currentInstance.setItems(items);
        currentInstance.show();
    }

    @Override
    public View createContentView() {
        // Runs during BaseDialog's constructor: ViewInjector takes the layout from the class
        // annotation and fills the annotated fields, which keep those values because they have no
        // initializers.
        rootView = ViewInjector.inflate(this);
        return rootView;
    }


    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        // An empty or null title hides both the title and the line above it.
        if (TextUtils.isEmpty(title)) {
            topLine.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            topLine.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Each call installs a fresh adapter that reads the outer items field for its count and
        // rows.
        listView.setAdapter(new ItemAdapter(getContext(), R.layout.item_selector));
    }

    protected void bindEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dismissThen(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onItemSelected(ItemSelectorDialog.this, position, items.get(position));
                        }
                    }
                });
            }
        });
        // A tap on the root view that no child handles reports no selection, with INVALID_POSITION
        // and a null item.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissThen(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onItemSelected(ItemSelectorDialog.this, AdapterView.INVALID_POSITION, null);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back animates out instead of closing at once, and reports no selection.
        dismissThen(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onItemSelected(ItemSelectorDialog.this, AdapterView.INVALID_POSITION, null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are bound once, when the dialog is first shown.
        bindEvents();
    }

    private class ItemAdapter extends ArrayAdapter<T> {
        ItemAdapter(Context context, int resource) {
            super(context, resource, items);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Inflates a new row on every call without reusing convertView, and shows each item's
            // toString.
            if (getCount() != 0) {
                view = getLayoutInflater().inflate(R.layout.item_selector, null);
                ((TextView) view.findViewById(R.id.tv_title)).setText(items.get(position).toString());
            }
            return view;
        }
    }

    @Override
    public void show() {
        if (items.size() != 0) {
            super.show();
            // The panel stays hidden while the window appears and becomes visible 30 ms later as
            // it slides in, so it shows up only through the animation.
            containerView.setVisibility(View.GONE);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    containerView.setVisibility(View.VISIBLE);
                    AnimationUtils.slideIn(containerView, 3, null);
                }
            }, 30);
        }
    }
}
