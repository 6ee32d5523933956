/*
 * Fills a three-column grid of friends in which each cell shows a round avatar and nickname above
 * a divider line chosen by column. Null entries in the list act as empty cells: they are blanked
 * out and consume their own clicks, so only real friends reach the grid's item click handling.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class FriendWallGridAdapter extends BaseAdapter {
    private List<UserVO> list = null; // 好友列表
    private Context mContext;
    int mHeight;

    public FriendWallGridAdapter(Context c, List<UserVO> list) {
        this.mContext = c;
        this.list = list;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        // getItem and getItemId return null and 0 for every position, so callers have to read the
        // list themselves to find a cell's user.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.friend_wall_grid_item, null);
        }
        UserVO user = list.get(position);
        RecyclingImageView iv_head = (RecyclingImageView) convertView.findViewById(R.id.iv_head);
        TextView tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
        RelativeLayout rl_head_img=(RelativeLayout) convertView.findViewById(R.id.rl_head_img);
        View v_line = convertView.findViewById(R.id.v_line);

        // position % 3 gives the column. For example, position 4 gives 1 and the middle line, and
        // position 5 gives 2 and the right line. For a non-negative position a case always
        // matches, so the -1 start value is always replaced.
        int mode = position % 3;
        int bgId = -1;
        switch (mode) {
            case 0:
                bgId = R.drawable.fw_line_left;
                break;
            case 1:
                bgId = R.drawable.fw_line_middle;
                break;
            case 2:
                bgId = R.drawable.fw_line_right;
                break;
        }
        v_line.setBackgroundResource(bgId);


        // Every field is cleared for an empty cell because a recycled cell can still hold an
        // earlier friend's picture and name.
        if (user == null) {
            LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item);
            iv_head.setImageBitmap(null);
            rl_head_img.setBackgroundDrawable(null);
            tv_user_name.setText("");
            convertView.setClickable(true); // 空位自行消费点击，不触发条目点击
        } else {
            tv_user_name.setText(user.getUserInfo().getNick());
            user.getUserInfo().setImageViewRound(iv_head, false);
            // Clickable goes back to false for real users, so a cell recycled from an empty slot
            // passes its clicks to the grid again.
            convertView.setClickable(false);
        }
        return convertView;
    }
}
