/*
 * Builds a bottom-sheet popup from R.layout.custom_pop, with a title, a list of string items and a
 * cancel button. On show, the ll_bottom panel slides up from below. Dismissal happens in two
 * phases, counted by count: the first dismiss call starts the slide-down animation, and its end
 * calls dismiss again, which closes the window for real. ItemAdapter renders the items and reads
 * the outer itemColor, so setItems must run before setItemColor has any effect.
 */
package com.ixreria.util.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pengim.R;

public class CustomPopupWindow extends PopupWindow {

    private TranslateAnimation showAnimation, hiddenAnimation;
    private LinearLayout ll_bottom,ll_pop_top,ll_pop_bottom;
    private TextView tv_title;
    private ListView lv_item;
    private ItemAdapter adapter;
    private String[] items;
    private int itemColor = 0,count=0;
    private Context context;
    private OnItemtClickListener onItemClickListener;
    private OnAnimationListener animationListener;

    @SuppressWarnings("deprecation")
    public CustomPopupWindow(Context context) {
        super(context);
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        View v = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.custom_pop, null);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
        ll_pop_top =  (LinearLayout) v.findViewById(R.id.ll_pop_top);
        ll_pop_bottom = (LinearLayout) v.findViewById(R.id.ll_pop_bottom);
        lv_item = (ListView) v.findViewById(R.id.lv_item);
        // Both the blank area and the cancel button go through the overridden dismiss, so the
        // slide-down plays before the window closes.
        v.findViewById(R.id.v_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }

        });
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popuAlphaStyle);
        // Integer.MIN_VALUE read as ARGB is 0x80000000, which is black at about half opacity,
        // behind the panel.
        ColorDrawable dw = new ColorDrawable(Integer.MIN_VALUE);
        setBackgroundDrawable(dw);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    private void initAnimation() {
        // The panel moves from a Y offset of 100% of its own height to 0, sliding up into view.
        // The hide animation reverses this, and both run for 200 ms.
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(200);
        hiddenAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        hiddenAnimation.setDuration(200);
        hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the hide animation ends, count is already 1, so this second dismiss call
                // reaches super.dismiss.
                dismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (ll_bottom != null) {
            // The animations are created lazily on the first show or dismiss and are reused
            // afterwards.
            if (showAnimation == null)
                initAnimation();
            ll_bottom.startAnimation(showAnimation);
        }
    }

    @Override
    public void dismiss() {
        // Trace of a cancel tap: count goes from 0 to 1 and the slide-down starts; 200 ms later
        // onAnimationEnd calls dismiss, and with count at 1 the window closes and count resets to
        // 0. If ll_bottom is null, no animation runs, and the window closes only on the next
        // dismiss call.
        if (count==1){
            super.dismiss();
            count=0;
        }else {
            count++;
            if (ll_bottom != null) {
                if (hiddenAnimation == null)
                    initAnimation();
                ll_bottom.startAnimation(hiddenAnimation);
            }
        }


    }

    public void setTitle(String title) {
        if (tv_title != null && title != null)
            tv_title.setText(title);
    }

    public void setItems(String[] items) {
        // A null array is ignored. The first array creates and attaches the adapter, and later
        // arrays replace the adapter's data in place and refresh the list.
        if (items != null) {
            this.items = items;
            if (adapter == null) {
                adapter = new ItemAdapter(items, context);
                lv_item.setAdapter(adapter);
            } else {
                adapter.msg = items;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置item的颜色
     *
     */
    public void setItemColor(int color) {
        // 0 is treated as "use the default colour", so it cannot be set here. Before setItems, the
        // call is ignored and the colour is not stored.
        if (adapter != null && color != 0) {
            this.itemColor = color;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置item的点击监听
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemtClickListener onItemClickListener) {
        // A null listener is ignored and leaves any earlier listener attached. Tapping an item
        // does not dismiss the popup.
        if (lv_item != null && onItemClickListener != null)
            lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemClickListener.OnClick(position);
                }
            });
    }

    public void setOnAnimationListener(OnAnimationListener animationListener){
        this.animationListener=animationListener;
    }

    private class ItemAdapter extends BaseAdapter {
        /**
         * setItems writes this field directly when it swaps the list contents.
         */
        private String[] msg;
        private Context context;

        private ItemAdapter(String[] msg, Context context) {
            this.msg = msg;
            this.context = context;
        }

        @Override
        public int getCount() {
            return msg.length;
        }

        @Override
        public String getItem(int position) {
            return msg[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so the text and colour below are set on every bind to
                // overwrite stale values.
                convertView = LayoutInflater.from(context).inflate(R.layout.custome_pop_item, null);
            }
            TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
            tv_item.setText(getItem(position));
            // An itemColor of 0 means no colour was set, and the row falls back to
            // R.color.blue_chat_setting.
            if (itemColor == 0) {tv_item.setTextColor(context.getResources().getColor(R.color.blue_chat_setting));
            } else tv_item.setTextColor(itemColor);
            return convertView;

        }
    }

    public interface OnItemtClickListener {
        /**
         * The argument is the list position of the tapped item, which is also its index in the
         * array passed to setItems.
         */
        void OnClick(int position);
    }

    public interface OnAnimationListener {
        void animationComplet(boolean complet);
    }
}
