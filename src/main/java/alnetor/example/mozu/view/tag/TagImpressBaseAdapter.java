/*
 * Binds each element of a JSON array to a button, labelled with the element's "titleDesc" string
 * and styled with one of five background and text-color pairs. getView inflates a tag layout only
 * when no recycled view is supplied and caches the button in a ViewHolder stored on the view's
 * tag. The style is picked again on every bind, so a position's colors can change when it scrolls
 * back into view.
 */
package alnetor.example.mozu.view.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import alnetor.example.mozu.R;

import org.json.JSONArray;

public class TagImpressBaseAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray array;

	public TagImpressBaseAdapter(Context c, JSONArray array) {
		mContext = c;
		this.array = array;
	}

	public int getCount() {
		// Each element is read as a JSON object in getView.
		return array.length();
	}

	public String getItem(int position) {
		return "";
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled views skip inflation and lookup and reuse the holder attached through setTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tagview, null);
			holder = new ViewHolder();
			holder.tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// optString yields an empty string when "titleDesc" is absent.
		String text = array.optJSONObject(position).optString("titleDesc");
		holder.tagBtn.setText(text);
		holder.tagBtn.setTextColor(mContext.getResources().getColor(
				R.color.white));
		// Give each tag one of five random background and text color styles
		int r = (int) (Math.random() * 5);

		switch (r) {

		case 0:
			holder.tagBtn.setBackgroundResource(R.drawable.random1);
			holder.tagBtn.setTextColor(mContext.getResources().getColor(
					R.color.color_r1));
			break;
		case 1:
			holder.tagBtn.setBackgroundResource(R.drawable.random2);
			holder.tagBtn.setTextColor(mContext.getResources().getColor(
					R.color.color_r2));
			break;
		case 2:
			holder.tagBtn.setBackgroundResource(R.drawable.random3);
			holder.tagBtn.setTextColor(mContext.getResources().getColor(
					R.color.color_r3));
			break;
		case 3:
			holder.tagBtn.setBackgroundResource(R.drawable.random4);
			holder.tagBtn.setTextColor(mContext.getResources().getColor(
					R.color.color_r4));
			break;
		case 4:
			holder.tagBtn.setBackgroundResource(R.drawable.random5);
			holder.tagBtn.setTextColor(mContext.getResources().getColor(
					R.color.color_r5));
			break;

		default:
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		Button tagBtn;
	}
}
