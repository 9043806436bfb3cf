package com.lantatia.apsfl;

import android.app.Activity;
import android.os.Bundle;

import com.lantatia.stb.apsfl.R;

/**
 * Only displays the messages layout. No data is loaded here.
 */
public class MessagesActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
	}

}
