/*
 * Shows the filter names from FilterFunctionV35.FILTER_NAMES as a full-width list in a popup and
 * reports the tapped position through onSelectChangedListener. The constructor inflates the
 * layout, binds the adapter and the click handler, then sizes and styles the popup. Tapping an
 * item, or releasing a touch above the list, dismisses it.
 */
package com.galsato.tools.imagefilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsato.sweetheart.R;

public class FilterPopupWindow extends PopupWindow {
    private View view;

    private ListView mListView;
    /**
     * Called without a null check on each item tap, so it must be set before the popup is shown.
     */
    private onSelectChangedListener mOnSelectChangedListener;

    public interface onSelectChangedListener {
        public void onSelectChanged(int index);
    }

    public void setOnSelectChangedListener(onSelectChangedListener mOnSelectChangedListener) {
        this.mOnSelectChangedListener = mOnSelectChangedListener;
    }

    public FilterPopupWindow(Activity context) {
        super(context);
        // Popup window controls
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.filter_popup, null);

        mListView = (ListView) view.findViewById(R.id.fp_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.filter_list_item, R.id.fli_filter_name, FilterFunctionV35.FILTER_NAMES);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dismiss();
                // The popup is dismissed before the callback runs; position is the list index,
                // which equals the matching FilterFunctionV35 filter code.
                mOnSelectChangedListener.onSelectChanged(position);
            }
        });

        // Bind popupWindow to view
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // ARGB 0xb0ffffff is white with alpha 176 of 255, about 69% opaque.
        ColorDrawable dw = new ColorDrawable(0xb0ffffff);
        setBackgroundDrawable(dw);

        // Dismiss when touched above the list
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Coordinates are relative to the inflated root: with the list top at 300, a
                // release at y=120 dismisses and one at y=400 does not. Returning false leaves the
                // event for other handlers.
                int height = view.findViewById(R.id.fp_list).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return false;
            }
        });
    }
}
