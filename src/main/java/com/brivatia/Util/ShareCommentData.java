/*
 * Collects comments as maps keyed "Name" and "Content"; each addData call appends one map, keeping
 * insertion order, and isComment starts false.
 */
package com.brivatia.Util;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 動態網址評論Json解析資料類別
 */
public class ShareCommentData {
	public ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();
	public boolean isComment = false;

	public void addData(String Name, String Content) {
		HashMap<String, String> comment = new HashMap<String, String>();
		comment.put("Content", Content);
		comment.put("Name", Name);
		List.add(comment);
	}
	

}
