/*
 * Shows a withdrawal result from the "money" and "type" extras of the starting intent, with a
 * button that finishes the activity with RESULT_OK. The result code is the only thing returned,
 * and it tells the caller that this step is done.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;

import alnetor.example.mozu.R;

/**
 * 提现结果：Tx2Fragment 提交成功后打开（extras "money"、"type" 1微信 0支付宝）。"完成" 返回 RESULT_OK，整条提现流程随之关闭。
 */
public class Tx3Fragment extends LoadingFragment {
    public Tx3Fragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values are read straight from the starting intent; only a type of exactly "0" picks
        // the first label, and any other value, including none, picks the second.
        Intent intent = getActivity().getIntent();
        View root = inflater.inflate(R.layout.fragment_tx3, container, false);
        ((TextView) root.findViewById(R.id.tx3_money)).setText("提现金额：" + intent.getStringExtra("money"));
        ((TextView) root.findViewById(R.id.tx3_type)).setText("0".equals(intent.getStringExtra("type")) ? "提现到支付宝" : "提现到微信");
        root.findViewById(R.id.tx3_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No data intent is attached here, so only the result code reaches the caller.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        return root;
    }
}
