/*
 * Lists the sub-categories passed in as a JSON array string under the "list" extra of the hosting
 * activity's intent; it sends no network request. onCreateViewRequestData parses the string into
 * mArray, and the adapter calls back here for the count, the holder setup and the binding, all
 * read from mArray by position. Tapping a row opens DetailActivity in FRAGMENT_DQ mode with that
 * row's id, title, description and picture. Pull-down and last-item callbacks only end the refresh
 * state, because the whole list is already in memory.
 */
package alnetor.example.mozu.fragment.home.item;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DzhListFragment extends TabListFragment implements
        JsonListAdapter.AdapterListener {
    public DzhListFragment() {
        super(false);
    }

    /**
     * Holds the parsed list. It stays null if the string does not parse; the JSONException is then
     * only logged and the list is not built.
     */
    JSONArray mArray;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        String data = getActivity().getIntent().getStringExtra("list");
        try {
            mArray = new JSONArray(data);
            if (loadingContent()){
                // Called only after mArray is set, since getCount and the binding read it.
                paddingListData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    int page = 1;
    JsonListAdapter adapter;

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        // There is nothing to reload, so the pull-down just ends the refresh state.
        refreshOver();

    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        refreshOver();
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // Gets a null bean because every row is bound from mArray through the callbacks, not from
        // adapter data.
        JsonListAdapter adapter = new JsonListAdapter(getActivity(), null, this);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int
            pos, View root, boolean isInitRoot) {
        final JSONObject object = mArray.optJSONObject(pos);
        ImageLoader.createImageLoader(getActivity())
                .displayImage(object.optString
                                ("typePic"),
                        holder.icon, false, true,
                        new ImageLoader.onloadListener() {
                            @Override
                            public boolean onloaded(ImageView imageView,
                                                    Bitmap bitmap) {
                                imageView.setImageBitmap(
                                        bitmap);
                                return true;

                            }
                        });
        holder.title.setText(object.optString("typeSubject"));
        holder.content.setText(object.optString("typeDesc"));
        // Cleared on each bind so the count field never keeps text from an earlier row.
        holder.txt1.setText("");
        root.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DQ);
                        intent.putExtra("title", object.optString("typeSubject"));
                        intent.putExtra("id", object.optString("id"));
                        intent.putExtra("msg", object.optString("typeDesc"));
                        intent.putExtra("typePic", object.optString("typePic"));
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // These ids belong to the item_dzh layout returned by obtainLayoutID.
        holder.icon = (ImageView) root.findViewById(R.id.dzh_icon);
        holder.title = (TextView) root.findViewById(R.id.dzh_title);
        holder.content = (TextView) root.findViewById(R.id.dzh_msg);
        holder.txt1 = (TextView) root.findViewById(R.id.dzh_num);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_dzh;
    }

    @Override
    public int getCount() {
        // The row count is the size of the parsed array.
        return mArray.length();
    }
}
