package alnetor.example.mozu.avchat.widgets;

import android.view.View;

public interface ToggleListener {
    public void toggleOff(View v);
    public void toggleOn(View v);
    public void toggleDisable(View v);
}
