/*
 * Describes one chat room as a Serializable object: picture url, id, name, current and maximum
 * member counts, hot value, description and status, all fixed by the single constructor. bz_name
 * and mg_names are the only fields that can change later, through setters.
 */
package com.cybelix.model.square;

import java.io.Serializable;
import java.util.List;

public class ChatRoomVO implements Serializable {
    
	/**
	 * These defaults are always replaced, since the only constructor assigns every one of these
	 * fields.
	 */
	String pic_url = "";
	int id = 0;
	String name = "";
	int nums = 0;
	int max_nums = 0;
	int hot = 0;
	String des = "";
	int status = 0;
	/**
	 * Not set by the constructor, so bz_name and mg_names stay null until their setters are
	 * called.
	 */
	String bz_name;
	List<String> mg_names;
	
	public String getBz_name() {
		return bz_name;
	}

	public void setBz_name(String bz_name) {
		this.bz_name = bz_name;
	}

	public List<String> getMg_names() {
		return mg_names;
	}

	public void setMg_names(List<String> mg_names) {
		this.mg_names = mg_names;
	}

	public ChatRoomVO(String pic_url,int id,String name,int nums,int max_nums,int hot,String des,int status) {
		this.pic_url = pic_url;
		this.id = id;
		this.name = name;
		this.nums = nums;
		this.max_nums = max_nums;
		this.hot = hot;
		this.des = des;
		this.status = status;
	}

	public String getPic_url() {
		return pic_url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNums() {
		return nums;
	}

	public int getMax_nums() {
		return max_nums;
	}

	public int getHot() {
		return hot;
	}

	public String getDes() {
		return des;
	}

	public int getStatus() {
		return status;
	}
	
}
