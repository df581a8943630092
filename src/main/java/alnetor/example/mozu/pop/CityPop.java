/*
 * Builds a full-screen city picker popup: a ListView with two fixed header rows followed by the
 * cities from R.array.city_list, each tagged with its pinyin initial and sorted by
 * PinyinComparator before it reaches SortAdapter. A letter index bar beside the list moves the
 * selection to a tapped letter. Every choice dismisses the popup first and then, if a listener was
 * given, reports a name through CitypopListener. Tapping the surrounding layout only dismisses.
 */
package alnetor.example.mozu.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.StringUtil;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.city.CharacterParser;
import alnetor.example.mozu.city.PinyinComparator;
import alnetor.example.mozu.city.SortAdapter;
import alnetor.example.mozu.city.SortModel;

public class CityPop extends BasePopWindow {
    /**
     * May be null; each report site checks it first, so without a listener the popup still opens
     * and dismisses but reports nothing.
     */
    CitypopListener listener;
    Context mContext;

    /**
     * The order of steps matters: sortListView is looked up first, and both headers are added
     * before initViews sets the adapter, because ListView on older Android versions refuses header
     * views added after setAdapter.
     */
    public CityPop(Activity context, final String city, final CitypopListener listener) {
        super(context);
        this.listener = listener;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_city_list, null);

        sortListView = (ListView) v.findViewById(R.id.city_list_view);

        TextView textView = new TextView(context);
        textView.setPadding(10, 10, 10, 10);
        textView.setBackgroundResource(R.color.white);
        textView.setText("全国");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CityPop.this.dismiss();
                if (listener != null) {
                    listener.cityListener("全国");
                }
            }
        });
        sortListView.addHeaderView(textView);

        // When StringUtil.isEmpty reports the city as empty, the row falls back to "全国" and reads
        // "全国(当前选择城市)" instead of starting with the suffix alone.
        String currentCity = StringUtil.isEmpty(city) ? "全国" : city;
        TextView textView1 = new TextView(context);
        textView1.setPadding(10, 10, 10, 10);
        textView1.setBackgroundResource(R.color.white);
        textView1.setText(currentCity + "(当前选择城市)");
        textView1.setTextColor(mContext.getResources().getColor(R.color.red1));
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CityPop.this.dismiss();
                if (listener != null) {
                    // This reports an empty string, not currentCity, so listeners must treat "" as "keep
                    // the current selection".
                    listener.cityListener("");
                }
            }
        });
        sortListView.addHeaderView(textView1);


        // Runs only after both headers exist and mContext is set, since initViews reads resources
        // through mContext and binds the adapter to sortListView.
        initViews();

        TextView mTvHitLetter = (TextView) v.findViewById(R.id.tv_hit_letter);
        LetterIndexView mLiv = (LetterIndexView) v.findViewById(R.id.liv_index);

        mLiv.setLetters(context.getResources().getStringArray(R.array.letter_list2));
        ImageView mImgBackLetter = (ImageView) v.findViewById(R.id.img_hit_letter);

        Map<String, Integer> mapABC = new HashMap<>();
        // mapABC starts empty. livIndex is stored in a field because the listener below reads it
        // at callback time, after construction has finished.
        livIndex = new LivIndex(sortListView, mLiv, mTvHitLetter, mImgBackLetter, mapABC);
        livIndex.setLivIndexListener(new LivIndex.LivIndexListener() {
            @Override
            public void livListener(String letter) {
                // The position comes from SortAdapter's section lookup on the first character of
                // the tapped letter; a result of -1 is treated as no matching city and leaves the
                // list where it is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    livIndex.setSelect(position);
                }
            }
        });
        livIndex.show();

        // Tapping the outer layout closes the popup without calling the listener, so no selection
        // is reported in that case.
        v.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityPop.this.dismiss();
            }
        });

        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);


    }

    private CharacterParser characterParser;
    /**
     * City models in sorted order; because of the two header rows, list position p maps to index p
     * - 2 in this list and in the adapter.
     */
    private List<SortModel> sourceDataList;

    private PinyinComparator pinyinComparator;
    private SortAdapter adapter;
    private ListView sortListView;
    private LivIndex livIndex;

    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sourceDataList = filledData(mContext.getResources().getStringArray(R.array.city_list));

        // Sorting happens in place before the adapter is built, so SortAdapter receives the list
        // already in PinyinComparator order.
        Collections.sort(sourceDataList, pinyinComparator);
        //实例化ListView的适配器
        adapter = new SortAdapter(mContext, sourceDataList);
        sortListView.setAdapter(adapter);//绑定adapter

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CityPop.this.dismiss();
                // the first two rows are header views
                if (listener != null && i > 1) {
                    listener.cityListener(((SortModel) adapter.getItem(i - 2)).getName());
                }
            }
        });
    }

    /**
     * Each name is tagged with the upper-cased first letter of its pinyin, or "#" when that letter
     * is not A-Z. For example, pinyin "beijing" gives "B". getSpelling must return at least one
     * character for every name.
     */
    private List<SortModel> filledData(String[] cityNames) {
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < cityNames.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(cityNames[i]);
            //获取该地区拼音
            String pinyin = characterParser.getSpelling(cityNames[i]);
            //拼音的首字母变为大写
            String sortString = pinyin.substring(0, 1).toUpperCase();

            //正则表达式，判断拼音首字母是否是A-Z
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");//将名称以其他名称等开头的首字母为#
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * Receives the chosen name: "全国" from the first header, an empty string from the current-city
     * row, or a city name from the sorted list.
     */
    public interface CitypopListener {
        public void cityListener(String cityName);
    }
}
