/*
 * Binds each stored card row of a cursor to a list item showing the card's type image, name and
 * last four digits. Rows whose id the caller has put in a shared selection set are highlighted.
 */
package uk.co.beldanor.lib.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Set;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.db.entities.Card;

/**
 * Rows of the stored cards: type image, name and last four digits. A row whose _id is in the
 * shared selected set is drawn highlighted.
 */
public class CardCursorAdapter extends CursorAdapter {

    /**
     * Held as given, not copied: the caller changes it, and a change shows only once the affected
     * rows are bound again.
     */
    private final Set<Long> mSelected;

    public CardCursorAdapter(Context context, Cursor c, boolean autoRequery, Set<Long> selected) {
        super(context, c, autoRequery);
        mSelected = selected;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lt_card_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Card card = new Card(cursor);
        ((ImageView) view.findViewById(R.id.img_card_type)).setImageResource(card.getTypeCompletion());
        ((TextView) view.findViewById(R.id.txt_card_name)).setText(card.cardName);
        ((TextView) view.findViewById(R.id.txt_card_last_four)).setText("**** " + card.cardLastfour);

        // Resource 0 clears the background. List rows are recycled, so without this an unselected
        // row could keep a highlight from its last use.
        view.setBackgroundResource(mSelected.contains(card._id) ? R.drawable.lv_item_selected : 0);
    }
}
