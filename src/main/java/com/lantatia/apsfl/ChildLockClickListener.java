/*
 * Runs when the child-lock dialog's button is clicked. It compares the typed text with the
 * child-lock password held by MainActivity's JavaScript interface. On a match it asks the page to
 * remove the lock of the given type and closes the dialog; otherwise it puts an error on the
 * field.
 */
package com.lantatia.apsfl;

import android.view.View;
import android.widget.EditText;

class ChildLockClickListener implements View.OnClickListener {

    final   MainActivity    owner;
    final   EditText        editText;
    final   int               type;

    ChildLockClickListener(MainActivity mainActivity, EditText editText, int lockType){
        owner      = mainActivity;
        this.editText    = editText;
        type = lockType;

    }

    /* (non-Javadoc)
* @see android.view.View.OnClickListener#onClick(android.view.View)
*/
    @Override
    public void onClick(View arg0) {
        if(editText.getText().toString().equals(MainActivity.myJavaScriptInterface.getChildLockPassword())){
            // type is joined into the script text, so the page receives it as a numeric literal,
            // for example removeChildLock(2).
            owner.runOnUiThread(()->owner.webView.loadUrl("javascript:(TornadoApp.AndroidMethods.removeChildLock("+type+"))()"));
            owner.childLockDialog.dismiss();
        }else{
            editText.setError("Password not matched");
        }
    }
}
