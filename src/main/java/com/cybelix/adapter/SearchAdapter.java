/*
 * Binds a list of UserVO search results to rows of a ListView-style widget. getView reuses or
 * inflates a row, fills in the nickname, age, signature, sex icon and distance, and asks
 * ImageService to load the avatar. The distance is turned into a Chinese "within N
 * meters/kilometers" label by getDistanceDescStr. The list is shared by reference with the caller
 * and can be swapped through setList.
 */
package com.cybelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.UserVO;
import com.cybelix.services.volley.ImageService;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<UserVO> list;
	DecimalFormat df;
	int maxDistance=10000;
    public SearchAdapter(List<UserVO> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.FLOOR);
    }
    /**
     * This constructor leaves list null, so setList must be called before the adapter is attached,
     * because getCount and getView read list directly.
     */
    public SearchAdapter( Context context) {       
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.FLOOR);
    }
    
    /**
     * Only replaces the reference and sends no change notification, so the list view redraws only
     * after notifyDataSetChanged is called.
     */
    public void setList(List<UserVO> list) {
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
        // The position doubles as the id, so ids shift whenever the list is replaced or reordered.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // A new row is inflated only when there is no recycled convertView. Because rows are
        // reused, every field below must be set on each call, including visibility.
        if (row == null) {
            row = inflater.inflate(R.layout.nearby_person_item, null);
        }
        ImageView head = (ImageView) row.findViewById(R.id.ib_head_img);
        TextView username = (TextView) row.findViewById(R.id.tv_user_name);	
        ImageView sex = (ImageView) row.findViewById(R.id.iv_sex_img);
        TextView distance = (TextView) row.findViewById(R.id.tv_distance);
        TextView tv_signature = (TextView) row.findViewById(R.id.tv_signature);
        TextView tv_age = (TextView) row.findViewById(R.id.tv_age);
        
        UserVO person	=	list.get(position);
        
        username.setText(person.getUserInfo().getNick());
        tv_age.setText(person.getUserInfo().getAge()+"");
        int dis=person.getUserInfo().getDistance();
        // A distance of -1 hides the label, since there is no distance to show.
        if(dis==-1){
        	distance.setVisibility(View.GONE);
        }else{
        	distance.setVisibility(View.VISIBLE);
        	distance.setText(getDistanceDescStr(dis));
        }
        tv_signature.setText(person.getUserInfo().getSign());
        // Only types 1 and 3 show the sex icon and age. A sex of 1 picks the boy icon and color,
        // and any other value picks the girl ones.
        if(person.getType()==1 || person.getType()==3){
	        if (person.getUserInfo().getSex() == 1) {
	            sex.setImageResource(R.drawable.tab_icon_boy_2x);
	            tv_age.setTextColor(context.getResources().getColor(R.color.sex_nick_same_color_m));
	        }else {
	            sex.setImageResource(R.drawable.tab_icon_girl_2x);
	            tv_age.setTextColor(context.getResources().getColor(R.color.sex_nick_same_color_f));
	        }
	        tv_age.setVisibility(View.VISIBLE);
	        sex.setVisibility(View.VISIBLE);
	    }else{
	    	tv_age.setVisibility(View.GONE);
	    	sex.setVisibility(View.GONE);
		}
        ImageService.getInstance(context).setImage(head, person.getUserInfo().getPhotoUrl(),
        		R.drawable.default_head_2x, R.drawable.default_head_2x);
        // Clears the updated flag once the row has been bound.
        person.setUpdated(false);
        return row;
    }
    // Rounds the distance up to the next 100 m below 1 km, otherwise to the next km
    private String getDistanceDescStr(int distance){
    	String s="";
    	if(distance<1000){
    		// For example, 250 gives 2+1=3, so the label is "300米以内". 999 gives 10, so the label
    		// is "1000米以内".
    		int m=(distance/100)+1;
    		s=m+"00米以内";
    	}else{
    		// For example, 1500 gives 1+1=2, so the label is "2公里以内". Exactly 1000 also gives 2.
    		int n=(distance/1000)+1;
    		s=n+"公里以内";
    	}
    	return s;
    }
}
