/*
 * Handles the second step of a withdrawal. It reads type, money and ids from the launching intent
 * and collects a real name and an account number. It posts these with the member id as one JSON
 * string under the form key json. When the server returns ret 0, it opens the third withdrawal
 * fragment for a result. Whatever that fragment returns, onActivityResult sets RESULT_OK and
 * finishes, which TixFragment then treats as success and closes itself.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tx2Fragment extends LoadingFragment
{
    public Tx2Fragment()
    {
        super(true);
    }

    /**
     * These three values are set once in onLoadingCreateView and reused by submit() and its
     * response callback.
     */
    String money;
    String type;
    String ids;
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intent intent = getActivity().getIntent();
        type = intent.getStringExtra("type");
        money = intent.getStringExtra("money");
        ids = intent.getStringExtra("ids");
        View root = inflater.inflate(R.layout.fragment_tx2, container, false);

        final EditText nameEdit = (EditText)root.findViewById(R.id.edit_name);
        final EditText accountEdit = (EditText)root.findViewById(R.id.edit_account);
        Button button = (Button)root.findViewById(R.id.tx_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both inputs are trimmed, so text made only of spaces counts as empty and fails
                // the check below.
                String name = nameEdit.getText().toString().trim();
                String account = accountEdit.getText().toString().trim();
                if(StringUtil.isEmpty(name) || StringUtil.isEmpty(account))
                {
                    ToastUtil.toast2_bottom(getActivity(), "请输入完整信息!");
                }
                else
                {
                    submit(name, account);
                }
            }
        });


        return root;
    }

    private void submit(String name, String account)
    {
        // Starts from a JSON object the library prefills with the member id; the withdrawal fields
        // are then added to it.
        JSONObject jsonObject = RequestObject.getJsonMapMemberId(getActivity());
        // All values are strings. With org.json, a null value such as a missing ids extra removes
        // the key instead of sending null.
        try
        {
            jsonObject.put("giftLogIds", ids);
            jsonObject.put("balance", money);
            jsonObject.put("type", type);
            jsonObject.put("realName", name);
            jsonObject.put("account", account);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<String, String>();
        // The whole payload reaches the server as a single form field named json.
        map.put("json", jsonObject.toString());
        RequestObject requestObject = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/withdraw/doWithDraw", map);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                // The server's message is shown whether or not the request succeeded.
                ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
                // Only ret 0 moves on to the next step; any other value just leaves the toast and
                // keeps this screen open.
                if(jsonBaseBean.getRet() == 0)
                {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_TX3);
                    intent.putExtra("title", "提现");
                    intent.putExtra("money", money);
                    intent.putExtra("type", type);
                    // The third fragment gets money and type but not ids.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so any return from the third fragment,
        // including back, ends this flow as RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }


}
