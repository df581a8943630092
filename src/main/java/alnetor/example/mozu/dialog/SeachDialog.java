package alnetor.example.mozu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.utils.json.JsonBaseBean;

import alnetor.example.mozu.R;

public class SeachDialog implements JsonListAdapter.AdapterListener {

    Context context;
    Dialog dialog;
    Dialogcallback dialogcallback;

    public SeachDialog(Context con, String[] list) {
        context = con;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_select);
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_list);
        JsonListAdapter adapter = new JsonListAdapter(con, null, this);
        listView.setAdapter(adapter);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder,
                                  final JsonBaseBean jsonBean,
                                  final int pos, View root, boolean isInitRoot) {

        holder.title.setText("165----");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (dialogcallback != null) {
                    dialogcallback.onSelected(pos, "165----");
                }
            }
        });

    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title = (TextView) root.findViewById(R.id.list_item_txt);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.dialo_list_item;
    }

    @Override
    public int getCount() {
        return 5;
    }

    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }

    public interface Dialogcallback {
        void onSelected(int pos, String value);
    }
}
