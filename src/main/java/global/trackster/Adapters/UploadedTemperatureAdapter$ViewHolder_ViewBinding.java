/*
 * Fills the date and temperature text fields of an UploadedTemperatureAdapter.ViewHolder from one
 * row view and nulls them on unbind. Each lookup uses Utils.findRequiredViewAsType, which throws
 * when an id is missing or the view has another type. A second unbind throws once target is
 * cleared.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import global.trackster.R;

public class UploadedTemperatureAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UploadedTemperatureAdapter.ViewHolder target;

  public UploadedTemperatureAdapter$ViewHolder_ViewBinding(UploadedTemperatureAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
    target.txtTemp = Utils.findRequiredViewAsType(source, R.id.txtTemp, "field 'txtTemp'", TextView.class);
  }

  @Override
  public void unbind() {
    UploadedTemperatureAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDate = null;
    target.txtTemp = null;
  }
}
