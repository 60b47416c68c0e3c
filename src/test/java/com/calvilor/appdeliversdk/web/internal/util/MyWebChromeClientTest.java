/*
 * Gets the MyWebChromeClient that AppDeliveryActivity set on its WebView and calls onJsAlert,
 * onJsConfirm and onJsPrompt with JsResult objects built in this test. Each call must return true
 * and show an AlertDialog. press clicks a button on the latest dialog and idles the main looper so
 * the click's work runs. Confirmations go into the list field in order, while cancels are checked
 * through the results' shadows.
 */
package com.calvilor.appdeliversdk.web.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.calvilor.appdeliversdk.web.AppDeliveryActivity;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyWebChromeClientTest {

    /** What the script was told: each confirmation (Robolectric's JsResult keeps cancels to itself). */
    private final List<String> confirmed = new ArrayList<>();

    /** The page's alert, confirm and prompt show dialogs whose buttons answer the script. */
    @Test
    public void pageDialogsAnswerTheScript() throws Exception {
        StandIns.install();
        AppDeliveryActivity store = Robolectric.buildActivity(AppDeliveryActivity.class).setup().get();
        WebView web = store.findViewById(R.id.webView);
        MyWebChromeClient chrome = (MyWebChromeClient) shadowOf(web).getWebChromeClient();

        assertTrue(chrome.onJsAlert(web, "page", "saved", result()));
        // The alert's dialog must show the page's message.
        assertEquals("saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsResult no = result();
        assertTrue(chrome.onJsConfirm(web, "page", "remove?", no));
        // The neutral button on a confirm cancels it: nothing is added and no reports
        // wasCancelled.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(chrome.onJsConfirm(web, "page", "remove?", result()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(chrome.onJsPrompt(web, "page", "name?", "Ann", prompt()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's dialog view is an EditText filled with the default value. Positive sends
        // the edited text, "Bob", to the script.
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("Ann", field.getText().toString());
        field.setText("Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        JsPromptResult none = prompt();
        assertTrue(chrome.onJsPrompt(web, "page", "name?", "Ann", none));
        // The neutral button cancels the second prompt, so none is cancelled and its text is not
        // added.
        press(DialogInterface.BUTTON_NEUTRAL);

        // Three confirmations in order: the alert, the second confirm and the first prompt with
        // its edited text.
        assertEquals("[alert, confirm, Bob]", confirmed.toString());
        assertTrue(shadowOf(no).wasCancelled());
        assertTrue(shadowOf(none).wasCancelled());
        // The last dialog is closed after its button is pressed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private JsResult result() {
        return new JsResult(r -> confirmed.add(confirmed.isEmpty() ? "alert" : "confirm"));
    }

    private JsPromptResult prompt() {
        return new JsPromptResult(r -> confirmed.add(((JsPromptResult) r).getStringResult()));
    }

    /**
     * A button that a dialog does not have returns null here, and the click then fails.
     */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
