/*
 * Binds the topic_header_layout, whose ConstraintLayout root holds an AudioView, a RelativeLayout,
 * a CardView, three ImageButtons, an ImageView and seven TextViews. The inflate overloads turn the
 * layout resource into a view tree and pass it to bind. bind resolves the fourteen children in
 * sequence and throws at the first missing one. When all are present, it builds the binding
 * through the private constructor. The public fields are final, so a built binding keeps the same
 * non-null views for its lifetime.
 */
package com.jalbeza.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalbeza.audio.AudioView;
import com.jalbeza.bible.R;

/**
 * Several ids used here, such as audio_player_view, comment_item_more and ib_comment, also appear
 * in ItemTopicRecyBinding; this is fine because lookups are confined to each binding's own root.
 */
public final class TopicHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AudioView audioPlayerView;

  @NonNull
  public final RelativeLayout avatarLayout;

  @NonNull
  public final ImageButton commentItemMore;

  @NonNull
  public final CardView cvAvatar;

  @NonNull
  public final ImageButton ibComment;

  @NonNull
  public final ImageButton ibLike;

  @NonNull
  public final ImageView ivTopicAvatar;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPostTime;

  @NonNull
  public final TextView tvQuoteContent;

  @NonNull
  public final TextView tvTopicComment;

  @NonNull
  public final TextView tvTopicContent;

  @NonNull
  public final TextView tvTopicLike;

  @NonNull
  public final TextView tvTopicTitle;

  /**
   * Private so that instances come only from bind, after every view reference has been checked for
   * null.
   */
  private TopicHeaderLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AudioView audioPlayerView, @NonNull RelativeLayout avatarLayout,
      @NonNull ImageButton commentItemMore, @NonNull CardView cvAvatar,
      @NonNull ImageButton ibComment, @NonNull ImageButton ibLike,
      @NonNull ImageView ivTopicAvatar, @NonNull TextView tvNickname, @NonNull TextView tvPostTime,
      @NonNull TextView tvQuoteContent, @NonNull TextView tvTopicComment,
      @NonNull TextView tvTopicContent, @NonNull TextView tvTopicLike,
      @NonNull TextView tvTopicTitle) {
    this.rootView = rootView;
    this.audioPlayerView = audioPlayerView;
    this.avatarLayout = avatarLayout;
    this.commentItemMore = commentItemMore;
    this.cvAvatar = cvAvatar;
    this.ibComment = ibComment;
    this.ibLike = ibLike;
    this.ivTopicAvatar = ivTopicAvatar;
    this.tvNickname = tvNickname;
    this.tvPostTime = tvPostTime;
    this.tvQuoteContent = tvQuoteContent;
    this.tvTopicComment = tvTopicComment;
    this.tvTopicContent = tvTopicContent;
    this.tvTopicLike = tvTopicLike;
    this.tvTopicTitle = tvTopicTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The type is ConstraintLayout, not plain View, so callers can use ConstraintLayout methods on
    // the root without casting.
    return rootView;
  }

  @NonNull
  public static TopicHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root comes back unattached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that attaching stays under the explicit control of the next
    // lines, while a non-null parent still supplies layout params during inflation.
    View root = inflater.inflate(R.layout.topic_header_layout, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicHeaderLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.audio_player_view;
      // Lookups search below rootView and return the first matching descendant, so an id repeated
      // within this tree binds whichever copy is found first.
      AudioView audioPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerView == null) {
        break missingId;
      }

      id = R.id.avatar_layout;
      RelativeLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.comment_item_more;
      ImageButton commentItemMore = ViewBindings.findChildViewById(rootView, id);
      if (commentItemMore == null) {
        break missingId;
      }

      id = R.id.cv_avatar;
      CardView cvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (cvAvatar == null) {
        break missingId;
      }

      id = R.id.ib_comment;
      ImageButton ibComment = ViewBindings.findChildViewById(rootView, id);
      if (ibComment == null) {
        break missingId;
      }

      id = R.id.ib_like;
      ImageButton ibLike = ViewBindings.findChildViewById(rootView, id);
      if (ibLike == null) {
        break missingId;
      }

      id = R.id.iv_topic_avatar;
      ImageView ivTopicAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivTopicAvatar == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_post_time;
      TextView tvPostTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPostTime == null) {
        break missingId;
      }

      id = R.id.tv_quote_content;
      TextView tvQuoteContent = ViewBindings.findChildViewById(rootView, id);
      if (tvQuoteContent == null) {
        break missingId;
      }

      id = R.id.tv_topic_comment;
      TextView tvTopicComment = ViewBindings.findChildViewById(rootView, id);
      if (tvTopicComment == null) {
        break missingId;
      }

      id = R.id.tv_topic_content;
      TextView tvTopicContent = ViewBindings.findChildViewById(rootView, id);
      if (tvTopicContent == null) {
        break missingId;
      }

      id = R.id.tv_topic_like;
      TextView tvTopicLike = ViewBindings.findChildViewById(rootView, id);
      if (tvTopicLike == null) {
        break missingId;
      }

      id = R.id.tv_topic_title;
      TextView tvTopicTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTopicTitle == null) {
        break missingId;
      }

      // Only reached after all fourteen lookups succeed. The cast requires the layout's root to be
      // a ConstraintLayout and throws ClassCastException otherwise.
      return new TopicHeaderLayoutBinding((ConstraintLayout) rootView, audioPlayerView, avatarLayout,
          commentItemMore, cvAvatar, ibComment, ibLike, ivTopicAvatar, tvNickname, tvPostTime,
          tvQuoteContent, tvTopicComment, tvTopicContent, tvTopicLike, tvTopicTitle);
    }
    // getResourceName gives the full name, e.g. "com.jalbeza.bible:id/ib_like", so the message
    // identifies the missing view without a raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
