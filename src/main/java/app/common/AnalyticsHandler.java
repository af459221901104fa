/*
 * Sends usage events to Firebase Analytics, with each public method tying one user action to a
 * fixed event name. init must run first to obtain the FirebaseAnalytics instance, because every
 * log method goes through sendEvent or sendEventWithValue and uses that field. An event carries
 * either no parameters or a single integer "value", and each one is also echoed to the debug log.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHandler {
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Logs the event with an empty parameter bundle, so only the name is recorded.
     */
    private void sendEvent(String name) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(name, bundle);
        Utils.logDebug("AnalyticsHandler#sendEvent " + name);
    }

    /**
     * The integer travels under the parameter key "value"; the two phone events use it for 1 or 0.
     */
    private void sendEventWithValue(String name, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        firebaseAnalytics.logEvent(name, bundle);
        Utils.logDebug("AnalyticsHandler#sendEvent " + name + " " + value);
    }

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Index 0 maps to list_last_view and 1 to list_full_name; any other index, including a
     * negative one, falls through to list_company.
     */
    public void logListSelected(int index) {
        if (index == 0) {
            this.logListLastView();
        } else if (index == 1) {
            this.logListFullName();
        } else {
            this.logListCompany();
        }
    }

    public void logListLastView() {
        this.sendEvent("list_last_view");
    }

    public void logListFullName() {
        this.sendEvent("list_full_name");
    }

    public void logListCompany() {
        this.sendEvent("list_company");
    }

    public void logListCorrect() {
        this.sendEvent("list_correct");
    }

    public void logListDelete() {
        this.sendEvent("list_delete");
    }

    public void logRegisterScanner() {
        this.sendEvent("register_scanner");
    }

    public void logRegisterCamera() {
        this.sendEvent("register_camera");
    }

    public void logRegisterCorrect() {
        this.sendEvent("register_correct");
    }

    public void logUpdateCard() {
        this.sendEvent("update_card");
    }

    public void logDeleteCard() {
        this.sendEvent("delete_card");
    }

    /**
     * found is sent as 1 when true and 0 when false, so logPhoneReceive(false) records
     * phone_receive with value 0.
     */
    public void logPhoneReceive(boolean found) {
        this.sendEventWithValue("phone_receive", found ? 1 : 0);
    }

    public void logPhoneCall(boolean found) {
        this.sendEventWithValue("phone_call", found ? 1 : 0);
    }

    public void logUpdateCorrect() {
        this.sendEvent("update_correct");
    }

    public void logScanner(String scanner) {
        // Each scanner name becomes a separate event name, so it must stay within Firebase's
        // event-name rules.
        this.sendEvent("scanner_" + scanner);
    }
}
