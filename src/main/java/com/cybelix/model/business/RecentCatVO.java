/*
 * Keeps a most-recent-first list of viewed category ids in a serialized file per user. add reads
 * the list, moves the id to the front and writes it back through saveList.
 */
package com.cybelix.model.business;

import com.cybelix.services.ConnectionService;
import com.ixreria.util.SerializeManager;

import java.util.ArrayList;
import java.util.List;

public class RecentCatVO {
	/**
	 * 保存最新浏览一个类型
	 * @param catId 
	 * @return 最近浏览类型
	 */
	public static List<Integer> add(int catId){
		List<Integer> list = getList();
		if(list.contains(catId)){
			// Integer.valueOf makes this a removal by value; remove(int) would treat catId as an
			// index.
			list.remove(Integer.valueOf(catId));
		}
		list.add(0, catId);
		return saveList(list);
	}
	
	/**
	 * 获取最近浏览的类型
	 * @return
	 */
	public static List<Integer> getList(){
		List<Integer> list = (List<Integer>) SerializeManager.readObject(genSavePath());
		return dealList(list);
	}
	
	/**
	 * 保存最近类型
	 * @param list 最近类型
	 * @return
	 */
	private static List<Integer> saveList(List<Integer> list){
		dealList(list);
		SerializeManager.writeObject(list, genSavePath(), true);
		return list;
	}
	
	/**
	 * 处理list
	 * @param list
	 * @return
	 */
	private static List<Integer> dealList(List<Integer> list){
		// When no file exists yet and the read gives null, an empty list is used.
		if(list == null){
			list = new ArrayList<Integer>();
		}else{
			if(list.size() > 4){
				for (int i = 4; i < list.size(); i++) {
					list.remove(i);
				}
			}
		}
		return list;
	}
	
	public static String genSavePath(){
		// The user's name is part of the file name, so each logged-in user has a separate list.
		return ConnectionService.FILE_PATH_TEMP + "/recent_cats_" + ConnectionService.myInfo().getName() + ".list";
	}
}
