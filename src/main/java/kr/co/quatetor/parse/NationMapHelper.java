/*
 * Holds a fixed, ordered list of 23 named locations, filled in the constructor and shared through
 * a lazily created singleton. Each location has integer x and y values, a code and a region id.
 * Callers read the list through getNationWideList and size.
 */
package kr.co.quatetor.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NationMapHelper {

	private static NationMapHelper instance;
	private List<Local> list = new ArrayList<Local>();
	
	/**
	 * A non-static inner class, so each Local is tied to a NationMapHelper instance. Its
	 * constructor is package-private, which leaves creation to this package.
	 */
	public class Local {
		public int x;
		public int y;
		public String name;
		public String code;
		public String regId;
		
		Local(int x, int y, String name, String code, String regId) {
			this.x = x;
			this.y = y;
			this.name = name;
			this.code = code;
			this.regId = regId;
		}
	}
	
	
	public static NationMapHelper getInstance(Context context) {
		if(instance == null) {
			instance = new NationMapHelper(context);
		}
		return instance;
	}
	
	public NationMapHelper(Context context) {
		list.add(new Local(11, 32, "백령도", "102", "11A00101"));
		list.add(new Local(246, 10, "춘천", "101", "11D10301"));
		list.add(new Local(306, 23, "강릉", "104", "11D20501"));		
		// This entry and a later one share code "115" and region id "11E00101".
		list.add(new Local(416, 6, "독도", "115", "11E00101"));		
		list.add(new Local(93, 87, "인천", "112","11B20201"));
		list.add(new Local(169, 69, "서울", "108", "11B10101"));
		list.add(new Local(348, 109, "울진", "130", "11H10101"));
		list.add(new Local(404, 87, "울릉도", "115", "11E00101"));
		list.add(new Local(94, 180, "서산", "129", "11C20101"));
		list.add(new Local(170, 140, "수원", "119", "11B20601"));
		list.add(new Local(228, 170, "청주", "131", "11C10301"));
		list.add(new Local(328, 194, "안동", "136", "11H10501"));
		list.add(new Local(389, 196, "포항", "138", "11H10201"));
		list.add(new Local(147, 285, "전주", "146", "11F10201"));
		list.add(new Local(231, 263, "대전", "133", "11C20401"));
		list.add(new Local(307, 290, "대구", "143", "11H10701"));
		list.add(new Local(374, 274, "울산", "152", "11H20101"));
		list.add(new Local(124, 377, "광주", "156", "11F20501"));
		list.add(new Local(214, 383, "여수", "168", "11F20401"));
		list.add(new Local(291, 361, "창원", "155", "11H20301"));
		list.add(new Local(361, 350, "부산", "159", "11H20201"));
		list.add(new Local(70, 417, "목포", "165","21F20801"));
		list.add(new Local(14, 466, "제주도", "184", "11G00201"));		
	}
	
	/**
	 * Returns the live list rather than a copy, so any change a caller makes is seen by every user
	 * of the singleton.
	 */
	public List<Local> getNationWideList() {
		
		return list;
	}
	
	public int size() {
		return list.size();
	}
}
