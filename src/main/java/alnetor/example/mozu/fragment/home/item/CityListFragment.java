/*
 * Builds a full-screen city picker. The list starts with two header rows, "全国" and the current
 * city in red, followed by the names from R.array.city_list, each tagged with its pinyin initial
 * and sorted by PinyinComparator. A side letter index jumps to the first city of a letter. Any tap
 * finishes the hosting activity with RESULT_OK and a "city" extra, so the caller has to start it
 * for a result.
 */
package alnetor.example.mozu.fragment.home.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import alnetor.example.mozu.R;
import alnetor.example.mozu.city.CharacterParser;
import alnetor.example.mozu.city.PinyinComparator;
import alnetor.example.mozu.city.SortAdapter;
import alnetor.example.mozu.city.SortModel;
import alnetor.example.mozu.global.MyGlobal;

/**
 * 城市选择（全屏版的 CityPop）：R.array.city_list 按拼音首字母排序，带字母索引。
 * The choice comes back as RESULT_OK with the extra "city": "全国", "" for the current-city row
 * (keep the current selection), or a city name.
 */
public class CityListFragment extends LoadingFragment {
    private SortAdapter adapter;
    private LivIndex livIndex;

    public CityListFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_city_list, container, false);
        ListView sortListView = (ListView) v.findViewById(R.id.city_list_view);

        TextView textView = new TextView(getActivity());
        textView.setPadding(10, 10, 10, 10);
        textView.setBackgroundResource(R.color.white);
        textView.setText("全国");
        sortListView.addHeaderView(textView);

        // An empty MyGlobal.city, for example before any location fix, is shown as 全国; tapping
        // this row still returns "".
        String currentCity = StringUtil.isEmpty(MyGlobal.city) ? "全国" : MyGlobal.city;
        TextView textView1 = new TextView(getActivity());
        textView1.setPadding(10, 10, 10, 10);
        textView1.setBackgroundResource(R.color.white);
        textView1.setText(currentCity + "(当前选择城市)");
        textView1.setTextColor(getResources().getColor(R.color.red1));
        // Both headers are added before setAdapter and shift every adapter position by two, which
        // the click handler undoes.
        sortListView.addHeaderView(textView1);

        List<SortModel> cityList = filledData(getResources().getStringArray(R.array.city_list));
        // Sorting before the adapter sees the list is what lets SortAdapter show exactly one
        // header per letter.
        Collections.sort(cityList, new PinyinComparator());
        adapter = new SortAdapter(getActivity(), cityList);
        sortListView.setAdapter(adapter);
        // Example: a tap on list row 5 reads adapter item 3, which is the fourth city after
        // sorting.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // rows 0 and 1 are the two headers
                if (i == 0)
                    back("全国");
                else if (i == 1)
                    back("");
                else
                    back(((SortModel) adapter.getItem(i - 2)).getName());
            }
        });

        TextView mTvHitLetter = (TextView) v.findViewById(R.id.tv_hit_letter);
        LetterIndexView mLiv = (LetterIndexView) v.findViewById(R.id.liv_index);
        mLiv.setLetters(getResources().getStringArray(R.array.letter_list2));
        ImageView mImgBackLetter = (ImageView) v.findViewById(R.id.img_hit_letter);
        livIndex = new LivIndex(sortListView, mLiv, mTvHitLetter, mImgBackLetter, new HashMap<String, Integer>());
        livIndex.setLivIndexListener(new LivIndex.LivIndexListener() {
            @Override
            public void livListener(String letter) {
                // A letter that no city starts with gives -1, and the list is left where it is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    livIndex.setSelect(position);
                }
            }
        });
        livIndex.show();
        return v;
    }

    /**
     * Sets the result and finishes in one step, so every tap closes the picker; the caller reads
     * the "city" extra.
     */
    private void back(String city) {
        Intent intent = new Intent();
        intent.putExtra("city", city);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * 每个城市名配上拼音首字母（A-Z，否则 "#"）。
     */
    private List<SortModel> filledData(String[] cityNames) {
        CharacterParser characterParser = CharacterParser.getInstance();
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < cityNames.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(cityNames[i]);
            // Keeps only the first letter of the full pinyin, uppercased: "北京" gives "beijing" and
            // so "B". A name starting with a digit or symbol fails the [A-Z] test and goes to "#".
            // An empty name makes substring throw.
            String sortString = characterParser.getSpelling(cityNames[i]).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString);
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }
}
