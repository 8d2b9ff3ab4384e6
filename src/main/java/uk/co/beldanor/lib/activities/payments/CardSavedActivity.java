/*
 * Shows the card passed in the "card" extra: its last four digits, expiry month and year, and
 * name. It then offers two exits to ListCardsActivity, and both exits finish this screen so it is
 * not left on the back stack.
 */
package uk.co.beldanor.lib.activities.payments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.ListCardsActivity;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.db.entities.Card;
import uk.co.beldanor.lib.utils.UiUtils;

public class CardSavedActivity extends AmberActivity{

    private TextView lastFour;
    private TextView monthCard;
    private TextView yearCard;
    private TextView nameCard;
    private Card card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_card_saved);


        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);

        lastFour = (TextView)findViewById(R.id.lastFourCard);
        monthCard = (TextView)findViewById(R.id.monthCard);
        yearCard = (TextView)findViewById(R.id.yearCard);
        nameCard = (TextView)findViewById(R.id.nameCard);

        // A "card" extra must be supplied, since its fields are read immediately.
        card = getIntent().getParcelableExtra("card");
        lastFour.setText(card.cardLastfour);
        monthCard.setText(card.getMonth());
        yearCard.setText(card.getYear());
        nameCard.setText(card.cardName);



        // The tinted drawable replaces the whole button background.
        Drawable drawable = UiUtils.getTintedDrawable(this, getResources(), R.drawable.ic_add_another_card,R.color.orange);

        Button button = (Button)findViewById(R.id.addOtherCard);
        button.setBackground(drawable);

    }

    /**
     * Opens the card list with the "payment" flag set, to continue by adding another card.
     */
    public void onClickAnother(View v){
        Intent intent = new Intent(this,ListCardsActivity.class);
        intent.putExtra("payment",true);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the card list with "displayPopup" set and forwards the same card object.
     */
    public void onClickDone(View v){
        Intent intent = new Intent(this,ListCardsActivity.class);
        intent.putExtra("displayPopup",true);
        intent.putExtra("card",card);
        startActivity(intent);
        finish();
    }


    @Override
    public void checkPermissions() {
        // Requests the whole dangerous-permission group, passing no view.
        this._checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
