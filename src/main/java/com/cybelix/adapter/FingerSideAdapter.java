/*
 * Renders a list of BoxVO entries as rows showing the poster's avatar and nickname, a message
 * carrying the stake with a GIF chosen by stake size, and a status icon. getView looks up the
 * UserVO by the box's user name, binds its image and nick, builds the spannable message, then
 * picks the icon from the box status. Tapping the avatar goes through startActivityFromName, which
 * opens the personal info screen for the signed-in user and the user detail screen for anyone
 * else. The list is held by reference, so changes to it appear only after the owner notifies the
 * adapter.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.BoxVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.GifSpan;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.List;

public class FingerSideAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BoxVO> list;
    private Activity context;

    private static final String TAG = "=====FingerSideAdapter=====";

    /**
     * The inflater is fetched once here and reused for every new row; the Activity is kept so
     * avatar clicks can launch screens.
     */
    public FingerSideAdapter(Activity context, List<BoxVO> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder viewHolder;
        // New rows cache their child views in a Holder stored as the tag, and recycled rows read
        // it back, which avoids repeating the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.finger_side_item, null);
            viewHolder = new Holder();
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            viewHolder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            viewHolder.ivHead = (RecyclingImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_time);

            viewHolder.iv_statu = (ImageView) convertView.findViewById(R.id.iv_statu);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        // box is final because the click listener below captures it.
        final BoxVO box = list.get(position);
        UserVO user = UserVO.getUserByName(box.getUserName());
        user.getUserInfo().setImageViewRoundCorner(viewHolder.ivHead, false);
        // The listener is set again on every bind so that a recycled row opens the user of its
        // current box, not the user it showed last.
        viewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromName(box.getUserName());
            }
        });

        viewHolder.tvNick.setText(user.getUserInfo().getNick());

        // The stake goes in through %d, and the placeholder token ends the text; the GIF span
        // later covers the token.
        String src = String.format("放出%d金币求虐猜拳 %s", box.getStake(), "[[/logoPlace]]");
        SpannableString spannableString = new SpannableString(src);
        RecyclingGifDrawable gif = null;
        try {
            // Each tier includes its upper bound: 5000 picks finger_guess_11, 5001 through 10000
            // pick finger_guess_12, and 10001 picks finger_guess_13.
            int stakes = box.getStake();
            if (stakes <= 5000) {
                gif = new RecyclingGifDrawable(MyApp.getInstance().getAssets(), "finger_guess_11.gif");
            } else if (stakes <= 10000) {
                gif = new RecyclingGifDrawable(MyApp.getInstance().getAssets(), "finger_guess_12.gif");
            } else {
                gif = new RecyclingGifDrawable(MyApp.getInstance().getAssets(), "finger_guess_13.gif");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (gif != null) {
            GifSpan span = new GifSpan(gif);// 图片资源
            // The token is 14 characters long, so the span covers start to start plus 14 and
            // replaces exactly the token; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
            // edge out of the span.
            int start = src.indexOf("[[/logoPlace]]");
            int end = start + "[[/logoPlace]]".length();
            spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.tvMessage.setText(spannableString);
        // The same spannable that was just set on tvMessage is passed to ExpressionUtil together
        // with that view.
        ExpressionUtil.setGifSpanParentView(viewHolder.tvMessage, spannableString);

        // Statuses 1 to 5 each pick one drawable; any other value matches no case and sets no
        // image here.
        switch (box.getStatus()) {
            case 1:
                viewHolder.iv_statu.setImageResource(R.drawable.finger_side_v);
                break;
            case 2:
                viewHolder.iv_statu.setImageResource(R.drawable.finger_side_p);
                break;
            case 3:
                viewHolder.iv_statu.setImageResource(R.drawable.finger_side_f);
                break;
            case 4:
                viewHolder.iv_statu.setImageResource(R.drawable.finger_side_over);
                break;
            case 5:
                viewHolder.iv_statu.setImageResource(R.drawable.finger_side_un);
                break;
        }

        return convertView;
    }

    /**
     * Per-row cache of child views, kept in the row view's tag.
     */
    private class Holder {
        public TextView tvNick;
        public TextView tvMessage;
        public RecyclingImageView ivHead;
        public TextView tv_status;
        public ImageView iv_statu;
    }

    private void startActivityFromName(String name) {
        // name must be non-null because equals is called on it; it is compared with the signed-in
        // user's name from ConnectionService.
        if (name.equals(ConnectionService.myInfo().getName())) {
            Intent intent = new Intent(context, PersonalInfoActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is added to both intents before they are started from the
            // adapter's context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The other user's name travels under the "com.pengim.name" extra for
            // UserDetailActivity to read.
            intent.putExtra("com.pengim.name", name);
            context.startActivity(intent);
        }
    }
}
