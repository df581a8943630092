/*
 * Inflates the app chat layout through LoadingFragment's view hook, and after the parent's
 * data-request step it calls loadingContent() without acting on its result.
 */
package alnetor.example.mozu.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.mainlibrary.fragment.LoadingFragment;

import alnetor.example.mozu.R;

public class AppChatFragment extends LoadingFragment
{
    String sessionId ;
    public AppChatFragment(){
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Passing false for attachToRoot returns the inflated layout itself and leaves adding it
        // to container to the fragment system.
        return inflater.inflate(R.layout.fragment_app_chat, container, false);
    }

    @Override
    protected void onCreateViewRequestData()
    {
        super.onCreateViewRequestData();

        if (loadingContent()){
        }
    }

    private void send(){
    }
}
