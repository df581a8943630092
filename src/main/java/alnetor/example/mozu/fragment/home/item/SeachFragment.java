/*
 * Builds a search-condition screen where three buttons pick one of three sex options and three
 * rows each open a picker dialog whose chosen text is shown in that row. A top-bar 完成 action
 * closes the host activity. The choices live only in the on-screen text views and in the button
 * styles set by setStatus, and this code keeps no separate state for them.
 */
package alnetor.example.mozu.fragment.home.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.dialog.SeachDialog;
import alnetor.example.mozu.dialog.SelectDialog;

public class SeachFragment extends LoadingFragment  {


    public SeachFragment() {
        super(true);
    }

    /**
     * Sets the top-bar action, inflates the layout and wires the buttons and rows. The button
     * fields are assigned here, so setStatus works only after this has run.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });


        View root = inflater.inflate(R.layout.fragment_seach, container, false);


        // Kept as fields because setStatus restyles all three buttons from any one button's click.
        sex1 = (Button) root.findViewById(R.id.seach_sex1);
        sex2 = (Button) root.findViewById(R.id.seach_sex2);
        sex3 = (Button) root.findViewById(R.id.seach_sex3);

        // Each button passes its own number, 1 to 3, to setStatus.
        sex1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatus(1);
            }
        });
        sex2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatus(2);
            }
        });
        sex3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatus(3);
            }
        });

        // Final locals so the dialog callbacks below can write the picked text into them.
        final TextView txt1 = (TextView) root.findViewById(R.id.seach_txt1);
        final TextView txt2 = (TextView) root.findViewById(R.id.seach_txt2);
        final TextView txt3 = (TextView) root.findViewById(R.id.seach_txt3);


        root.findViewById(R.id.seach_item1).setOnClickListener(new View.OnClickListener()

       {
           @Override
           public void onClick (View view){
        // The first row uses SelectDialog and the other two use SeachDialog. Each selection
        // replaces that row's text with the chosen string, and pos is not used.
        SelectDialog dialog = new SelectDialog(getActivity(), null);
        dialog.setDialogCallback(new SelectDialog.Dialogcallback() {
            @Override
            public void onSelected(int pos, String str) {
                txt1.setText(str);
            }

        });
        dialog.show();


    }
});


        root.findViewById(R.id.seach_item2).setOnClickListener(new View.OnClickListener()

        {
@Override
public void onClick (View view){
        SeachDialog dialog = new SeachDialog(getActivity(), null);
        dialog.setDialogCallback(new SeachDialog.Dialogcallback() {
@Override
public void onSelected(int pos, String str) {
        txt2.setText(str);
        }

        });
        dialog.show();

        }
        });


        root.findViewById(R.id.seach_item3).setOnClickListener(new View.OnClickListener()

        {
@Override
public void onClick (View view){
        SeachDialog dialog = new SeachDialog(getActivity(), null);
        dialog.setDialogCallback(new SeachDialog.Dialogcallback() {
@Override
public void onSelected(int pos, String str) {
        txt3.setText(str);
        }

        });
        dialog.show();

        }
        });

        return root;
        }


/**
 * Highlights the chosen button with white text on layout_them_bg and gives the other two
 * theme-colour text on layout_them. Values other than 1 to 3 change nothing.
 */
private void setStatus(int status){
        if(status==1){
        sex1.setTextColor(getResources().getColor(R.color.white));
        sex1.setBackgroundResource(R.drawable.layout_them_bg);
        sex2.setTextColor(getResources().getColor(R.color.theme_color));
        sex2.setBackgroundResource(R.drawable.layout_them);
        sex3.setTextColor(getResources().getColor(R.color.theme_color));
        sex3.setBackgroundResource(R.drawable.layout_them);
        }
        if(status==2){
        sex2.setTextColor(getResources().getColor(R.color.white));
        sex2.setBackgroundResource(R.drawable.layout_them_bg);
        sex1.setTextColor(getResources().getColor(R.color.theme_color));
        sex1.setBackgroundResource(R.drawable.layout_them);
        sex3.setTextColor(getResources().getColor(R.color.theme_color));
        sex3.setBackgroundResource(R.drawable.layout_them);
        }
        if(status==3){
        sex1.setTextColor(getResources().getColor(R.color.theme_color));
        sex1.setBackgroundResource(R.drawable.layout_them);
        sex2.setTextColor(getResources().getColor(R.color.theme_color));
        sex2.setBackgroundResource(R.drawable.layout_them);
        sex3.setTextColor(getResources().getColor(R.color.white));
        sex3.setBackgroundResource(R.drawable.layout_them_bg);
        }
        }

        /**
         * Assigned in onLoadingCreateView and null before it runs.
         */
        Button sex1;
        Button sex2;
        Button sex3;

}
