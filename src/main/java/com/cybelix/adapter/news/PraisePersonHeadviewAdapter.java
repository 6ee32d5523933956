/*
 * Turns the list of people who praised a news item into a row of round avatars, with at most seven
 * cells. When the list has more than six entries, the seventh cell shows a fixed placeholder image
 * and opens AllPraiseActivity for the stored news id. Every other cell loads that person's head
 * image and opens their user page. getCount both sizes the row and sets the overflow flag that
 * getView reads, and getView calls getCount itself, so the flag always matches the current list.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pengim.R;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.PraisePeopleVO;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.news.other.AllPraiseActivity;
import com.ixreria.util.widget.CircleImageView;

import java.util.List;

public class PraisePersonHeadviewAdapter extends BaseAdapter {

    static class ViewHolder {
        CircleImageView ivHead;
    }

    private Context context;
    private List<PraisePeopleVO> list;

    public PraisePersonHeadviewAdapter(Context context, List<PraisePeopleVO> list, String newsId) {
        this.context = context;
        this.list = list;
        // The inflater is fetched once from the context's system service and reused by every
        // getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.newsId = newsId;
    }

    private String newsId;
    private LayoutInflater inflater;
    // 是否大于最大允许的个数
    private boolean isGreaterThanMax = false;

    @Override
    public int getCount() {
        int count;
        // Seven is the cap. With seven entries, 7 > 6, so count is 7 and the last cell becomes the
        // "see all" cell even though all seven people could fit. With six entries, all six show as
        // avatars.
        if (list.size() > 6) {
            isGreaterThanMax = true;
            count = 7;
        } else {
            isGreaterThanMax = false;
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.round_headview_item, null);
            holder = new ViewHolder();
            holder.ivHead = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For the overflow cell at position 6, list.get(6) exists because the list has more than
        // six entries, but its head image is not used.
        final PraisePeopleVO vo = list.get(position);
        // Calling getCount here refreshes isGreaterThanMax from the current list before the flag
        // is read.
        final boolean isLast = getCount() - 1 == position;
        if (isLast  && isGreaterThanMax) {
            holder.ivHead.setImageResource(R.drawable.news_praise_default_headview);
        } else {
            ImageService.getInstance(context).setImage(holder.ivHead, vo.getHeadUrl(),
                    R.drawable.login_head, R.drawable.login_head);
        }
        // The listener is replaced on every bind so that a recycled cell acts on this bind's
        // captured vo and isLast, not on the previous row's.
        holder.ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLast && isGreaterThanMax) {
                    Intent intent = new Intent(context,
                            AllPraiseActivity.class);
                    intent.putExtra("com.news.newsId", newsId);
                    context.startActivity(intent);
                } else {
                    // Looks up the UserVO for the row's username, passing false, then opens the
                    // page for the name that comes back.
                    UserVO userVO = UserVO.getUserFromNet(vo.getUsername(), false);
                    UserVO.startActivityFromName(userVO.getName(), context, false);
                }
            }
        });
        return convertView;
    }

    /**
     * The overflow click reads this field when it fires, so a new id also applies to listeners
     * that are already attached.
     */
    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    /**
     * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged
     * before the row changes.
     */
    public void setList(List<PraisePeopleVO> list) {
        this.list = list;
    }

}
