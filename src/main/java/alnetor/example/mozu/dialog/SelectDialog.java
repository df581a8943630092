package alnetor.example.mozu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import alnetor.example.mozu.R;
import alnetor.example.mozu.adapter.DListAdapter;

public class SelectDialog {

    Context context;
    Dialog dialog;
    Dialogcallback dialogcallback;

    public SelectDialog(Context con, String unit) {
        context = con;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_select);
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_list);
        final DListAdapter adapter = new DListAdapter(con, unit);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dialog.dismiss();
                if (dialogcallback != null) {
                    dialogcallback.onSelected(position, adapter.getItem(position).toString());
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }



    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }

    public interface Dialogcallback {
        void onSelected(int pos, String value);
    }
}
