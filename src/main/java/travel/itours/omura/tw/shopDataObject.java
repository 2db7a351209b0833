/*
 * The static fields are shared by every instance and task, so each list reply replaces what every
 * screen reads.
 */
package travel.itours.omura.tw;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The stamp list of the last list reply: shopList holds the entry ids in order and shopData maps
 * each id to its entry. Each task keeps its own whole reply in jsonObject.
 */
public class shopDataObject {
	static ArrayList<String> shopList = new ArrayList<String>();
	static HashMap<String, JSONObject> shopData = new HashMap<String, JSONObject>();

	/**
	 * Starts with no keys and is replaced only when a reply parses.
	 */
	JSONObject jsonObject = new JSONObject();
}
