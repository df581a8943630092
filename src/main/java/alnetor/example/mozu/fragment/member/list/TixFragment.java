/*
 * Handles the first step of a withdrawal. It shows the amount from the launching intent's money
 * extra and lets the user pick a target with a radio group. It then forwards money, type and the
 * ids extra to DetailActivity's second withdrawal fragment and waits for a result. When that
 * returns RESULT_OK, this fragment passes RESULT_OK to its own activity and finishes it, so a
 * completed withdrawal closes this screen too.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

public class TixFragment extends LoadingFragment
{
    String money;
    /**
     * Defaults to "1" so the button works even if the radio group is never touched; the only other
     * value is "0".
     */
    String type = "1";//1微信 0支付宝
    public TixFragment()
    {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        money = getActivity().getIntent().getStringExtra("money");

        View root = inflater.inflate(R.layout.fragment_tix, container, false);

        TextView textView = (TextView)root.findViewById(R.id.tx_txt);
        textView.setText("提现：" + money);


        RadioGroup group = (RadioGroup)root.findViewById(R.id.tx_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any checked id other than tx_radio1 maps to "0", for example the second radio
                // button.
                if(checkedId == R.id.tx_radio1)
                {
                    type = "1";
                }
                else
                {
                    type = "0";
                }
            }
        });

        root.findViewById(R.id.tx_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_TX2);
                // The title depends on type: "0" gets the Alipay title, and any other value gets
                // the WeChat title.
                if(type.equals("0"))
                    intent.putExtra("title", "提现到支付宝");
                else
                    intent.putExtra("title", "提现到微信");
                intent.putExtra("money", money);
                intent.putExtra("type", type);
                // ids is copied unchanged from this activity's own intent; this fragment never
                // reads it otherwise.
                intent.putExtra("ids", getActivity().getIntent().getStringExtra("ids"));
                startActivityForResult(intent, 1);
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a back press in the next screen, leaves this screen open.
        if(resultCode == Activity.RESULT_OK)
        {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        Log.e("hh", "xxx");
    }
}
