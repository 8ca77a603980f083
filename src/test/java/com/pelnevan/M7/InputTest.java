/*
 * Checks how touches and text reach the engine: touch events pass on their action and position,
 * text dialogs asked for by the engine wait for the next touch before showing, and both the dialog
 * and the inline field send typed text back.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnevan.M7.General.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class InputTest extends PapagoRun {

    /**
     * Dispatches one single-pointer touch at x, y through the activity.
     */
    private void touch(int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void touchesReachTheEngineAndShowAPendingDialog() {
        start();
        PapagoJNI.SetEditTitle("Street");
        PapagoJNI.EditInput("Main", 20);
        // The requested dialog is not shown yet.
        assertNull(dialog());
        log().clear();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 15, 25);
        touch(MotionEvent.ACTION_UP, 15, 25);

        // Android's action codes go through unchanged: down is 0, move is 2 and up is 1.
        assertEquals(Arrays.asList("setMouseMessage(0, 10, 20)", "setMouseMessage(2, 15, 25)", "setMouseMessage(1, 15, 25)"), log());
        assertTrue(dialog().isShowing());
        assertEquals("Street", shadowOf(dialog()).getTitle());
    }

    /** Shows the text dialog with shown, types typed over it and presses OK. */
    private void enterText(String shown, String typed) {
        PapagoJNI.EditInput(shown, 20);
        // A touch shows the pending dialog.
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        EditText field = dialog().findViewById(R.id.username_edit);
        assertEquals(shown, field.getText().toString());
        field.setText(typed);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cbEditInput(" + typed + ")", last(log()));
    }

    @Test
    public void inputDialogSendsTheTextOrCancel() {
        start();
        enterText("Main", "Elm");

        PapagoJNI.EditNumber("12", 5);
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling sends the marker text **1** instead of any input.
        assertEquals("cbEditInput(**1**)", last(log()));

        // A second dialog after a cancel must show its own text.
        enterText("Tainan", "Taichung");
    }

    @Test
    public void inlineFieldSendsWhatIsTypedUntilHidden() {
        start();
        PapagoJNI.ShowInput("abc", 10);
        EditText field = activity.findViewById(R.id.input_edit);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.append("d");
        // Each change sends the whole current text, not just the added letter.
        assertEquals("cbEditInput(abcd)", last(log()));

        PapagoJNI.HideInput();
        assertEquals(View.GONE, field.getVisibility());
        // The field also exists in the layout of the separate input activity.
        assertNotNull(Robolectric.buildActivity(EditInputView.class).create().get().findViewById(R.id.input_edit));
    }
}
