/*
 * Robolectric tests that drive the card screens end to end against a local dispatch server. They
 * cover onboarding and the saved-card screen handing off to card registration, adding a card
 * through the registration and extra-data screens, the two-card limit, long-press deletion, toasts
 * for registration results, and the first-payment service-charge popup. Under Robolectric a
 * started screen is only recorded, not run. So each test takes the recorded intent with
 * TestSupport.nextStarted, builds the next activity from it, and relays results by hand with
 * receiveResult. The order of those nextStarted calls therefore decides which intent each step
 * sees.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import uk.co.beldanor.dispatch.DispatchServer;
import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.activities.onboarding.CardActivity;
import uk.co.beldanor.lib.activities.payments.AddCardExtraDataActivity;
import uk.co.beldanor.lib.activities.payments.CardRegistrationActivity;
import uk.co.beldanor.lib.activities.payments.CardSavedActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Card;

import static com.talrono.RegisterCardFragment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListCardsActivityTest {

    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server runs for each test. Some tests stop it early so that later network calls
        // fail, and stopServer still calls stop afterwards.
        server = TestSupport.startServer();
        // What the splash stores for a user who signed up.
        AmberApp.getSettings().setTaxiCompanyId(AmberApp.getInstance().getResources().getStringArray(R.array.taxi_company_id)[0]);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onboardingEnterCardDetailsAndAddAnotherCardGoStraightToAddingACard() {
        CardActivity onboarding = Robolectric.buildActivity(CardActivity.class).setup().get();
        // Setting up the onboarding screen has already cleared the first-launch flag, so the
        // screen is not offered again.
        assertFalse(AmberApp.getSettings().getCardFirstLaunch());
        // CardSavedActivity reads its card from the "card" extra, so it cannot be built without
        // one.
        CardSavedActivity saved = Robolectric.buildActivity(CardSavedActivity.class, new Intent().putExtra("card", card("Personal"))).setup().get();

        click(onboarding, R.string.lb_enter_card_details);
        click(saved, R.string.lb_add_another_card);

        // Both list intents are taken before either list is built. If they were taken one at a
        // time, the registration intent started by the first list would be read as the second list
        // intent. Each list then opens registration by itself, with no tap.
        for (Intent list : new Intent[] {TestSupport.nextStarted(), TestSupport.nextStarted()}) {
            Robolectric.buildActivity(ListCardsActivity.class, list).setup();
            assertTrue(TestSupport.opened(TestSupport.nextStarted(), CardRegistrationActivity.class));
        }
        // Both screens close once they have handed off to the list.
        assertTrue(onboarding.isFinishing() && saved.isFinishing());
    }

    @Test
    public void onboardingSkipGoesHomeAndShowsOnce() {
        CardActivity onboarding = Robolectric.buildActivity(CardActivity.class).setup().get();

        click(onboarding, R.string.lb_skip);

        // Skip bypasses the card list and lands on the home screen, and the flag still ends up
        // false.
        assertTrue(TestSupport.opened(TestSupport.nextStarted(), HomeActivity.class));
        assertFalse(AmberApp.getSettings().getCardFirstLaunch());
    }

    @Test
    public void homePaymentCardsAddsACardToTheServerAndDoneShowsTheFirstPaymentPopup() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_payment_cards).performClick();
        Intent listIntent = TestSupport.nextStarted();
        assertTrue(TestSupport.opened(listIntent, ListCardsActivity.class));

        // addCard returns the intent the list starts once registration reports back, which here is
        // the saved-card screen.
        Intent savedIntent = addCard(Robolectric.buildActivity(ListCardsActivity.class, listIntent).setup().get());

        assertTrue(TestSupport.opened(savedIntent, CardSavedActivity.class));
        // The card in the saved intent carries the local row id. The stored row has cardId 1001
        // and the email typed in addCard.
        Card stored = AmberDataHelper.getCardFromDataBase(((Card) savedIntent.getParcelableExtra("card"))._id);
        assertEquals("1001", stored.cardId);
        assertEquals("jane@example.com", stored.email);
        CardSavedActivity saved = Robolectric.buildActivity(CardSavedActivity.class, savedIntent).setup().get();
        // The four fields join to "1111 12 39 Personal". 1111 is the last four of 4111 1111 1111
        // 1111, and 12 and 39 come from the expiry 12/39. The name is "Personal" because addCard
        // never changes the default label.
        assertEquals("1111 12 39 Personal", text(saved.findViewById(R.id.lastFourCard)) + " " + text(saved.findViewById(R.id.monthCard))
                + " " + text(saved.findViewById(R.id.yearCard)) + " " + text(saved.findViewById(R.id.nameCard)));

        click(saved, R.string.lb_done);
        // Done starts a list intent that opens the first-payment popup as soon as the list is set
        // up.
        Robolectric.buildActivity(ListCardsActivity.class, TestSupport.nextStarted()).setup();
        assertEquals("+ 50p service charge", text(ShadowDialog.getLatestDialog().findViewById(R.id.exampleFareText)));
    }

    @Test
    public void aCardTypeLookupThatFailsSaysSoAndClosesTheProgress() throws Exception {
        // With the server down, the card-type lookup made during addCard fails. The list must
        // route to ErrorActivity, dismiss its progress dialog and store no card.
        server.stop();

        assertTrue(TestSupport.opened(addCard(Robolectric.buildActivity(ListCardsActivity.class).setup().get()), ErrorActivity.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AmberDataHelper.getCards().getCount());
    }

    @Test
    public void listShowsStoredCardsAndAddingStopsAtTwo() {
        // With one stored card, the add button still opens registration.
        AmberDataHelper.insertNewCard(card("Personal"));
        ListCardsActivity list = Robolectric.buildActivity(ListCardsActivity.class).setup().get();
        list.findViewById(R.id.ly_done).performClick();
        assertTrue(TestSupport.opened(TestSupport.nextStarted(), CardRegistrationActivity.class));

        AmberDataHelper.insertNewCard(card("Business"));
        // The list is rebuilt so that it reads both stored cards. A second card blocks adding:
        // nothing is started and a toast explains the limit.
        list = Robolectric.buildActivity(ListCardsActivity.class).setup().get();
        list.findViewById(R.id.ly_done).performClick();

        assertNull(TestSupport.nextStarted());
        assertEquals(list.getString(R.string.error_more_than_two_cards), ShadowToast.getTextOfLatestToast());
        ListView rows = list.getListView();
        assertEquals(2, rows.getCount());
        // Row 1 is the Business card, shown as its name plus the last four digits masked as "****
        // 4444".
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Business **** 4444", text(row.findViewById(R.id.txt_card_name)) + " " + text(row.findViewById(R.id.txt_card_last_four)));
    }

    @Test
    public void longPressDeleteRemovesTheCardOnTheServerAndTheDeviceOrSaysWhyNot() throws Exception {
        // The pre-stored card has cardId 9999, which the server does not hold, while addCard
        // registers a card the server does hold. The list built after that shows the 9999 card at
        // position 0.
        AmberDataHelper.insertNewCard(card("Unknown"));
        addCard(Robolectric.buildActivity(ListCardsActivity.class).setup().get());
        ListCardsActivity list = Robolectric.buildActivity(ListCardsActivity.class).setup().get();

        delete(list, 0);
        // Deletion finishes asynchronously, so the test waits for the toast count rather than
        // asserting at once.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(list.getString(R.string.error_deleting_card), ShadowToast.getTextOfLatestToast());
        delete(list, 1);
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        // Position 1 is the card added through the server, so it is the one removed. The 9999 card
        // stays at position 0.
        assertEquals("1 card deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getListView().getAdapter().getCount());
        assertEquals("9999", AmberDataHelper.getCardFromDataBase(list.getListView().getItemIdAtPosition(0)).cardId);

        // Once the server is gone, a delete routes to ErrorActivity and the local row is kept, so
        // the count stays at 1.
        server.stop();
        delete(list, 0);
        assertTrue(TestSupport.opened(TestSupport.awaitNextStarted(), ErrorActivity.class));
        assertEquals(1, AmberDataHelper.getCards().getCount());
    }

    @Test
    public void registrationResultsOtherThanSuccessToastTheirMessage() {
        // The "payment" extra makes the list start registration at once, and that intent is reused
        // for every result below.
        ListCardsActivity list = Robolectric.buildActivity(ListCardsActivity.class, new Intent().putExtra("payment", true)).setup().get();
        Intent reg = TestSupport.nextStarted();
        // Codes and messages pair by index. Cancelled gives err_card_canceled, 2 gives
        // err_card_declined, and 1 and 5 both give the generic err_card.
        int[] codes = {Activity.RESULT_CANCELED, 1, 2, 5};
        int[] messages = {R.string.err_card_canceled, R.string.err_card, R.string.err_card_declined, R.string.err_card};
        for (int i = 0; i < codes.length; i++) {
            shadowOf(list).receiveResult(reg, codes[i], null);
            assertEquals(list.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void firstPaymentPopupShowsTheServiceChargeByItsRules() {
        // Each row is type, amount and expected popup text. ABSOLUTE 1 shows "+ £1". PERCENTAGE
        // 12.5 shows "+ 12%" with the fraction gone. An empty type, or the literal string "null"
        // as the amount, shows "Service charge unknown".
        String[][] cases = {{"ABSOLUTE", "1", "+ \u00a31 service charge"},
                {"PERCENTAGE", "12.5", "+ 12% service charge"}, {"", "0.5", "Service charge unknown"},
                {"ABSOLUTE", "null", "Service charge unknown"}};
        for (String[] c : cases) {
            Card card = card("Personal");
            card.serviceChargeType = c[0];
            card.serviceCharge = c[1];
            // The displayPopup extra plus a card makes the list show the service-charge popup
            // during setup.
            Robolectric.buildActivity(ListCardsActivity.class, new Intent().putExtra("displayPopup", true).putExtra("card", card)).setup();
            assertEquals(c[2], text(ShadowDialog.getLatestDialog().findViewById(R.id.exampleFareText)));
        }
    }

    /**
     * Builds an unsaved card with a fixed last four, expiry and server id of 9999. Only the name
     * varies, and _id stays unset until the card is inserted.
     */
    private static Card card(String name) {
        Card card = new Card();
        card.cardName = name;
        card.cardLastfour = "4444";
        card.endDate = "12/39";
        card.cardId = "9999";
        return card;
    }

    /**
     * Fires the long press directly on the list, then runs the first item of the contextual action
     * menu held in the activity's mMode. That item is taken to be delete.
     */
    private static void delete(ListCardsActivity list, int position) {
        ListView rows = list.getListView();
        list.onItemLongClick(rows, rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        Menu menu = list.mMode.getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    /**
     * Finds views by visible text and clicks the first match. It throws if no view shows the
     * string, which flags a missing button.
     */
    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Walks one card through the whole chain: the list's add button, the card form, then the
     * extra-data screen where an email is typed and the card is saved.
     */
    private static Intent addCard(ListCardsActivity list) throws Exception {
        list.findViewById(R.id.ly_done).performClick();
        Intent regIntent = TestSupport.nextStarted();
        CardRegistrationActivity reg = Robolectric.buildActivity(CardRegistrationActivity.class, regIntent).setup().get();
        ((EditText) reg.findViewById(CARD_NUMBER_ID)).setText("4111 1111 1111 1111");
        ((EditText) reg.findViewById(EXPIRY_DATE_ID)).setText("12/39");
        ((EditText) reg.findViewById(SECURITY_CODE_ID)).setText("123");
        reg.findViewById(REGISTER_BUTTON_ID).performClick();

        Intent extraIntent = TestSupport.nextStarted();
        AddCardExtraDataActivity extra = Robolectric.buildActivity(AddCardExtraDataActivity.class, extraIntent).setup().get();
        ((EditText) extra.findViewById(R.id.etxt_email)).setText("jane@example.com");
        extra.findViewById(R.id.payButton).performClick();
        // Results go back innermost first. Registration has a result to pass to the list only
        // after it has received the extra-data result.
        shadowOf(reg).receiveResult(extraIntent, shadowOf(extra).getResultCode(), shadowOf(extra).getResultIntent());
        shadowOf(list).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // Waits for the screen the list starts once it has handled the registration result.
        return TestSupport.awaitNextStarted();
    }
}
