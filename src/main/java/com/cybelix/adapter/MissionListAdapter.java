/*
 * Lists TaskVO entries with the task name, a gold reward sentence, and one of two buttons chosen
 * by the task's status. Child views are looked up on every bind rather than cached, the list is
 * held by reference, and item ids are positions.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.task.TaskVO;

import java.util.List;

public class MissionListAdapter extends BaseAdapter {

    private List<TaskVO> list;
    private LayoutInflater inflater;
    private Context context;

    public MissionListAdapter(Context context, List<TaskVO> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = this.inflater.inflate(R.layout.mission_list_item, null);

        TextView tv_mission_name = (TextView) convertView.findViewById(R.id.tv_mission_name);
        TextView tv_mission_gold = (TextView) convertView.findViewById(R.id.tv_mission_gold);
        Button tv_is_complete = (Button) convertView.findViewById(R.id.tv_is_complete);
        Button tv_no_complete = (Button) convertView.findViewById(R.id.tv_no_complete);

        TaskVO gc = list.get(position);
        tv_mission_name.setText(gc.getcName());
        // The reward amount is concatenated as is between the two text pieces; a task money of 50
        // puts the number 50 in the middle of the sentence.
        tv_mission_gold.setText("您将获得" + gc.getTaskMoney() + "金币奖励");

        // Only status 1 shows tv_no_complete, and every other value shows tv_is_complete; both
        // visibilities are set each time, so a recycled row never shows both buttons.
        if (gc.getTaskStatus() == 1) {// 未完成
            tv_no_complete.setVisibility(View.VISIBLE);
            tv_is_complete.setVisibility(View.GONE);
        } else {// 已完成
            tv_no_complete.setVisibility(View.GONE);
            tv_is_complete.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
