/*
 * Builds one tappable row per rental offer from the JSON array in the host activity's "data"
 * extra, showing each offer's letPrice per hour and its letType. Tapping a row opens
 * DetailActivity on the order-entry fragment, passing that offer's letId, unit and letType, and
 * passing this screen's "id" extra on as toMemberId.
 */
package alnetor.example.mozu.fragment.home.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************
 * 该类主要用于  租   界面
 *
 */
public class ZuFragment extends LoadingFragment {

    public ZuFragment() {
        super(true);
    }

    String id;
    String data;
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zu, container,
                false);
        // Not used for display here; it is only forwarded as toMemberId from every row's click.
        id=getActivity().getIntent().getStringExtra("id");
        LinearLayout layout= (LinearLayout) view.findViewById(R.id.zu_layout);
        data=getActivity().getIntent().getStringExtra("data");
        try {
            JSONArray array=new JSONArray(data);
            for(int i=0;i<array.length();i++) {
                // Final so the click listener below can still read this element's fields when the
                // row is tapped later.
                final JSONObject object=array.optJSONObject(i);
                // Inflated without a parent, so layout_ attributes on the row's root are dropped
                // and addView gives it the LinearLayout's default params.
                View lay= LayoutInflater.from(getActivity()).inflate(R.layout.zu_layout,null);
                TextView title= (TextView) lay.findViewById(R.id.title_txt);

                TextView content= (TextView) lay.findViewById(R.id.title_content);
                // For example, a letPrice of "30" shows "30/小时"; optString gives "" for a missing
                // key, so only "/小时" would show.
                title.setText(object.optString("letPrice") +"/小时");
                content.setText(object.optString("letType"));
                lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index",DetailActivity.FRAGMENT_ZU_MAIN);
                        intent.putExtra("title","订单内容");
                        // ZuMainFragment reads this "id" extra and later sends it as letInfoId.
                        intent.putExtra("id",object.optString("letId"));
                        intent.putExtra("unit",object.optString("unit"));
                        intent.putExtra("msg",object.optString("letType"));
                        intent.putExtra("toMemberId",id);
                        startActivity(intent);
                    }
                });
                layout.addView(lay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
}
