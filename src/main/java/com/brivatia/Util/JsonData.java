/*
 * Holds one entry's text fields, each starting as a single space, plus a list of ShareCommentData.
 */
package com.brivatia.Util;

import java.util.ArrayList;

/*
 * 動態評論Json解析資料類別
 */
public class JsonData {
	public String URL= " ";
	public String Img=" ";
	public String Name=" ";
	public String Time=" ";
	public String Content=" ";
	public ArrayList<ShareCommentData> CommentList = new ArrayList<ShareCommentData>();

}
