/*
 * Checks that the generated view binding classes inflate their layouts and fill in their view
 * fields, and how bind behaves when a view is missing. Every test runs under Robolectric with an
 * inflater that uses a Material Components theme.
 */
package com.jalbeza.bible.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.jalbeza.bible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
    /**
     * The Material Components widgets in these layouts need a Material Components theme to
     * inflate, so the application context is wrapped in one.
     */
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));

    @Test
    public void eachBindingInflatesItsLayoutAndBindsEveryView() {
        ItemTopicRecyBinding item = ItemTopicRecyBinding.inflate(inflater);
        assertNotNull(item.audioPlayerView);
        assertNotNull(item.tvThumbUp);
        assertNotNull(item.commentItemMore);
        TopicHeaderLayoutBinding header = TopicHeaderLayoutBinding.inflate(inflater);
        assertNotNull(header.tvQuoteContent);
        assertNotNull(header.avatarLayout);
        WriteCommentLayoutBinding write = WriteCommentLayoutBinding.inflate(inflater);
        assertNotNull(write.noteSave);
        assertNotNull(write.topicTitleLayout);
        LinearLayout parent = new LinearLayout(inflater.getContext());
        // With attachToParent true, the inflated root is added to parent, which the next assertion
        // checks.
        DialogBottomBinding bottom = DialogBottomBinding.inflate(inflater, parent, true);
        assertEquals(parent, bottom.getRoot().getParent());
        assertNotNull(bottom.dialogBottomCancel);
    }

    @Test
    public void bindOnAViewWithoutOneOfItsViewsNamesTheMissingId() {
        ViewGroup root = WriteCommentLayoutBinding.inflate(inflater).getRoot();
        // Taking note_save out of its parent leaves a tree without that id, so bind cannot find
        // it.
        View save = root.findViewById(R.id.note_save);
        ((ViewGroup) save.getParent()).removeView(save);
        NullPointerException e = assertThrows(NullPointerException.class, () -> WriteCommentLayoutBinding.bind(root));
        // The message is also given as the failure text, so a mismatch shows what bind actually
        // reported.
        assertTrue(e.getMessage(), e.getMessage().endsWith("id/note_save"));
    }
}
