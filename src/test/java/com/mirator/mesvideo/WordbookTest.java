/*
 * Robolectric tests for the personal wordbook: the list of added words, opening their cards, and
 * removing words from those cards. Words are added by writing the flag and added date straight to
 * the database. A new activity is then built so that its list reads the updated rows. Cards opened
 * in wordbook mode receive the word list and start index as extras, and their add button removes
 * the current word.
 */
package com.mirator.mesvideo;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordbookTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBOpenHelper db = new DBOpenHelper(app);

    /**
     * Marks a word as added with the given epoch-millisecond date and saves it; the date sets the
     * word's place in the wordbook order.
     */
    private void addToWordbook(String wordKey, long time) {
        Word word = db.getWord(wordKey);
        word.addedToWordbook = true;
        word.addedDate = new Date(time);
        db.updateWord(word);
    }

    @Test
    public void wordbookListsAddedWordsOldestFirstAndOpensTheirCards() throws Exception {
        AppStart.launch();
        WordbookActivity wordbook = Robolectric.buildActivity(WordbookActivity.class).setup().get();
        // With no added words the empty view is shown.
        assertEquals(View.VISIBLE, wordbook.findViewById(R.id.no_word_view).getVisibility());

        // travel_01_w1 is added later (2000) than basic_02_w3 (1000), so oldest first puts
        // 'pleased' at row 0 and 'boarding pass' at row 1; a second activity is built because the
        // first loaded its list before these writes.
        addToWordbook("travel_01_w1", 2000);
        addToWordbook("basic_02_w3", 1000);
        wordbook = Robolectric.buildActivity(WordbookActivity.class).setup().get();
        assertEquals(View.INVISIBLE, wordbook.findViewById(R.id.no_word_view).getVisibility());
        ListView list = wordbook.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are plain TextViews holding the word itself.
        assertEquals("pleased", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("boarding pass", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(wordbook).getNextStartedActivity();
        // Row 1 opens the cards in wordbook mode at index 1, and as the last of two cards it shows
        // no right arrow.
        assertEquals(VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK.ordinal(), intent.getIntExtra("voca_view_type", -1));
        assertEquals(1, intent.getIntExtra("voca_index", -1));
        VocaViewActivity cards = Robolectric.buildActivity(VocaViewActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) cards.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.INVISIBLE, cards.findViewById(R.id.arrow_right).getVisibility());
    }

    @Test
    public void aRecreatedWordbookHoldsOneList() {
        ActivityController<WordbookActivity> controller = Robolectric.buildActivity(WordbookActivity.class).setup();
        controller.recreate();
        // After recreation the content frame must hold a single child, so the list is not attached
        // twice.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void removingEveryWordClosesTheCards() throws Exception {
        AppStart.launch();
        addToWordbook("basic_01_w1", 1000);
        addToWordbook("basic_01_w2", 2000);
        Intent intent = new Intent(app, VocaViewActivity.class)
                .putExtra("voca_view_type", VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK.ordinal())
                .putExtra("voca_index", 1)
                .putParcelableArrayListExtra("voca_list", db.getWordbookAddedWords());
        VocaViewActivity cards = Robolectric.buildActivity(VocaViewActivity.class, intent).setup().get();
        View remove = cards.findViewById(R.id.add_button);
        ViewPager pager = cards.findViewById(R.id.pager);

        assertTrue(remove.isEnabled());
        // In wordbook mode the add button removes the current word: the database flag clears, the
        // pager drops to one card, the index moves back to 0 and the button stays enabled for the
        // remaining card.
        remove.performClick();
        assertFalse(db.getWord("basic_01_w2").addedToWordbook);
        assertEquals(1, pager.getAdapter().getCount());
        // currentIndex is read directly, so the field must stay visible within the package.
        assertEquals(0, cards.currentIndex);
        assertTrue(remove.isEnabled());
        assertFalse(cards.isFinishing());

        // Removing the last word empties both the database list and the pager, and the screen
        // finishes itself.
        remove.performClick();
        assertEquals(0, db.getWordbookAddedWords().size());
        assertEquals(0, pager.getAdapter().getCount());
        assertTrue(cards.isFinishing());
    }
}
