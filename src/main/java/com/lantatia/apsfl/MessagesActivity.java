/*
 * Reads every stored log message from LogMessagesHandler in onCreate and binds them through an
 * ArrayAdapter. The list uses the platform's single-line item layout and shows each entry's
 * toString.
 */
package com.lantatia.apsfl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantatia.apsfl.db.LogMessagesHandler;
import com.lantatia.stb.apsfl.R;

/**
 * Lists the message log (number//millis//text), newest first.
 */
public class MessagesActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		((ListView) findViewById(R.id.messages_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new LogMessagesHandler(this).readMessages()));
	}

}
