/*
 * A plain ImageButton that adds only the public no field.
 */
package travel.itours.omura.tw;

import android.content.Context;
import android.widget.ImageButton;

/**
 * An ImageButton that knows the index of its row in shopDataObject.shopList.
 */
public class MyImageButton extends ImageButton {
	/**
	 * Its creator sets it; it stays 0 until then.
	 */
	public int no;

	public MyImageButton(Context context) {
		super(context);
	}
}
