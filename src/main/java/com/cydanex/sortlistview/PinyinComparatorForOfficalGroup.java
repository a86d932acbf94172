/*
 * Orders official-group areas by their sort letters: rank puts "@" first, "#" last and every other
 * value between them, and ties inside a rank fall back to plain string order, so "A" sorts before
 * "B".
 */
package com.cydanex.sortlistview;

import java.util.Comparator;

import com.cydanex.entity.GroupArea;

/**
 * 官方群地区按拼音首字母排序,"@"在最前,"#"在最后
 */
public class PinyinComparatorForOfficalGroup implements Comparator<GroupArea> {

	@Override
	public int compare(GroupArea o1, GroupArea o2) {
		String s1 = o1.getSortLetters();
		String s2 = o2.getSortLetters();
		int r1 = rank(s1);
		int r2 = rank(s2);
		if (r1 != r2) {
			return r1 - r2;
		}
		return s1.compareTo(s2);
	}

	private int rank(String letters) {
		if (letters.equals("@")) {
			return 0;
		} else if (letters.equals("#")) {
			return 2;
		}
		return 1;
	}
}
