/*
 * Renders a gift message in a chat session: the base holder inflates the layout named by
 * getContentResId, inflateContentView looks up the name and image views once, and bindContentView
 * fills them for each message. The text depends on whether the logged-in account sent the message,
 * and tapping the detail area opens the gift record screen.
 */
package alnetor.example.mozu.session.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.config.preference.Preferences;
import alnetor.example.mozu.session.extension.GiftAttachment;

/**
 * Gift消息
 */
public class MsgViewHolderGift extends MsgViewHolderBase {

  protected TextView notificationTextView;
  protected ImageView imageView;
 @Override
  protected int rightBackground() {
      return R.drawable.min_message_right_white_bg;
  }
  @Override
  protected int getContentResId() {
    return R.layout.nim_message_item_gift;
  }
  @Override
  protected void inflateContentView() {
    notificationTextView = (TextView) view.findViewById(R.id.message_gift_name);
    imageView = (ImageView) view.findViewById(R.id.message_gift_image);
    // Opens DetailActivity on the gift-record fragment with the title "记录", started from the view
    // holder's context.
    view.findViewById(R.id.message_gift_detail).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYGIFTRECORD);
        intent.putExtra("title", "记录");
        context.startActivity(intent);
      }
    });
  }
  @Override
  protected void bindContentView() {
    String myAccount = Preferences.getUserAccount();
    GiftAttachment attachment = (GiftAttachment) message.getAttachment();
    // The sender decides the wording: if the stored user account equals the sender, the text says
    // you gave the other side the named gift; otherwise it says the other side gave it to you.
    if(myAccount.equals(message.getFromAccount())){
      notificationTextView.setText("你送给对方一个“"+attachment.getGiftName()+"”");
    }else {
      notificationTextView.setText("对方送给你一个“"+attachment.getGiftName()+"”");
    }
    // The gift image URL goes into imageView, with the gift icon resource passed as the default
    // image.
    ImageLoader.createImageLoader(context).displayImage(attachment.getGiftImg(),imageView,R.mipmap.nim_message_plus_gift_pressed);
  }
}
