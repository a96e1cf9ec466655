/*
 * Holds typed references to the three TextViews of the dialog_bottom layout and to its
 * LinearLayout root, so callers reach them without repeated lookups. The inflate overloads build
 * the view tree from the layout resource and pass it to bind. bind looks up each child by id and
 * stops at the first one that is absent. It calls the private constructor only when all three are
 * present. A caller may also call bind directly on a view tree it has already inflated.
 */
package com.jalbeza.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalbeza.bible.R;

public final class DialogBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogBottomCamera;

  @NonNull
  public final TextView dialogBottomCancel;

  @NonNull
  public final TextView dialogBottomPhoto;

  private DialogBottomBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogBottomCamera, @NonNull TextView dialogBottomCancel,
      @NonNull TextView dialogBottomPhoto) {
    this.rootView = rootView;
    this.dialogBottomCamera = dialogBottomCamera;
    this.dialogBottomCancel = dialogBottomCancel;
    this.dialogBottomPhoto = dialogBottomPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received, which for the inflate overloads is the
    // freshly inflated root; adding this object to a parent or window shows the bound views.
    return rootView;
  }

  @NonNull
  public static DialogBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params suited to
    // parent while leaving the attach decision to the next line; with a null parent the root gets
    // no such params.
    View root = inflater.inflate(R.layout.dialog_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.dialog_bottom_camera;
      // The result is cast to the declared type, so a view that has this id but is not a TextView
      // throws ClassCastException instead of reaching the missing-view branch.
      TextView dialogBottomCamera = ViewBindings.findChildViewById(rootView, id);
      if (dialogBottomCamera == null) {
        break missingId;
      }

      id = R.id.dialog_bottom_cancel;
      TextView dialogBottomCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogBottomCancel == null) {
        break missingId;
      }

      id = R.id.dialog_bottom_photo;
      TextView dialogBottomPhoto = ViewBindings.findChildViewById(rootView, id);
      if (dialogBottomPhoto == null) {
        break missingId;
      }

      // Only reached when all three lookups succeed; the cast requires the layout's root to be a
      // LinearLayout and throws ClassCastException otherwise.
      return new DialogBottomBinding((LinearLayout) rootView, dialogBottomCamera,
          dialogBottomCancel, dialogBottomPhoto);
    }
    // The resource name has the form package:type/entry, e.g.
    // "com.jalbeza.bible:id/dialog_bottom_camera".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
