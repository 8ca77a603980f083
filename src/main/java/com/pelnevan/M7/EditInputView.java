/*
 * An Activity that only shows the edittext_ime layout when it is created.
 */
package com.pelnevan.M7;

import android.app.Activity;
import android.os.Bundle;

import com.pelnevan.M7.General.R;

public class EditInputView extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate( savedInstanceState );
	    setContentView(R.layout.edittext_ime);

	}
}
