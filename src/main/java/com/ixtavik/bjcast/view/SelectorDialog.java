/*
 * Builds a dialog that shows a message above a list of text choices and reports the tapped
 * position to one listener. The Builder wires the list, and setChoices creates the ChoiceAdapter,
 * sizes the list to the choice count and gives the adapter a callback that dismisses the dialog
 * and forwards the position. A tap can arrive through the row's own click listener or the list's
 * item click listener; both dismiss first, then report. ChoiceAdapter colours each row from the
 * list's current selection and from a preset position given through setSelected.
 */
package com.ixtavik.bjcast.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavik.bjcast.R;

/**
 * 选择框对话框封装
 */

public class SelectorDialog extends Dialog {

    public SelectorDialog(@NonNull Context context) {
        super(context);
    }

    public SelectorDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnSelectedListener {
        void onSelected(int which);
    }

    public static class Builder {
        protected TextView tvContent;
        protected ListView lvChoice;
        protected BoxDialog dialog;
        protected View layout;
        protected Context context;
        protected OnSelectedListener onSelectedListener;
        protected ChoiceAdapter adapter;

        public Builder(Context context) {
            this.context = context;
            // The dialog object is a BoxDialog in the Dialog style, not a SelectorDialog, so
            // create() returns that type; only the content comes from this class.
            dialog = new BoxDialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.selector_dialog, null);
            tvContent = (TextView)layout.findViewById(R.id.tv_dialog_content);
            lvChoice = (ListView)layout.findViewById(R.id.lv_dialog_choice);

            // Moving the selection with keys only redraws the rows, because getView colours the
            // row at getSelectedItemPosition; no choice is reported here.
            lvChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            lvChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(position);
                    }
                }
            });

            dialog.addContentView(layout, new ViewGroup.LayoutParams((int)context.getResources().getDimension(R.dimen.conf_dialog_width),
                    (int)context.getResources().getDimension(R.dimen.conf_dialog_height)));
        }

        public Builder setContent(String content) {
            tvContent.setText(content);
            return this;
        }

        public Builder setContent(int textResId) {
            tvContent.setText(textResId);
            return this;
        }

        /**
         * choices must not be null or empty: null fails with NullPointerException on the length
         * read, and an empty array gets past that but the adapter then throws
         * IllegalArgumentException.
         */
        public Builder setChoices(String[] choices) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lvChoice.getLayoutParams();
            // List height is the selector item height times the choice count, e.g. 3 choices at a
            // 60 px item height make the list 180 px tall.
            lp.height = (int)context.getResources().getDimension(R.dimen.dialog_selector_item_height) * choices.length;
            adapter = new ChoiceAdapter(context, choices, new OnSelectedListener() {
                @Override
                public void onSelected(int which) {
                    dialog.dismiss();
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(which);
                    }
                }
            });
            lvChoice.setAdapter(adapter);
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener listener) {
            onSelectedListener = listener;
            return this;
        }

        /**
         * Replaces the content view with the same layout at the given size, overriding the width
         * and height set in the constructor.
         */
        public Builder setContentViewSize(int width, int height) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            dialog.setContentView(layout, lp);
            return this;
        }

        /**
         * The adapter exists only after setChoices, so call that first; the value is merely stored
         * and read when rows are next drawn, as no data change is signalled.
         */
        public Builder setSelected(int which) {
            adapter.setCurrentSelected(which);
            return this;
        }

        public BoxDialog create() {
            return dialog;
        }
    }

    /**
     * Builds one centred TextView per choice and tracks a preset highlighted position, where -1 in
     * currentSelected means none.
     */
    protected static class ChoiceAdapter extends BaseAdapter {
        Context context;
        String[] choices;
        OnSelectedListener listener;
        int currentSelected = -1;

        public ChoiceAdapter(Context context, String[] choices, OnSelectedListener listener) {
            if (choices == null || choices.length == 0) {
                throw new IllegalArgumentException("=== ChoiceAdapter choices not null");
            }

            this.context = context;
            this.choices = choices;
            this.listener = listener;
        }

        public void setCurrentSelected(int selected) {
            currentSelected = selected;
        }

        @Override
        public int getCount() {
            return choices.length;
        }

        @Override
        public Object getItem(int position) {
            return choices[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, matching the position passed to the listeners.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The cast means this adapter must be attached to a ListView; the position read here
            // is -1 when nothing is selected, so then no row gets the focus colour from it.
            ListView lv = (ListView)viewGroup;
            int selected = lv.getSelectedItemPosition();
            final TextView item;
            if (view == null) {
                // A new row's click listener reports the position that the row shows now, kept
                // in its tag.
                view = item = new TextView(context);
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dialog_edit_font));
                item.setBackgroundResource(R.drawable.choice_item);
                item.setClickable(true);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSelected((Integer) v.getTag());
                        }
                    }
                });

                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int)context.getResources().getDimension(R.dimen.dialog_item_height));
                view.setLayoutParams(lp);
            } else {
                // A recycled row already has its size, style and click listener, so only its text,
                // tag and colours below are refreshed.
                item = (TextView) view;
            }

            item.setText(choices[position]);
            item.setTag(position);
            // The preset choice wins over the list selection: it gets the focus colour and pressed
            // background, while every other row is reset to the plain background a recycled row
            // may have lost.
            item.setTextColor(selected == position ? context.getResources().getColor(R.color.item_font_focus)
                    : context.getResources().getColor(R.color.dialog_edit_font_color));
            if (position == currentSelected) {
                item.setTextColor(context.getResources().getColor(R.color.item_font_focus));
                item.setBackgroundResource(R.drawable.choice_pressed);
            } else {
                item.setBackgroundResource(R.drawable.choice_item);
            }

            return view;
        }
    }
}
