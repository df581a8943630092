// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served. The app
// shipped a modified UIKit whose LivIndex also has a letter listener and setSelect; so does this one.
package com.netease.nim.uikit.common.ui.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * Ties a LetterIndexView to a list: the touched letter is shown big over the list, and the list
 * jumps to it (through the listener when one is set, else through the letter -> position map).
 */
public class LivIndex {
    private final ListView listView;
    private final LetterIndexView letterIndexView;
    private final TextView lblLetterHit;
    private final ImageView imgBackLetter;
    private final Map<String, Integer> indexes;
    private LivIndexListener listener;

    public LivIndex(ListView listView, LetterIndexView letterIndexView, TextView lblLetterHit,
                    ImageView imgBackLetter, Map<String, Integer> indexes) {
        this.listView = listView;
        this.letterIndexView = letterIndexView;
        this.lblLetterHit = lblLetterHit;
        this.imgBackLetter = imgBackLetter;
        this.indexes = indexes;
    }

    public void setLivIndexListener(LivIndexListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls to an adapter position (the list's header rows come before it).
     */
    public void setSelect(int position) {
        listView.setSelection(listView.getHeaderViewsCount() + position);
    }

    public void show() {
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                lblLetterHit.setText(letter);
                lblLetterHit.setVisibility(View.VISIBLE);
                imgBackLetter.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.livListener(letter);
                else if (indexes.containsKey(letter))
                    setSelect(indexes.get(letter));
            }

            @Override
            public void onCancel() {
                lblLetterHit.setVisibility(View.INVISIBLE);
                imgBackLetter.setVisibility(View.INVISIBLE);
            }
        });
        letterIndexView.setVisibility(View.VISIBLE);
    }

    public interface LivIndexListener {
        void livListener(String letter);
    }
}
