/*
 * Binds the close image, which doubles as the click target for onViewClicked through a debouncing
 * listener, and the two message cards. unbind clears all three fields and the listener; calling it
 * twice throws IllegalStateException because the target is nulled first.
 */
package global.trackster.Activity;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class BluetoothMessageActivity_ViewBinding implements Unbinder {
  private BluetoothMessageActivity target;

  private View imgCloseView;

  public BluetoothMessageActivity_ViewBinding(final BluetoothMessageActivity target, View source) {
    this.target = target;

    View view;
    // One required lookup serves both the imgClose field and the click handler, so a layout
    // without this id fails here.
    view = Utils.findRequiredView(source, R.id.img_close_ble, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close_ble, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // Both cards are required; a missing id throws instead of leaving updateMessageVisibility with
    // a null field.
    target.cardBleMessage = Utils.findRequiredViewAsType(source, R.id.card_ble_message, "field 'cardBleMessage'", CardView.class);
    target.cardInternetMessage = Utils.findRequiredViewAsType(source, R.id.card_internet_message, "field 'cardInternetMessage'", CardView.class);
  }

  @Override
  public void unbind() {
    BluetoothMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.cardBleMessage = null;
    target.cardInternetMessage = null;

    // The listener is cleared so the view no longer holds a reference to the activity.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
  }
}
