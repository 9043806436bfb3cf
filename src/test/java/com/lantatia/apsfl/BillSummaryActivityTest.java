package com.lantatia.apsfl;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillSummaryActivityTest {

    /**
     * Two bills: B1 has only its number, while B2, at index 1, has every amount, so the screen
     * reads its figures from B2.
     */
    private static final String BILLING_DATA = "{\"customerName\":\"Ravi Kumar\",\"customerAddress\":\"Vijayawada\","
            + "\"customerId\":\"C100\",\"accountNumber\":\"A200\",\"phoneNumber\":\"9000000001\",\"previousBillList\":["
            + "{\"billNumber\":\"B1\"},"
            + "{\"billNumber\":\"B2\",\"billPeriod\":\"Mar 2019\",\"paymentDueDate\":\"20-03-2019\",\"previousBalence\":\"480.00\","
            + "\"lastPaymentAmount\":\"480.00\",\"balenceAmount\":\"0.00\",\"adjustmentsAmount\":\"-10.00\","
            + "\"currentBillAmount\":\"517.50\",\"payableAmount\":\"517.50\"}]}";

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(new File("stubs/server/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BillSummaryActivity open(String billingServerUrl) {
        // commit() writes at once, so the URL is stored before setup() runs the screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BSS_BILLING_SERVER_URL", billingServerUrl).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillSummaryActivity.class)
                .putExtra("bill_no", "B2").putExtra("cust_no", "C100").putExtra("account_no", "A200")
                .putExtra("billing_data", BILLING_DATA).putExtra("bill_index", 1).putExtra("month_sel", "March");
        return Robolectric.buildActivity(BillSummaryActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, and does not fail on a timeout;
     * callers assert for themselves.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fillsTheBillFromTheServerReplyAndTheBillingData() throws Exception {
        BillSummaryActivity activity = open(server.baseUrl() + "coms/");
        // The packages text comes from the server reply, so it is filled only once that reply has
        // been applied.
        waitFor(() -> activity.packagesListTextView.length() > 0);

        // The query carries the bill_no, cust_no and account_no extras (B2, C100, A200).
        assertEquals("GET /coms/getBillSummaryByBillNo?billNo=B2&customerId=C100&accountNo=A200",
                server.requests().get(0).method + " " + server.requests().get(0).path);
        assertEquals("350.00", activity.monthlyChargesTextView.getText().toString());
        assertEquals("25.88", activity.entertainmentTaxTextView.getText().toString());
        assertEquals("Basic Telugu Pack,Sports Pack", activity.packagesListTextView.getText().toString());
        // Name and address come from BILLING_DATA, joined with a newline.
        assertEquals("Ravi Kumar\nVijayawada", activity.customerAddressTextView.getText().toString());
        assertEquals("B2", activity.billNumberTextView.getText().toString());
        // The balance and previous balance come from B2, the entry at bill_index 1.
        assertEquals("0.00", activity.balanceAmountTextView.getText().toString());
        assertEquals("480.00", activity.previousBalanceTextView.getText().toString());
    }

    @Test
    public void noReplyLeavesTheBillEmpty() throws Exception {
        BillSummaryActivity activity = open(server.baseUrl() + "nowhere/");
        waitFor(() -> !server.requests().isEmpty());
        // After the request arrives, the sleep and idle give any reply handling time to run before
        // the checks.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one request shows the screen does not retry after a failed reply.
        assertEquals(1, server.requests().size());
        assertEquals("", activity.customerIdTextView.getText().toString());
        assertEquals("", activity.monthlyChargesTextView.getText().toString());
    }

    @Test
    public void closesWhenTheSubscriberTurnsInactive() {
        BillSummaryActivity activity = open(server.baseUrl() + "nowhere/");
        activity.sendBroadcast(new Intent("ACTION_SUBSCRIBER_INACTIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
