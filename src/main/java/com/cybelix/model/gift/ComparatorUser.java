/*
 * Orders LocalGiftVO objects by ascending price, breaking ties by comparing gift names as strings;
 * both arguments must be LocalGiftVO or the casts throw.
 */
package com.cybelix.model.gift;

import java.util.Comparator;

class ComparatorUser implements Comparator{     
  public int compare(Object arg0, Object arg1) {     
  	LocalGiftVO g0=(LocalGiftVO)arg0;     
  	LocalGiftVO g1=(LocalGiftVO)arg1;
  	int flag=g0.getPrice()-g1.getPrice();
  	if (flag==0) {  
  		//按照姓名进行排序 
  		flag=g0.getG_name().compareTo(g1.getG_name());       
		}     
  	return flag;     
  }     
}
