/*
 * Binds the item_topic_recy layout, whose LinearLayout root contains an AudioView, a CardView,
 * three ImageButtons, two inner LinearLayouts, an ImageView and six TextViews. bind resolves all
 * fourteen children in a fixed order and passes them to the private constructor. The constructor
 * stores them in final public fields, so every field of a built binding is non-null and never
 * reassigned. inflate creates the view tree from the layout resource and delegates to bind. bind
 * can also wrap a tree that was inflated elsewhere.
 */
package com.jalbeza.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalbeza.audio.AudioView;
import com.jalbeza.bible.R;

/**
 * Instances are immutable snapshots of the views found at bind time; if a view is later removed or
 * replaced in the hierarchy, the field still points at the old object.
 */
public final class ItemTopicRecyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AudioView audioPlayerView;

  @NonNull
  public final CardView cardviewAvatar;

  @NonNull
  public final ImageButton commentItemMore;

  @NonNull
  public final LinearLayout commentsLayout;

  @NonNull
  public final ImageButton ibComment;

  @NonNull
  public final ImageButton ibThumbUp;

  @NonNull
  public final ImageView itemTopicRecyIvPic;

  @NonNull
  public final TextView itemTopicRecyTvContent;

  @NonNull
  public final TextView itemTopicRecyTvName;

  @NonNull
  public final TextView itemTopicRecyTvTime;

  @NonNull
  public final TextView itemTopicRecyTvTitle;

  @NonNull
  public final LinearLayout thumbUpLayout;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvThumbUp;

  /**
   * Private so that bind is the only way to build a binding, which guarantees that every argument
   * has already been checked for null.
   */
  private ItemTopicRecyBinding(@NonNull LinearLayout rootView,
      @NonNull AudioView audioPlayerView, @NonNull CardView cardviewAvatar,
      @NonNull ImageButton commentItemMore, @NonNull LinearLayout commentsLayout,
      @NonNull ImageButton ibComment, @NonNull ImageButton ibThumbUp,
      @NonNull ImageView itemTopicRecyIvPic, @NonNull TextView itemTopicRecyTvContent,
      @NonNull TextView itemTopicRecyTvName, @NonNull TextView itemTopicRecyTvTime,
      @NonNull TextView itemTopicRecyTvTitle, @NonNull LinearLayout thumbUpLayout,
      @NonNull TextView tvComment, @NonNull TextView tvThumbUp) {
    this.rootView = rootView;
    this.audioPlayerView = audioPlayerView;
    this.cardviewAvatar = cardviewAvatar;
    this.commentItemMore = commentItemMore;
    this.commentsLayout = commentsLayout;
    this.ibComment = ibComment;
    this.ibThumbUp = ibThumbUp;
    this.itemTopicRecyIvPic = itemTopicRecyIvPic;
    this.itemTopicRecyTvContent = itemTopicRecyTvContent;
    this.itemTopicRecyTvName = itemTopicRecyTvName;
    this.itemTopicRecyTvTime = itemTopicRecyTvTime;
    this.itemTopicRecyTvTitle = itemTopicRecyTvTitle;
    this.thumbUpLayout = thumbUpLayout;
    this.tvComment = tvComment;
    this.tvThumbUp = tvThumbUp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that was handed to bind; callers use it, for example, as the
    // item view to attach or display.
    return rootView;
  }

  @NonNull
  public static ItemTopicRecyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root has no parent and no parent-derived
    // layout params; the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTopicRecyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching, if asked, happens on the next lines, so layout
    // params come from parent while the tree is still unattached when the inflater returns.
    View root = inflater.inflate(R.layout.item_topic_recy, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; the one-argument overload always passes false, so
      // it never reaches this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTopicRecyBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.audio_player_view;
      // Each lookup searches only the tree below rootView and casts the match to the variable's
      // type; a view with the right id but the wrong class throws ClassCastException, not the
      // NullPointerException below.
      AudioView audioPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerView == null) {
        break missingId;
      }

      id = R.id.cardview_avatar;
      CardView cardviewAvatar = ViewBindings.findChildViewById(rootView, id);
      if (cardviewAvatar == null) {
        break missingId;
      }

      id = R.id.comment_item_more;
      ImageButton commentItemMore = ViewBindings.findChildViewById(rootView, id);
      if (commentItemMore == null) {
        break missingId;
      }

      id = R.id.comments_layout;
      LinearLayout commentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentsLayout == null) {
        break missingId;
      }

      id = R.id.ib_comment;
      ImageButton ibComment = ViewBindings.findChildViewById(rootView, id);
      if (ibComment == null) {
        break missingId;
      }

      id = R.id.ib_thumb_up;
      ImageButton ibThumbUp = ViewBindings.findChildViewById(rootView, id);
      if (ibThumbUp == null) {
        break missingId;
      }

      id = R.id.item_topic_recy_iv_pic;
      ImageView itemTopicRecyIvPic = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicRecyIvPic == null) {
        break missingId;
      }

      id = R.id.item_topic_recy_tv_content;
      TextView itemTopicRecyTvContent = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicRecyTvContent == null) {
        break missingId;
      }

      id = R.id.item_topic_recy_tv_name;
      TextView itemTopicRecyTvName = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicRecyTvName == null) {
        break missingId;
      }

      id = R.id.item_topic_recy_tv_time;
      TextView itemTopicRecyTvTime = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicRecyTvTime == null) {
        break missingId;
      }

      id = R.id.item_topic_recy_tv_title;
      TextView itemTopicRecyTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicRecyTvTitle == null) {
        break missingId;
      }

      id = R.id.thumb_up_layout;
      LinearLayout thumbUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (thumbUpLayout == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_thumb_up;
      TextView tvThumbUp = ViewBindings.findChildViewById(rootView, id);
      if (tvThumbUp == null) {
        break missingId;
      }

      // The views were found in the order audio player, avatar card, buttons, image and then text
      // views, but the constructor ignores that order; it only needs every reference to be
      // non-null. The cast makes a non-LinearLayout root throw ClassCastException.
      return new ItemTopicRecyBinding((LinearLayout) rootView, audioPlayerView, cardviewAvatar,
          commentItemMore, commentsLayout, ibComment, ibThumbUp, itemTopicRecyIvPic,
          itemTopicRecyTvContent, itemTopicRecyTvName, itemTopicRecyTvTime, itemTopicRecyTvTitle,
          thumbUpLayout, tvComment, tvThumbUp);
    }
    // Only the first missing id in lookup order is reported; e.g. if both tv_comment and
    // tv_thumb_up are absent, the message names com.jalbeza.bible:id/tv_comment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
