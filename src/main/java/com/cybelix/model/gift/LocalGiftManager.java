/*
 * Builds a fixed, in-memory gift catalogue when the class is first loaded and answers lookups
 * against it. The static initializer fills three shared static collections: the category list, a
 * per-category gift list keyed by category id 1 to 8, and a flat map from gift id to gift that
 * each category's loop feeds. Instances hold no state of their own, so every object from
 * getInstance reads the same static data. getGiftsByCat sorts the stored list in place for any
 * category other than 1, so the order later callers see can depend on earlier calls.
 */
package com.cybelix.model.gift;

import com.pengim.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalGiftManager {

	/**
	 * Maps a category id to its gift list. The stored lists are the same objects that
	 * getGiftsByCat hands out, so callers and the in-place sort all work on one shared list per
	 * category.
	 */
	public static Map<Integer, List<LocalGiftVO>> allGiftByCat = new HashMap<Integer, List<LocalGiftVO>>(); 
	/**
	 * Flat index over every category's gifts, filled from each list in turn. A gift is the same
	 * reference here and in its category list. A repeated id would keep only the gift put last.
	 */
	public static Map<Integer, LocalGiftVO> allGiftById = new HashMap<Integer, LocalGiftVO>(); 
	/**
	 * Holds the category descriptors in the order the static block adds them, which is the order
	 * getGiftCat returns.
	 */
	public static List<LocalGiftCatVO> giftCats = new ArrayList<LocalGiftCatVO>();
	/**
	 * These category ids equal the literal keys 1 to 8 passed to allGiftByCat.put and the third
	 * constructor argument of each gift, so changing a value here means changing those literals
	 * too.
	 */
	public static final int C_HOT = 1;
	public static final int C_CAT = 2;
	public static final int C_LUX = 3;
	public static final int C_GIF = 4;
	public static final int C_SPOOF = 5;
	public static final int C_LOVE = 6;
	public static final int C_FOOD = 7;
	public static final int C_BIRTHDAY = 8;
	static {
		
		// Pairs each category id above with its display label. The add order fixes the order of
		// getGiftCat.
		giftCats.add(new LocalGiftCatVO(C_HOT, "热门"));
		
		giftCats.add(new LocalGiftCatVO(C_CAT, "汽车"));
		
		giftCats.add(new LocalGiftCatVO(C_LUX, "奢侈品"));
		
		giftCats.add(new LocalGiftCatVO(C_GIF, "动态"));
		
		giftCats.add(new LocalGiftCatVO(C_SPOOF, "恶搞"));
		
		giftCats.add(new LocalGiftCatVO(C_LOVE, "爱情"));
		
		giftCats.add(new LocalGiftCatVO(C_FOOD, "食物"));
		
		giftCats.add(new LocalGiftCatVO(C_BIRTHDAY, "生日"));
		
		
		// Hot category: getGiftsByCat never sorts key 1, so the order of these add calls is
		// exactly the order callers receive.
		List<LocalGiftVO> hotlist = new ArrayList<LocalGiftVO>();
		// Constructor arguments in order are gift id, display name, category id, a numeric value
		// and the type. The category argument matches the key this list is stored under.
		hotlist.add(new LocalGiftVO(23, "小猪亲亲", 1, 300, LocalGiftVO.TYPE_GIF));
		
		hotlist.add(new LocalGiftVO(19, "唧唧我我", 1, 2000, LocalGiftVO.TYPE_GIF));
		
		// A TYPE_MUSIC gift takes an extra raw audio resource id as a sixth argument. Gifts of the
		// other types use the five-argument form.
		hotlist.add(new LocalGiftVO(4, "唇唇欲动", 1, 10000, LocalGiftVO.TYPE_MUSIC, R.raw.gift_audio_4));
		
		hotlist.add(new LocalGiftVO(3, "波斯喵咪", 1, 50000, LocalGiftVO.TYPE_MUSIC, R.raw.gift_audio_3));
		
		hotlist.add(new LocalGiftVO(2, "hello kitty", 1, 30000, LocalGiftVO.TYPE_MUSIC, R.raw.gift_audio_2));
		
		hotlist.add(new LocalGiftVO(8, "劳力士表", 1, 800000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(6, "兰博基尼", 1, 1000000, LocalGiftVO.TYPE_MUSIC, R.raw.gift_audio_6));
		
		hotlist.add(new LocalGiftVO(15, "私人飞机", 1, 2000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(167, "红钻石", 1, 5000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(168, "未来汽车", 1, 10000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(171, "土豪金泰迪熊", 1, 20000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(173, "月亮", 1, 60000000, LocalGiftVO.TYPE_COMMON));
		
		
		// The ids drop here from 173 back to 9, so this list follows neither id nor value order.
		// Reordering these lines changes what the hot category shows.
		hotlist.add(new LocalGiftVO(9, "路虎揽胜", 1, 900000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(165, "私人潜艇", 1, 5000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(166, "飞行器", 1, 5000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(170, "坦克", 1, 10000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(5, "狗狗苏牧", 1, 30000, LocalGiftVO.TYPE_MUSIC, R.raw.gift_audio_5));
		
		// This gift reuses gift_audio_6, the resource given to id 6 above, so both gifts point at
		// one audio file.
		hotlist.add(new LocalGiftVO(10, "劳斯莱斯", 1, 1500000, LocalGiftVO.TYPE_MUSIC, R.raw.gift_audio_6));
		
		hotlist.add(new LocalGiftVO(169, "古代战舰", 1, 10000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(172, "航空母舰", 1, 20000000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(7, "狼牙大棒", 1, 5000, LocalGiftVO.TYPE_COMMON));
		
		
		
		hotlist.add(new LocalGiftVO(18, "至尊魔戒", 1, 3000, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(12, "情趣比基尼", 1, 800, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(14, "私房钱袋", 1, 500, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(24, "战斗到底", 1, 500, LocalGiftVO.TYPE_GIF));
		
		hotlist.add(new LocalGiftVO(21, "怦然心动", 1, 500, LocalGiftVO.TYPE_GIF));
		
		hotlist.add(new LocalGiftVO(16, "天生一对", 1, 500, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(20, "你是我的", 1, 500, LocalGiftVO.TYPE_GIF));
		
		
		hotlist.add(new LocalGiftVO(1, "相思汤圆", 1, 300, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(11, "浓情咖啡", 1, 300, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(22, "我心有你", 1, 300, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(13, "情有独粽", 1, 200, LocalGiftVO.TYPE_COMMON));
		
		hotlist.add(new LocalGiftVO(17, "友情护身符", 1, 200, LocalGiftVO.TYPE_COMMON));
		
		// Indexes each hot gift by id before the list is registered. The same loop-then-put pair
		// follows every later list, and a new category needs both steps to be reachable by id and
		// by category.
		for(int i=0;i<hotlist.size();i++){
			LocalGiftVO giftVo = hotlist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 1 is C_HOT, the one key that getGiftsByCat leaves unsorted.
		allGiftByCat.put(1, hotlist);
		
		
		// Ids 25 to 48 run in order here. Ids 47 and 48 reuse the display names of ids 10 and 9
		// from the hot list, and their distinct ids keep both entries in allGiftById.
		List<LocalGiftVO> catlist = new ArrayList<LocalGiftVO>();
		catlist.add(new LocalGiftVO(25, "本田飞度", 2, 70000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(26, "别克凯越", 2, 120000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(27, "马自达6", 2, 150000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(28, "奇瑞QQ", 2, 30000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(29, "日产尼桑", 2, 100000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(30, "桑塔纳", 2, 70000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(31, "长安吉利", 2, 40000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(32, "奥迪A4", 2, 280000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(33, "宝马X1", 2, 300000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(34, "大众帕萨特", 2, 260000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		catlist.add(new LocalGiftVO(35, "丰田凌志", 2, 350000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(36, "凯迪拉克越野", 2, 450000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(37, "马自达RX8", 2, 400000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(38, "雪佛莱大黄蜂", 2, 580000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(39, "奥迪Q7", 2, 800000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(40, "奥迪R8", 2, 900000, LocalGiftVO.TYPE_COMMON));
		
		
		
		catlist.add(new LocalGiftVO(41, "保时捷911", 2, 1200000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(42, "奔驰S600", 2, 1300000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(43, "布加迪威龙", 2, 1500000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(44, "法拉利恩佐", 2, 1500000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(45, "悍马H3", 2, 1500000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(46, "加长林肯", 2, 2000000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(47, "劳斯莱斯", 2, 1500000, LocalGiftVO.TYPE_COMMON));
		
		catlist.add(new LocalGiftVO(48, "路虎揽胜", 2, 900000, LocalGiftVO.TYPE_COMMON));
		
		
		for(int i=0;i<catlist.size();i++){
			LocalGiftVO giftVo = catlist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 2 is C_CAT. The first getGiftsByCat(2) call reorders this list in place.
		allGiftByCat.put(2, catlist);
		
		
		
		
		
		// This list skips ids 55 and 65, and no other list defines them, so getGiftById returns
		// null for those ids.
		List<LocalGiftVO> luxlist = new ArrayList<LocalGiftVO>();
		luxlist.add(new LocalGiftVO(49, "chanel包", 3, 100000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(50, "UFO", 3, 5000000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(51, "宝石钢笔", 3, 80000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(52, "第一夫人包", 3, 150000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(53, "貂皮大衣", 3, 150000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(54, "顶级香水", 3, 50000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		luxlist.add(new LocalGiftVO(56, "海滩别墅", 3, 2000000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(57, "海洋之心", 3, 2800000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(58, "花园洋房", 3, 2000000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(59, "皇家钢琴", 3, 500000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		luxlist.add(new LocalGiftVO(60, "黄金手镯", 3, 300000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(61, "金饭碗", 3, 800000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(62, "龙椅", 3, 990000, LocalGiftVO.TYPE_COMMON));
		
		luxlist.add(new LocalGiftVO(63, "世界名酒", 3, 180000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		luxlist.add(new LocalGiftVO(64, "私家游艇", 3, 1800000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		luxlist.add(new LocalGiftVO(66, "钻石胸针", 3, 120000, LocalGiftVO.TYPE_COMMON));
		
		for(int i=0;i<luxlist.size();i++){
			LocalGiftVO giftVo = luxlist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 3 is C_LUX, and this list is sorted on read like every category except 1.
		allGiftByCat.put(3, luxlist);
		
		
		
		
		
		
		
		
		
		// This category mostly holds TYPE_GIF gifts but also includes two TYPE_COMMON ones, ids 73
		// and 77, so a gift's type cannot be inferred from its category.
		List<LocalGiftVO> giflist = new ArrayList<LocalGiftVO>();
		giflist.add(new LocalGiftVO(67, "爱心大巴", 4, 500, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(68, "餐餐有你", 4, 300, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(69, "痴心蛋糕", 4, 300, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(70, "欢心棒棒糖", 4, 200, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(71, "觉悟早餐", 4, 200, LocalGiftVO.TYPE_GIF));
		
		
		
		
		
		
		
		
		giflist.add(new LocalGiftVO(72, "流浪婚车", 4, 600, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(73, "美妞欢欢", 4, 500, LocalGiftVO.TYPE_COMMON));
		
		giflist.add(new LocalGiftVO(74, "魔幻钢琴", 4, 800, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(75, "日日记你", 4, 400, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(76, "生日快乐", 4, 400, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(77, "帅哥乐乐", 4, 500, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		giflist.add(new LocalGiftVO(78, "双层巴士", 4, 800, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(79, "幸福小摩托", 4, 800, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(80, "元旦快乐", 4, 500, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(81, "最爱这杯", 4, 600, LocalGiftVO.TYPE_GIF));
		
		giflist.add(new LocalGiftVO(82, "给您拜年", 4, 1000, LocalGiftVO.TYPE_GIF));
		
		for(int i=0;i<giflist.size();i++){
			LocalGiftVO giftVo = giflist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 4 is C_GIF.
		allGiftByCat.put(4, giflist);
		
		
		
		
		
		
		
		
		
		
		// Ids 84 and 95 are absent from this run of 83 to 108, so lookups for them return null.
		List<LocalGiftVO> spooflist = new ArrayList<LocalGiftVO>();
		spooflist.add(new LocalGiftVO(83, "爱情杯具", 5, 500, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(85, "宝宝奶嘴", 5, 300, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(86, "成人纸尿裤", 5, 800, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(87, "醋坛子", 5, 800, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		spooflist.add(new LocalGiftVO(88, "搓衣板", 5, 1000, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(89, "儿歌三百首", 5, 1500, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(90, "服从口哨", 5, 1200, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(91, "干爹", 5, 5000, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(92, "干妈", 5, 5000, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(93, "红肚兜", 5, 2000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		spooflist.add(new LocalGiftVO(94, "活雷锋", 5, 2000, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(96, "葵花宝典", 5, 2500, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(97, "妈咪奶瓶", 5, 800, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(98, "绿帽子", 5, 3000, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(99, "免死金牌", 5, 8000, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(100, "纳米安全套", 5, 500, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		spooflist.add(new LocalGiftVO(101, "情趣内裤", 5, 800, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(102, "唐僧肉", 5, 6000, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(103, "桃花运符", 5, 1500, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(104, "铁饭碗", 5, 1800, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(105, "万用青年", 5, 3800, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(106, "潇洒龙袍", 5, 4000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		
		spooflist.add(new LocalGiftVO(107, "照妖镜", 5, 2500, LocalGiftVO.TYPE_COMMON));
		
		spooflist.add(new LocalGiftVO(108, "中国房产证", 5, 5000, LocalGiftVO.TYPE_COMMON));
		
		for(int i=0;i<spooflist.size();i++){
			LocalGiftVO giftVo = spooflist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 5 is C_SPOOF.
		allGiftByCat.put(5, spooflist);
		
		
		
		
		
		
		
		
		
		
		// Ids 119, 120, 124 and 125 are left out. The list ends with 163, which falls outside its
		// own run and lies between the birthday ids ending at 162 and the hot list's 165.
		List<LocalGiftVO> loveflist = new ArrayList<LocalGiftVO>();
		loveflist.add(new LocalGiftVO(109, "爱情烟花", 6, 200, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(110, "爱人沙发", 6, 500, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(111, "爱心护耳", 6, 300, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(112, "公主装", 6, 2000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		
		loveflist.add(new LocalGiftVO(113, "护爱百宝箱", 6, 1500, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(114, "蓝色妖姬", 6, 3000, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(115, "魔力高跟鞋", 6, 800, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(116, "求婚玫瑰", 6, 999, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		loveflist.add(new LocalGiftVO(117, "示爱气球", 6, 600, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(118, "锁住幸福", 6, 3000, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(121, "偷心冰棍", 6, 300, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(122, "香水百合", 6, 600, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		loveflist.add(new LocalGiftVO(123, "心扉钥匙", 6, 1500, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		loveflist.add(new LocalGiftVO(126, "一见倾心", 6, 3000, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(127, "真情打火机", 6, 3000, LocalGiftVO.TYPE_COMMON));
		
		loveflist.add(new LocalGiftVO(163, "幸福储蓄罐", 6, 2000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		for(int i=0;i<loveflist.size();i++){
			LocalGiftVO giftVo = loveflist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 6 is C_LOVE.
		allGiftByCat.put(6, loveflist);
		
		
		
		
		// Ids 128 to 150 run in order, then 164 is appended last. Because this category is sorted
		// on read, the add order here only holds until the first getGiftsByCat(7) call.
		List<LocalGiftVO> foodflist = new ArrayList<LocalGiftVO>();
		foodflist.add(new LocalGiftVO(128, "爱心便当", 7, 300, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		
		
		foodflist.add(new LocalGiftVO(129, "黯然销魂饭", 7, 500, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(130, "澳门蛋挞", 7, 300, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(131, "冰镇绿豆汤", 7, 300, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(132, "不上火油条", 7, 500, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(133, "德国啤酒", 7, 800, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(134, "儿时棉花糖", 7, 300, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		foodflist.add(new LocalGiftVO(135, "等级鲍鱼", 7, 1000, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(136, "放心奶", 7, 300, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(137, "高级海参", 7, 1000, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(138, "狗不理包子", 7, 500, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(139, "鸡尾酒", 7, 800, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		foodflist.add(new LocalGiftVO(140, "极品燕窝", 7, 1000, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(141, "开心面包", 7, 300, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(142, "木瓜雪蛤", 7, 1500, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(143, "美容龟苓膏", 7, 500, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(144, "十全大补汤", 7, 800, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(145, "羊肉串", 7, 300, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		foodflist.add(new LocalGiftVO(146, "一坨冰激凌", 7, 500, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(147, "意大利披萨", 7, 800, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(148, "樱桃甜点", 7, 500, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(149, "营养刺身", 7, 1000, LocalGiftVO.TYPE_COMMON));
		
		foodflist.add(new LocalGiftVO(150, "杂锦水果捞", 7, 800, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		foodflist.add(new LocalGiftVO(164, "阳澄湖大闸蟹", 7, 1000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		for(int i=0;i<foodflist.size();i++){
			LocalGiftVO giftVo = foodflist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 7 is C_FOOD.
		allGiftByCat.put(7, foodflist);
		
		
		
		
		
		
		
		// Birthday gifts use ids 151 to 162 with no gaps.
		List<LocalGiftVO> brithflist = new ArrayList<LocalGiftVO>();
		brithflist.add(new LocalGiftVO(151, "蛋糕别墅", 8, 1000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		brithflist.add(new LocalGiftVO(152, "多层大蛋糕", 8, 2000, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(153, "庆生香槟", 8, 1800, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(154, "如意人生", 8, 2800, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(155, "生日贺卡", 8, 500, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(156, "水果蛋糕", 8, 1000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		brithflist.add(new LocalGiftVO(157, "心想事橙", 8, 1800, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(158, "烟花蛋糕", 8, 1200, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(159, "长命锁", 8, 3000, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(160, "摇钱树", 8, 5000, LocalGiftVO.TYPE_COMMON));
		
		
		
		
		
		
		
		
		brithflist.add(new LocalGiftVO(161, "长寿福面", 8, 800, LocalGiftVO.TYPE_COMMON));
		
		brithflist.add(new LocalGiftVO(162, "许愿瓶", 8, 1000, LocalGiftVO.TYPE_COMMON));
		
		for(int i=0;i<brithflist.size();i++){
			LocalGiftVO giftVo = brithflist.get(i);
			allGiftById.put(giftVo.getG_id(), giftVo);
		}
		// Key 8 is C_BIRTHDAY. This is the last put, and nothing in this class adds catalogue
		// entries after the static block ends.
		allGiftByCat.put(8, brithflist);
		
		
	}
	
	
	/**
	 * Returns a new object on each call rather than a shared one. Since every field is static, any
	 * two instances see the same data, and a sort made through one is visible through the other.
	 */
	public static LocalGiftManager getInstance(){
		return new LocalGiftManager();
	}
	
	
	/**
	 * Looks up the stored list for c_id and, for any id other than 1, sorts it in place with
	 * ComparatorUser before returning it. The result is the map's own list, so a caller that
	 * modifies it changes the catalogue. The static block fills ids 1 to 8. Any other id gets null
	 * from the map, and Collections.sort then throws NullPointerException. For example,
	 * getGiftsByCat(1) returns the hot gifts in add order, starting with id 23, while
	 * getGiftsByCat(3) returns the luxury list reordered by the comparator.
	 */
	public List<LocalGiftVO> getGiftsByCat(int c_id){
		List<LocalGiftVO> list = allGiftByCat.get(c_id);
		if(c_id!=1){
			ComparatorUser comparator = new ComparatorUser();
			// Collections.sort is stable, so gifts that the comparator treats as equal keep their
			// current relative order from the last sort or from the add order.
			Collections.sort(list,comparator);
		}
		return list;
	}
	
	/**
	 * Performs a direct lookup across all categories. It returns null for an id that no list
	 * defines, such as 55, and it never sorts anything.
	 */
	public LocalGiftVO getGiftById(int g_id){
		return allGiftById.get(g_id);
	}
	
	/**
	 * Returns the shared category list itself, in C_HOT to C_BIRTHDAY order. A caller that changes
	 * it changes what every later caller sees.
	 */
	public List<LocalGiftCatVO> getGiftCat(){
		return giftCats;
	}
	
	
	
	
}
