package com.torreren.util;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the portal's replies, {@code <result><code>100</code>...</result>}, with XmlPullParser.
 */
public class PullParseService {

	/** The reply's elements, by name, with their text: code and customerCollectionId. */
	public static Map<String, String> getScDatas(String xml) throws Exception {
		return getWeiboDatas(xml);
	}

	/** Every element that holds text, by name; a later element of the same name wins. */
	public static Map<String, String> getWeiboDatas(String xml) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String name = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				name = parser.getName();
			} else if (event == XmlPullParser.TEXT && name != null) {
				map.put(name, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				name = null;
			}
		}
		return map;
	}

	/** Program_list's entries in order, each with its name and url. */
	public static List<Map<String, String>> getProgramList(String xml) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "program".equals(parser.getName())) {
				list.add(new HashMap<String, String>());
			} else if (event == XmlPullParser.START_TAG && !list.isEmpty()
					&& ("name".equals(parser.getName()) || "url".equals(parser.getName()))) {
				list.get(list.size() - 1).put(parser.getName(), parser.nextText().trim());
			}
		}
		return list;
	}
}
