/*
 * Shows a dialog for setting a numeric child-lock password by remote control, typed twice into a
 * password field and a confirm field, and handles every key through onKeyListener. Digit keys
 * append to the focused field via passwordTextassign, up and down move focus between the fields,
 * and back clears the focused field or closes the dialog. On the OK key AppUtils validates both
 * entries; on success the password is saved, the dialog reset and the LockStateReceiver told, with
 * the requestCode and channelID set beforehand. Callers take the dialog from getInstance, set the
 * receiver, request code and channel, then call show.
 */
package com.lantatia.apsfl.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lantatia.apsfl.receiver.LockStateReceiver;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.lang.ref.WeakReference;

public class ChildLockDialog {

    /**
     * Holds the dialog built for the last context given to getInstance. Later calls with that
     * context reuse it, including its receiver, requestCode and channelID.
     */
    @SuppressLint("StaticFieldLeak")
    private static ChildLockDialog instance;
    /**
     * Told of each successful save; while it is null, a save is reported nowhere.
     */
    private LockStateReceiver lockStateReceiver = null;
    private AlertDialog childLockDialog;
    private WeakReference<Context> contextWeakReference;
    private TextView validationTextView;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    /**
     * Which field has focus and receives digits: 0 is the password field, 1 the confirm field, and
     * the red border marks the focused one.
     */
    private int curr_index = 0;
    /**
     * Both stay -1 until their setters run, and are passed unchanged to lockStateChanged.
     */
    private int requestCode = -1;
    private int channelID = -1;
    /**
     * Returns true for every key event, handled or not, so the dialog gets no default key
     * handling; back closes it only through the branch below.
     */
    private final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    // Each digit key appends that digit as text to the focused field; e.g.
                    // KEYCODE_7 with curr_index 1 appends "7" to the confirm field.
                    case KeyEvent.KEYCODE_0:
                        passwordTextassign(String.valueOf(0));
                        break;
                    case KeyEvent.KEYCODE_1:
                        passwordTextassign(String.valueOf(1));
                        break;
                    case KeyEvent.KEYCODE_2:
                        passwordTextassign(String.valueOf(2));
                        break;
                    case KeyEvent.KEYCODE_3:
                        passwordTextassign(String.valueOf(3));
                        break;
                    case KeyEvent.KEYCODE_4:
                        passwordTextassign(String.valueOf(4));
                        break;
                    case KeyEvent.KEYCODE_5:
                        passwordTextassign(String.valueOf(5));
                        break;
                    case KeyEvent.KEYCODE_6:
                        passwordTextassign(String.valueOf(6));
                        break;
                    case KeyEvent.KEYCODE_7:
                        passwordTextassign(String.valueOf(7));
                        break;
                    case KeyEvent.KEYCODE_8:
                        passwordTextassign(String.valueOf(8));
                        break;
                    case KeyEvent.KEYCODE_9:
                        passwordTextassign(String.valueOf(9));
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        // While either field holds text, back clears only the focused field; the
                        // dialog closes only once both fields are empty.
                        if (passwordEditText.getText().length() > 0 || confirmPasswordEditText.getText().length() > 0) {
                            if (curr_index == 0) {
                                passwordEditText.setText("");
                            } else {
                                confirmPasswordEditText.setText("");
                            }
                        } else {
                            if (childLockDialog != null && childLockDialog.isShowing()) {
                                childLockDialog.dismiss();
                            }
                        }
                        break;
                    // Up moves focus to the password field and swaps the red border onto it, doing
                    // nothing when focus is already there; down mirrors this for the confirm
                    // field.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (curr_index == 1) {
                            confirmPasswordEditText.setBackgroundResource(R.drawable.white_bg);
                            passwordEditText.setBackgroundResource(R.drawable.red_border_bg);
                            curr_index = 0;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (curr_index == 0) {
                            confirmPasswordEditText.setBackgroundResource(R.drawable.red_border_bg);
                            passwordEditText.setBackgroundResource(R.drawable.white_bg);
                            curr_index = 1;
                        }
                        break;
                }

                // Runs when AppUtils matches the key code as an OK key and its KeyColor equals OK,
                // after the digit or navigation handling above for the same event.
                if (AppUtils.matchOKKeyBoxType(event.getKeyCode()) && AppUtils.KeyColor.equals(AppUtils.OK)) {
                    AppUtils.Logs("event", "KEYCODE_ENTER");
                    if (AppUtils.isValidChildLockPassword(passwordEditText.getText().toString(), confirmPasswordEditText.getText().toString())) {
                        childLockDialog.dismiss();
                        // Reads the password before the fields are cleared below, so this order
                        // has to stay.
                        AppUtils.setChildLockPassword(String.valueOf(passwordEditText.getText()), contextWeakReference.get());
                        // The next show starts empty, on the password field.
                        passwordEditText.setText("");
                        confirmPasswordEditText.setText("");
                        confirmPasswordEditText.setBackgroundResource(R.drawable.white_bg);
                        passwordEditText.setBackgroundResource(R.drawable.red_border_bg);
                        curr_index = 0;
                        AppUtils.showToastMessage(contextWeakReference.get().getString(R.string.setpwdsuccess), contextWeakReference.get());
                        // Reports true with the requestCode and channelID last set, or -1 for
                        // either that was never set.
                        if (lockStateReceiver != null) {
                            lockStateReceiver.lockStateChanged(true, requestCode, channelID);
                        }
                    } else {
                        validationTextView.setVisibility(View.INVISIBLE);
                        // Picks one message. Either field empty gives enterinput; both at least
                        // four digits but different gives bothpwd; both at least four and equal,
                        // yet rejected by AppUtils, gives entervalidpwd; anything else gives
                        // mintwochar. E.g. "1234" with "123" gives mintwochar.
                        if (passwordEditText.getText().length() == 0 || confirmPasswordEditText.getText().length() == 0) {
                            validationTextView.setText(R.string.enterinput);
                        } else {
                            if (passwordEditText.getText().length() >= 4 && confirmPasswordEditText.getText().length() >= 4) {
                                if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                                    validationTextView.setText(R.string.bothpwd);
                                } else {
                                    validationTextView.setText(R.string.entervalidpwd);
                                }
                            } else {
                                validationTextView.setText(R.string.mintwochar);
                            }
                        }
                        validationTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Replaces any earlier receiver; passing null stops success reports.
     */
    public void setLockStateReceiver(LockStateReceiver lockStateReceiver) {
        this.lockStateReceiver = lockStateReceiver;
    }

    /**
     * Builds the dialog once from the app_unlock layout. If any step throws, the exception is only
     * printed; when that happens before create, childLockDialog stays null and show and cancel do
     * nothing.
     */
    @SuppressLint("ResourceType")
    public ChildLockDialog(Context context) {
        try {
            contextWeakReference = new WeakReference<>(context);
            View pinView = LayoutInflater.from(contextWeakReference.get()).inflate(R.layout.app_unlock, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setView(pinView);
            childLockDialog = alertDialog.create();
            // The layout's background fills the whole window, not only the height of its fields.
            childLockDialog.getWindow().setBackgroundDrawable(pinView.getBackground());
            // The background now belongs to the window, so the layout stops drawing its own copy.
            pinView.setBackground(null);
            childLockDialog.setOnKeyListener(onKeyListener);

            WindowManager.LayoutParams layPar = childLockDialog.getWindow().getAttributes();//set dialog size
            // Converts dp to pixels by screen density; at density 2.0, 850 dp becomes 1700 px and
            // 400 dp becomes 800 px. show later replaces this with 900 by 450 dp.
            layPar.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 850f, context.getResources().getDisplayMetrics());
            layPar.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400f, context.getResources().getDisplayMetrics());
            childLockDialog.getWindow().setAttributes(layPar);

            TextView headerTxt = pinView.findViewById(R.id.txt_header);
            headerTxt.setText(context.getString(R.string.setpwd));
            validationTextView = pinView.findViewById(R.id.txt_validpwd);
            passwordEditText = pinView.findViewById(R.id.edt_pwd);
            confirmPasswordEditText = pinView.findViewById(R.id.edt_cnf_pwd);
            TextView cnfPwdTxt = pinView.findViewById(R.id.txt_cnf_pwd);
            TextView pwdTxt = pinView.findViewById(R.id.txt_pwd);
            TextView focusTxt = pinView.findViewById(R.id.txt_focus);
            // Makes the confirm-field views and the focus text visible, since this dialog asks for
            // the password twice.
            focusTxt.setVisibility(View.VISIBLE);
            pwdTxt.setVisibility(View.VISIBLE);
            confirmPasswordEditText.setVisibility(View.VISIBLE);
            cnfPwdTxt.setVisibility(View.VISIBLE);
            // Starts the red border on the password field to match curr_index 0.
            passwordEditText.setBackgroundResource(R.drawable.red_border_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept for the next lockStateChanged call and stays until changed, including when getInstance
     * reuses this instance.
     */
    public void setRequestCode(int code) {
        this.requestCode = code;
    }

    /**
     * A context other than the one the dialog was built with builds a new dialog on it.
     */
    public static ChildLockDialog getInstance(Context context) {
        // Compares contexts by identity. A new instance carries over none of the old one's state,
        // so it starts with no receiver, requestCode and channelID at -1, and empty fields.
        if (instance == null || instance.contextWeakReference.get() != context) {
            instance = new ChildLockDialog(context);
        }
        return instance;
    }

    /**
     * Uses the context passed here only for display metrics; the dialog stays bound to the context
     * it was built with.
     */
    public void show(Context context) {
        try {
            if (childLockDialog != null) {
                childLockDialog.show();
                // The size is set after show so it applies to the window now on screen; at density
                // 1.5, 900 by 450 dp gives 1350 by 675 px.
                WindowManager.LayoutParams layPar = childLockDialog.getWindow().getAttributes();//set dialog size
                layPar.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 900f, context.getResources().getDisplayMetrics());
                layPar.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450f, context.getResources().getDisplayMetrics());
                childLockDialog.getWindow().setAttributes(layPar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        try {
            // Does nothing unless the dialog is showing; field contents and focus are kept for the
            // next show.
            if (childLockDialog != null && childLockDialog.isShowing()) {
                childLockDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides any earlier message first, then appends the digit to the field chosen by curr_index.
     */
    private void passwordTextassign(String text) {
        validationTextView.setVisibility(View.INVISIBLE);
        if (passwordEditText != null) {
            if (curr_index == 0) {
                // A digit is added while the field holds fewer than seven characters, so the field
                // can reach seven; at seven the digit is dropped and the maxsixchar message shows.
                if (passwordEditText.getText().length() < 7) {
                    passwordEditText.setText(passwordEditText.getText().toString().concat(text));
                } else {
                    validationTextView.setText(R.string.maxsixchar);
                    validationTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (confirmPasswordEditText.getText().length() < 7) {
                    confirmPasswordEditText.setText(confirmPasswordEditText.getText().toString().concat(text));
                } else {
                    validationTextView.setText(R.string.maxsixchar);
                    validationTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Kept for the next lockStateChanged call, like requestCode.
     */
    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

}
