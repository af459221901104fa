/*
 * Supplies onRecognized for RecognizeActivity: it passes the recognized card, the user status and
 * the recognize task to EditCardActivity and waits for that screen's result.
 */
package jp.calvavo.thebcm.recg;

import android.content.Intent;

import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.UserStatus;
import jp.calvavo.thebcm.edit.EditCardActivity;

/**
 * Recognizes one card and opens the edit screen with the result, where the user checks and
 * registers it.
 */
public class IndividualRecognizeActivity extends RecognizeActivity {

    @Override
    protected void onRecognized(Card theBcmCard, UserStatus userStatus) {
        // EditCardActivity reads these extras under the same keys; putExtra accepts them only
        // because Card, UserStatus and the task are Serializable or Parcelable.
        Intent intent = new Intent(this, EditCardActivity.class);
        intent.putExtra(EditCardActivity.CARD_EXTRA, theBcmCard);
        intent.putExtra("userStatus", userStatus);
        // Null on the camera path; the scanner path passes its run position on.
        intent.putExtra("scannerRecognizeTask", getRecognizeTask());
        // RecognizeActivity.onActivityResult handles request 1 and finishes.
        startActivityForResult(intent, 1);
    }
}
