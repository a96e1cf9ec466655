/*
 * Binds the write_comment_layout, whose RelativeLayout root holds a CheckBox, two EditTexts, three
 * Buttons, two TextViews and a LinearLayout. inflate builds the view tree from the layout resource
 * and hands it to bind. bind looks up the nine children in a fixed order and throws at the first
 * absent one. Only when all are found does it build an immutable binding whose fields are never
 * null.
 */
package com.jalbeza.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalbeza.bible.R;

/**
 * The EditText and CheckBox fields refer to live widgets, so reading them returns the state at the
 * moment of the call, not at bind time.
 */
public final class WriteCommentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbPublic;

  @NonNull
  public final TextView commentTitle;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final Button noteCancel;

  @NonNull
  public final EditText noteContent;

  @NonNull
  public final Button noteCopy;

  @NonNull
  public final Button noteSave;

  @NonNull
  public final TextView topicTitle;

  @NonNull
  public final LinearLayout topicTitleLayout;

  /**
   * Private so that only bind creates instances, after each argument has passed its null check.
   */
  private WriteCommentLayoutBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox cbPublic,
      @NonNull TextView commentTitle, @NonNull EditText etTitle, @NonNull Button noteCancel,
      @NonNull EditText noteContent, @NonNull Button noteCopy, @NonNull Button noteSave,
      @NonNull TextView topicTitle, @NonNull LinearLayout topicTitleLayout) {
    this.rootView = rootView;
    this.cbPublic = cbPublic;
    this.commentTitle = commentTitle;
    this.etTitle = etTitle;
    this.noteCancel = noteCancel;
    this.noteContent = noteContent;
    this.noteCopy = noteCopy;
    this.noteSave = noteSave;
    this.topicTitle = topicTitle;
    this.topicTitleLayout = topicTitleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout given to bind, which is the object to add to a parent or dialog.
    return rootView;
  }

  @NonNull
  public static WriteCommentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WriteCommentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the attachToParent check below decides whether addView
    // runs; parent, when non-null, still shapes the root's layout params.
    View root = inflater.inflate(R.layout.write_comment_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WriteCommentLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cb_public;
      // The match is cast to CheckBox; a view with this id but another class throws
      // ClassCastException before any later lookup runs.
      CheckBox cbPublic = ViewBindings.findChildViewById(rootView, id);
      if (cbPublic == null) {
        break missingId;
      }

      id = R.id.comment_title;
      TextView commentTitle = ViewBindings.findChildViewById(rootView, id);
      if (commentTitle == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.note_cancel;
      Button noteCancel = ViewBindings.findChildViewById(rootView, id);
      if (noteCancel == null) {
        break missingId;
      }

      id = R.id.note_content;
      EditText noteContent = ViewBindings.findChildViewById(rootView, id);
      if (noteContent == null) {
        break missingId;
      }

      id = R.id.note_copy;
      Button noteCopy = ViewBindings.findChildViewById(rootView, id);
      if (noteCopy == null) {
        break missingId;
      }

      id = R.id.note_save;
      Button noteSave = ViewBindings.findChildViewById(rootView, id);
      if (noteSave == null) {
        break missingId;
      }

      id = R.id.topic_title;
      TextView topicTitle = ViewBindings.findChildViewById(rootView, id);
      if (topicTitle == null) {
        break missingId;
      }

      id = R.id.topic_title_layout;
      LinearLayout topicTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (topicTitleLayout == null) {
        break missingId;
      }

      // Only reached when all nine lookups succeed. The cast requires the root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new WriteCommentLayoutBinding((RelativeLayout) rootView, cbPublic, commentTitle,
          etTitle, noteCancel, noteContent, noteCopy, noteSave, topicTitle, topicTitleLayout);
    }
    // id still holds the lookup that failed; e.g. a missing R.id.note_save yields
    // "com.jalbeza.bible:id/note_save" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
