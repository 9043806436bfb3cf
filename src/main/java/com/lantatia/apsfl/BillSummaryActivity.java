/*
 * Shows one bill's summary. Header values come from the billing JSON passed in the intent, and
 * charges, taxes, last payment and packages come from a server request. onCreate reads the intent
 * extras and starts GetBillInfo, which runs an authenticated GET in the background and returns the
 * raw body on the main thread. The callback parses that body and calls populateBillSummary only
 * when statusCode is 200. A receiver, registered in onCreate and unregistered in onDestroy, closes
 * the screen when the subscriber becomes inactive.
 */
package com.lantatia.apsfl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.TextView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillSummaryActivity extends AppCompatActivity {

    TextView previousBalanceTextView;
    TextView lastPaymentTextView;
    TextView balanceAmountTextView;
    TextView adjustmentsTextView;
    TextView currentBillAmountTextView;
    TextView amountPayableTextView;
    TextView customerAddressTextView;
    TextView customerIdTextView;
    TextView accountNoTextView;
    TextView phoneNoTextView;
    TextView billNumberTextView;
    TextView billPeriodTextView;
    TextView paymentDueTextView;
    TextView monthlyChargesTextView;
    TextView telephoneChargesTextView;
    TextView internetUsagesTextView;
    TextView VASTextView;
    TextView oneTimeChargesTextView;
    TextView adjustmentChargesTextView;
    TextView lateFeeTextView;
    TextView totalChargeTextView;
    TextView serviceTaxTextView;
    TextView swatchTaxTextView;
    TextView kisanTaxTextView;
    TextView entertainmentTaxTextView;
    TextView lastPaymentModeTextView;
    TextView lastPaymentAmountTextView;
    TextView lastPaymentDateTextView;
    TextView totalTaxTextView;
    TextView packagesListTextView;
    JSONObject billObject;
    /**
     * Index into the billing JSON's previousBillList that picks which bill's header values are
     * shown; it is 0 when the extra is absent.
     */
    int billIndex = 0;

    /**
     * Closes the screen when the "ACTION_SUBSCRIBER_INACTIVE" broadcast arrives. A null action
     * would make the string switch throw, and the catch absorbs that.
     */
    BroadcastReceiver subscriberInactiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_SUBSCRIBER_INACTIVE":
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_summary);

        previousBalanceTextView = findViewById(R.id.textview_bill_previous_amount);
        lastPaymentTextView = findViewById(R.id.textview_bill_last_payment);
        balanceAmountTextView = findViewById(R.id.textview_bill_balance_amount);
        adjustmentsTextView = findViewById(R.id.textview_bill_adjustments);
        currentBillAmountTextView = findViewById(R.id.textview_bill_current_bill_amount);
        amountPayableTextView = findViewById(R.id.textview_bill_amount_payable);

        customerAddressTextView = findViewById(R.id.textview_bill_name_address);
        customerIdTextView = findViewById(R.id.textview_bill_customer_id);
        accountNoTextView = findViewById(R.id.textview_bill_account_number);
        phoneNoTextView = findViewById(R.id.textview_bill_mobile_number);
        billNumberTextView = findViewById(R.id.textview_bill_billnumber_date);
        billPeriodTextView = findViewById(R.id.textview_bill_bill_period);
        paymentDueTextView = findViewById(R.id.textview_bill_payment_due_date);

        monthlyChargesTextView = findViewById(R.id.textview_monthly_charges);
        telephoneChargesTextView = findViewById(R.id.textView_telephone_usage_charges);
        internetUsagesTextView = findViewById(R.id.textView_internet_usage_charges);
        VASTextView = findViewById(R.id.textview_value_added_charges);
        oneTimeChargesTextView = findViewById(R.id.textview_one_time_charges);
        adjustmentChargesTextView = findViewById(R.id.textview_adjustment_charges);
        lateFeeTextView = findViewById(R.id.textview_late_fee);
        totalChargeTextView = findViewById(R.id.textview_total_charge);

        serviceTaxTextView = findViewById(R.id.textview_service_tax);
        swatchTaxTextView = findViewById(R.id.textview_swatch_tax);
        kisanTaxTextView = findViewById(R.id.textview_kisan_tax);
        entertainmentTaxTextView = findViewById(R.id.textview_entertainment_tax);

        lastPaymentModeTextView = findViewById(R.id.textview_last_payment_mode);
        lastPaymentAmountTextView = findViewById(R.id.textview_last_payment_amount);
        lastPaymentDateTextView = findViewById(R.id.textview_last_payment_date);
        totalTaxTextView = findViewById(R.id.textview_total_tax);

        packagesListTextView = findViewById(R.id.textview_packages_list);

        // Registered on every create, even without extras, which matches the unconditional
        // unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter("ACTION_SUBSCRIBER_INACTIVE");
        registerReceiver(subscriberInactiveBroadcastReceiver, intentFilter);


        // Without extras no request is made and the fields keep their layout defaults.
        if (getIntent().getExtras() != null) {

            String billNo, custNo, accountNo, selMonth, billingData;

            billNo = getIntent().getStringExtra("bill_no");
            custNo = getIntent().getStringExtra("cust_no");
            accountNo = getIntent().getStringExtra("account_no");
            billingData = getIntent().getStringExtra("billing_data");
            billIndex = getIntent().getIntExtra("bill_index", 0);

            // A missing or malformed billing_data extra gives an empty object, so the header
            // fields later become empty strings through optString instead of failing.
            try {
                billObject = new JSONObject(billingData);
            } catch (Exception e) {
                billObject = new JSONObject();
            }

            // The title has its own try, so a null action bar or other failure here does not stop
            // the request below.
            try {
                selMonth = getIntent().getStringExtra("month_sel");
                getSupportActionBar().setTitle("Bill for the month of " + selMonth);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The server URL comes from the BSS_BILLING_SERVER_URL preference, falling back to
            // Config's value. The endpoint name is appended directly, so the stored base must
            // already end with its separator.
            GetBillInfo getBillInfo = new GetBillInfo(billNo, custNo, accountNo);
            getBillInfo.billingServerUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("BSS_BILLING_SERVER_URL", Config.BSS_BILLING_SERVER_URL);
            // The callback is set before execute so it is in place when onPostExecute delivers the
            // result on the main thread.
            getBillInfo.setDataUpdated(new GetBillInfo.isDataUpdated() {
                @Override
                public void onBillUpdated(String billInfo) {
                    try {
                        AppUtils.writeErrorLog("bill res", billInfo);

                        // A null result from a failed request, a non-JSON body or a missing
                        // statusCode throws here and is caught, so no fields are filled. Only
                        // statusCode 200 fills the screen.
                        JSONObject billResponse = new JSONObject(billInfo);

                        if (billResponse.getInt("statusCode") == 200) {

                            populateBillSummary(billResponse);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            getBillInfo.execute();
        }
    }

    /**
     * The intent's billing JSON and the server response are filled in separate try blocks, so a
     * failure in one does not stop the other.
     */
    private void populateBillSummary(JSONObject billResponse) {
        try {
            customerAddressTextView.setText(String.format("%s\n%s", billObject.optString("customerName"), billObject.optString("customerAddress")));
            customerIdTextView.setText(billObject.optString("customerId"));
            accountNoTextView.setText(billObject.optString("accountNumber"));
            phoneNoTextView.setText(billObject.optString("phoneNumber"));

            try {
                // Picks the bill at billIndex. A missing array or an out-of-range index throws,
                // which leaves the nine bill fields unchanged while the customer fields above stay
                // set.
                JSONObject bill = billObject.getJSONArray("previousBillList").getJSONObject(billIndex);
                billNumberTextView.setText(bill.optString("billNumber"));
                billPeriodTextView.setText(bill.optString("billPeriod"));
                paymentDueTextView.setText(bill.optString("paymentDueDate"));
                previousBalanceTextView.setText(bill.optString("previousBalence"));
                lastPaymentTextView.setText(bill.optString("lastPaymentAmount"));
                balanceAmountTextView.setText(bill.optString("balenceAmount"));
                adjustmentsTextView.setText(bill.optString("adjustmentsAmount"));
                currentBillAmountTextView.setText(bill.optString("currentBillAmount"));
                amountPayableTextView.setText(bill.optString("payableAmount"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getString throws on the first missing key, so the fields before it are set and every
            // later one, including the package list, is skipped.
            monthlyChargesTextView.setText(billResponse.getString("monthlyCharges"));
            telephoneChargesTextView.setText(billResponse.getString("telephoneUsageCharges"));
            internetUsagesTextView.setText(billResponse.getString("internetUsageCharges"));
            VASTextView.setText(billResponse.getString("valueAddedCharges"));
            oneTimeChargesTextView.setText(billResponse.getString("oneTimeCharges"));
            adjustmentChargesTextView.setText(billResponse.getString("adjustmentCharges"));
            lateFeeTextView.setText(billResponse.getString("lateFee"));
            totalChargeTextView.setText(billResponse.getString("totalCharge"));

            serviceTaxTextView.setText(billResponse.getString("serviceTax"));
            swatchTaxTextView.setText(billResponse.getString("swatchTax"));
            kisanTaxTextView.setText(billResponse.getString("kisanTax"));
            entertainmentTaxTextView.setText(billResponse.getString("entTax"));

            lastPaymentModeTextView.setText(billResponse.getString("lastPaymentMode"));
            lastPaymentAmountTextView.setText(billResponse.getString("lastPaymentAmount"));
            lastPaymentDateTextView.setText(billResponse.getString("lastPaymentDate"));
            totalTaxTextView.setText(billResponse.getString("totalTax"));

            try {
                // Joins product names with commas and no trailing comma, e.g. products A and B
                // give "A,B"; an empty array gives empty text.
                JSONArray packages = billResponse.getJSONArray("packageList");
                StringBuilder packageList = new StringBuilder();
                for (int i = 0; i < packages.length(); i++) {
                    packageList.append(packages.getJSONObject(i).getString("prodName"));
                    if(i!=packages.length()-1) {
                        packageList.append(",");
                    }
                }
                packagesListTextView.setText(packageList.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in onCreate, which happens on every create.
        unregisterReceiver(subscriberInactiveBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Fetches one bill summary over HTTP off the main thread and passes the raw body, or null on
     * failure, to the isDataUpdated callback.
     */
    public static class GetBillInfo extends AsyncTask<Void, Void, String> {

        final String billNo;
        final String customerID;
        final String accountNo;
        isDataUpdated dataUpdated = null;
        /**
         * Defaults to Config's URL; the activity overwrites it from preferences before calling
         * execute.
         */
        String billingServerUrl = Config.BSS_BILLING_SERVER_URL;

        GetBillInfo(String billNo, String customerId, String accountNo) {
            this.billNo = billNo;
            this.customerID = customerId;
            this.accountNo = accountNo;
        }

        public void setDataUpdated(isDataUpdated dataUpdated) {
            this.dataUpdated = dataUpdated;
        }

        @Override
        protected String doInBackground(Void... voids) {

            HttpURLConnection conn = null;
            try {
                // Builds, for example, base +
                // "getBillSummaryByBillNo?billNo=12&customerId=34&accountNo=56", with the
                // parameter values appended exactly as given.
                String finalUrl = billingServerUrl + "getBillSummaryByBillNo?billNo=" + billNo + "&customerId=" + customerID + "&accountNo=" + accountNo;
                AppUtils.writeErrorLog("Bill detail", finalUrl);

                URL url = new URL(finalUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");


                String actualString = "<username>:<password>";
                // Basic authentication header: the credential string is Base64-encoded with
                // NO_WRAP so the header value contains no line breaks.
                String encodedString = "Basic " + Base64.encodeToString(actualString.getBytes(), Base64.NO_WRAP);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Access-Control-Allow-Origin", "*");
                conn.addRequestProperty("Authorization", encodedString);

                // For error status codes HttpURLConnection's getInputStream throws, so the method
                // returns null rather than an error body.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                // Lines are joined without newlines, which JSON parsing does not need.
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                conn.disconnect();

                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Disconnects on both paths, including when an exception interrupts the read
                // before the earlier disconnect is reached.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (dataUpdated != null) {
                dataUpdated.onBillUpdated(result);
            }
            super.onPostExecute(result);
        }

        /**
         * Callback for the raw response text, which is null when the request failed.
         */
        public interface isDataUpdated {
            void onBillUpdated(String billInfo);
        }
    }
}
