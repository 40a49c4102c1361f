/*
 * Wires the dialog layout into its binding. mapBindings gathers the root and the two pickers into
 * a three-slot array, guided by the ids in sViewsWithIds, and the private constructor passes the
 * pickers to the parent. The dirty flag still runs through the invalidate, pending and execute
 * cycle, though no expression is bound.
 */
package br.com.renlavio.ponto.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.databinding.DataBindingComponent;

import br.com.renlavio.ponto.R;

/**
 * Binding of dialog_month_year_picker, found by DataBinderMapperImpl from the root's tag
 * "layout/dialog_month_year_picker_0"; the layout binds no variable, so there is nothing to execute.
 */
public class DialogMonthYearPickerBindingImpl extends DialogMonthYearPickerBinding {
  /**
   * Maps each picker id to its slot in the bindings array. Slot 0 is the root LinearLayout, which
   * the constructor reads from bindings[0].
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.picker_mes, 1);
    sViewsWithIds.put(R.id.picker_ano, 2);
  }

  /**
   * -1 sets every bit, so a new binding reports pending work until executeBindings clears it.
   */
  private long mDirtyFlags = -1;

  public DialogMonthYearPickerBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private DialogMonthYearPickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (NumberPicker) bindings[1], (NumberPicker) bindings[2]);
    ((LinearLayout) bindings[0]).setTag(null);
    // Stores this binding on the root view, so the binding can later be found from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only dirty bit; requestRebind then schedules executeBindings.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The layout declares no variable, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Only clears the flag, since there are no expressions to apply.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
